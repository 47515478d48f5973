package sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

/** Plays the liveness prompts: a raw sound, after a delay, replacing one still waiting. */
public class SoundPlayer {
    public boolean enabled;
    public Context context;
    public MediaPlayer mediaPlayer;
    public Handler handler;

    public void play(long delayMillis, int rawRes) {
        if (!enabled || handler == null) return;
        handler.removeMessages(1500);
        handler.sendMessageDelayed(handler.obtainMessage(1500, rawRes, 0), delayMillis);
    }
}
