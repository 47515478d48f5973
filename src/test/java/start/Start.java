package start;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.camera.view.PreviewView;
import app.engine.DartCall;
import app.engine.DartMessenger;
import app.parcel.LaunchActivity;
import camera.FrameImage;
import camera.PreviewUseCase;
import io.flutter.plugin.platform.PlatformView;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import session.BoundCamera;
import session.DetectorSession;

/**
 * The start: LaunchActivity under Robolectric, and the Dart side played from the script file named
 * by -Dscript (see README). Not a test; surefire runs it only when asked for by -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private ActivityController<LaunchActivity> controller;
    private int seen;
    /** Whether the window's FLAG_SECURE was set when last printed; null before the launch. */
    private Boolean secure;
    /** Calls still without a reply: one sent later from another thread is printed when it comes. */
    private final List<DartCall> awaiting = new ArrayList<>();
    /** The platform views the view and newview lines made, in order. */
    private final List<Object> views = new ArrayList<>();

    @Test
    public void play() throws Exception {
        String script = System.getProperty("script");
        if (script == null) throw new IllegalArgumentException("give the script file with -Dscript=FILE");
        for (String raw : Files.readAllLines(Paths.get(script))) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] word = line.split("\\s+", 4);
            if (controller == null && !word[0].equals("launch")) launch(new String[] {"launch"});
            try {
                run(word);
            } catch (RuntimeException e) {
                System.out.println("  threw " + e);
            }
            ShadowLooper.idleMainLooper();
            printToDart();
            boolean flagSecure = controller != null && (controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
            if (!Boolean.valueOf(flagSecure).equals(secure)) System.out.println("  FLAG_SECURE " + ((secure = flagSecure) ? "on" : "off"));
            for (java.util.Iterator<DartCall> it = awaiting.iterator(); it.hasNext(); ) {
                DartCall call = it.next();
                if (call.getReply() == null) continue;
                System.out.println("  reply to " + call.getMethod() + " " + call.getReply());
                it.remove();
            }
            for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("  started " + started.getAction() + " " + started.getData());
            }
        }
        if (controller == null) launch(new String[] {"launch"});
        controller.pause().stop().destroy();
        System.out.println("lifecycle: paused, stopped, destroyed");
    }

    private void run(String[] word) throws Exception {
        switch (word[0]) {
            case "launch":
                launch(word);
                break;
            case "call": {
                DartCall call = messenger().call(word[1], word[2], word.length > 3 ? json(word[3]) : null);
                ShadowLooper.idleMainLooper();
                System.out.println("  reply " + call.getReply());
                if (call.getReply() == null) awaiting.add(call);
                break;
            }
            case "view": {
                Object args = word.length > 3 ? json(word[3]) : null;
                Object view = controller.get().getEngine().getPlatformViews()
                        .create(controller.get(), word[1], Integer.parseInt(word[2]), args);
                System.out.println("  created " + view.getClass().getName());
                views.add(view);
                break;
            }
            case "newview": {
                // a platform view made directly, as its factory would: (context, activity, messenger, params)
                Object args = word.length > 2 ? json(String.join(" ", java.util.Arrays.copyOfRange(word, 2, word.length))) : null;
                Object view = Class.forName(word[1]).getConstructors()[0]
                        .newInstance(controller.get(), controller.get(), messenger(), args);
                System.out.println("  created " + view.getClass().getName());
                views.add(view);
                break;
            }
            case "frame": {
                byte[] image = Files.readAllBytes(Paths.get(word[1]));
                int rotation = word.length > 2 ? Integer.parseInt(word[2]) : 0;
                int taken = DetectorSession.getInstance().getCameras().feed(FrameImage.jpeg(image), rotation).size();
                System.out.println("  frame taken by " + taken + " analyzer(s)");
                break;
            }
            case "face": {
                // face [COUNT] [key=value ...]: a frame for the face engine's stand-in, COUNT times
                List<String> settings = new ArrayList<>(java.util.Arrays.asList(
                        String.join(" ", java.util.Arrays.copyOfRange(word, 1, word.length)).split("\\s+")));
                settings.remove("");
                int count = !settings.isEmpty() && settings.get(0).matches("\\d+") ? Integer.parseInt(settings.remove(0)) : 1;
                int taken = FaceFrames.feed(count, settings.toArray(new String[0]));
                System.out.println("  " + taken + " frame(s) taken, screen brightness "
                        + controller.get().getWindow().getAttributes().screenBrightness);
                break;
            }
            case "tilt":
                HostSetup.tilt(Float.parseFloat(word[1]));
                System.out.println("  gravity " + word[1] + " m/s2 on the y axis");
                break;
            case "camera":
                for (BoundCamera camera : DetectorSession.getInstance().getCameras().getBound()) {
                    System.out.println("  bound camera " + camera.getSelector() + ", torch " + camera.info().getState().torchState().getValue());
                    for (Object use : camera.getUseCases()) {
                        if (use instanceof PreviewUseCase) System.out.println("    its preview on " + previewOf(((PreviewUseCase) use).getSurfaceProvider()));
                    }
                }
                System.out.println("  " + DetectorSession.getInstance().getCameras().getBound().size() + " camera(s) bound");
                break;
            case "lifecycle":
                if (word[1].equals("pause")) controller.pause();
                else controller.resume();
                System.out.println("  " + controller.get().getLifecycle().getCurrentState());
                break;
            case "intent":
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(word[1])));
                System.out.println("  delivered");
                break;
            case "display":
                if (word[1].equals("add")) {
                    System.out.println("  display " + ShadowDisplayManager.addDisplay("w400dp-h300dp"));
                } else if (word[1].equals("change")) {
                    ShadowDisplayManager.changeDisplay(Integer.parseInt(word[2]), "w500dp-h400dp");
                } else {
                    ShadowDisplayManager.removeDisplay(Integer.parseInt(word[2]));
                }
                break;
            case "widget":
                DeviceJobs.widget(controller, word[1]);
                break;
            case "plugins":
                if (word[1].equals("detach")) controller.get().getEngine().getPlugins().detachFromActivity();
                else controller.get().getEngine().getPlugins().attachToActivity(controller.get());
                System.out.println("  plugins " + word[1] + "ed");
                break;
            case "pdf":
                PdfPluginJobs.pdf((barcodescanner.PdfPlatformView) controller.get().getEngine().getPlatformViews().getViews()
                        .get(Integer.parseInt(word[1])), word.length > 2 ? word[2] : null);
                break;
            case "liveness":
                LivenessViewJobs.line((barcodescanner.LivenessPlatformView) controller.get().getEngine().getPlatformViews().getViews()
                        .get(Integer.parseInt(word[1])), word);
                break;
            case "job":
                Jobs.run(word[1], word.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(word, 2, word.length)) : null);
                break;
            case "wait":
                ShadowLooper.idleMainLooper(Long.parseLong(word[1]), java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(Long.parseLong(word[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown line kind " + word[0]);
        }
    }

    /** launch [data-uri | -] [extra-key=value ...]: builds LaunchActivity and runs create, start, resume. */
    private void launch(String[] word) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String[] parts = word.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(word, 1, word.length)).split("\\s+") : new String[0];
        for (String part : parts) {
            int eq = part.indexOf('=');
            if (eq > 0) intent.putExtra(part.substring(0, eq), part.substring(eq + 1));
            else if (!part.equals("-")) intent.setData(Uri.parse(part));
        }
        controller = HostSetup.launch(intent).create().start().resume();
        System.out.println("lifecycle: created, started, resumed; plugins "
                + controller.get().getEngine().getPlugins().getPlugins().keySet());
    }

    /** Whose PreviewView gave a bound preview its surface provider: the view's place among those made. */
    private String previewOf(Object provider) {
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof PlatformView && shows(((PlatformView) views.get(i)).getView(), provider)) {
                return "the PreviewView of view " + (i + 1) + " made, " + views.get(i).getClass().getSimpleName();
            }
        }
        return "no view's PreviewView";
    }

    private static boolean shows(View view, Object provider) {
        if (view instanceof PreviewView) return ((PreviewView) view).getSurfaceProvider() == provider;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), provider)) return true;
        }
        return false;
    }

    private DartMessenger messenger() {
        return controller.get().getEngine().getExecutor().getMessenger();
    }

    private void printToDart() {
        if (controller == null) return;
        List<DartCall> calls = messenger().getToDart();
        for (; seen < calls.size(); seen++) {
            DartCall c = calls.get(seen);
            System.out.println("  to Dart: " + c.getChannel() + " " + c.getMethod() + " " + c.getArguments());
        }
    }

    /** JSON text as the Java objects Flutter's codec gives: Map, List, String, Number, Boolean, null. */
    public static Object json(String text) throws Exception {
        return plain(new JSONTokener(text).nextValue());
    }

    private static Object plain(Object v) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Map<String, Object> map = new HashMap<>();
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, plain(o.get(k)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(plain(a.get(i)));
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
