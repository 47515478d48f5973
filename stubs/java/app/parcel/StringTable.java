// Stand-in for the app's hidden string table. The real texts are hidden on purpose and are not
// written here: each id answers an opaque token, the id itself. Where the code shows that two ids
// must hold one text (written in one place, read in another), GROUPS gives the group one token.
package app.parcel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class StringTable {
    /** id -> the first id of its group. Each group names the two sites in a comment. */
    private static final Map<Integer, Integer> GROUPS = new HashMap<>();

    private static void group(int... ids) {
        for (int id : ids) GROUPS.put(id, ids[0]);
    }

    static {
        // MotionThresholdSensor.onSensorChanged fires its listener for one session name only;
        // EventTracker2.initTasks names the one recorder it sets that listener on
        group(505619664, 1155903845);
    }


    public static String get(int id) {
        return String.valueOf(GROUPS.getOrDefault(id, id));
    }

    public static String lookup(int id) {
        return get(id);
    }

    public static String decode(int id) {
        return get(id);
    }

    public static String b(int id) {
        return get(id);
    }

    /** Fills the non-final static String fields of a class that are still null. */
    public static void init(Class<?> cls, int id) {
        for (Field f : cls.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() != String.class) continue;
            try {
                f.setAccessible(true);
                if (f.get(null) == null) f.set(null, get(id));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void register(Class<?> cls, int id) {
        init(cls, id);
    }

    public static void populate(Class<?> cls, int id) {
        init(cls, id);
    }
}
