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
        // EncryptedPrefs: the algorithm names are read under these keys (:422, :428) and written back (:484, :485)
        group(1938580917, 35166747);
        group(431880984, 1736811973);
        // EncryptedPrefs.createStore: the master key spec's alias, block mode and padding (:515-518)
        // are checked against the expected ones (:522, :538, :551); the key URI prefix (:598) too (:601, :619)
        group(825393300, 1760458093);
        group(1274266086, 218796951);
        group(640089093, 1415311979);
        group(1519546495, 1805477831, 1944993442);
        // com.selnera.PreferenceStore: the preferences file, named in each of its methods (putInt ... getString)
        group(1123115366, 1058593375, 192854540, 495171328, 1572841727, 238550, 115830651, 1391713713, 100550830, 1565315366);
        // PreferenceStore.putEncrypted and getEncrypted: the data-path suffix of the local cipher's key
        group(927155908, 1452944227);
        // com.selnera.IdentifierService: the descriptor, attached by the stub, asked for by asInterface and
        // onTransact, written by the proxy
        group(13780216, 1753734901, 2042852395, 388412496);
        // com.selnera.EndpointPool: the parts of the domain, put by parseHostParts and read by rebuildEndpoints
        group(686611317, 437086225); // the last piece
        group(2110872997, 1056548378); // the piece before it
        group(1736560226, 27194038); // the pieces before those
        group(471251325, 606004769); // the suffix
        // com.selnera.ProbeReport: the keys written by toTokenJson/toSessionJson and read by readFields
        group(855322239, 1637403327, 764502047); // token
        group(1168527562, 588785064); // session id
        group(920345509, 1171833470); // config
        group(1718626299, 1485214638); // rules, the token pool
        // ProbeReport stores the expiry in ms (constructor) and in s (storeExpiry); DeviceReporter.isTimeExpired
        // reads the ms one, UploadScheduler.fetchNext the s one
        group(230652388, 322729955);
        group(860586342, 851460869);
        // ProbeReport's constructor stores the answer's two upload rule lists (:133, :148) that
        // ConfigRules.matchesRuleList (:24) and isInDateWindow (:59) read
        group(939680204, 226629339);
        group(1421453992, 1781505039);
        // ProbeReport.storeFlag writes the answer's DNS flag (:250, :252) that EndpointPool.isFallbackEnabled reads (:496, :499)
        group(1360553043, 1552575939);
        // SystemUtil.readNumberParts puts the version's two parts (:112, :113) that EnvDetector.checkProcPortMap reads (:166, :167)
        group(2064177957, 856011180);
        group(1019766751, 2005761741);
        // com.selnera.UploadScheduler: the pool index, written by fetchNext and applyConfig, read by loadConfig
        group(601020058, 1382411300, 1777210827);
        // UploadScheduler.applyConfig saves the session (saveToPreferences) and the token (saveToFile) that
        // loadConfig reads back (new ProbeReport(context, name), loadFromFile)
        group(1277291413, 47253167);
        group(2143588932, 1358436648);
        // UploadScheduler: the native globals written by loadConfig and applyConfig; the device token is read
        // back as the device id by uploadData and by DVJS2Native's two callbacks
        group(1926852920, 1282253675, 617474184, 1156167982, 1108290439);
        group(1576451095, 36920820); // session id
        group(1930056020, 986185240); // config
        // UploadScheduler.fetchNext's answer: its "expired" flag and its token, in each of its three branches,
        // read by StartAction.notifyResult and UploadScheduler.getCurrentUrl
        group(336687498, 655756197, 1847117051, 679693579);
        group(631781880, 1227362341, 226502419, 1054340025, 419102099);
        // com.selnera.StartAction: the persisted token, written and removed by saveToken, read by getPersistedToken
        group(1483472530, 1834377728, 2006804247, 1145490536);
        // com.selnera.CronMatcher: the wildcard field, accepted whole by isValidCronField and expanded to
        // min..max by parseCronField and parseRange
        group(1801975793, 33059510, 1209624855);
        // com.selnera.DVTokenManager: the SDK's native library, loaded by init and by bindWebView
        group(633421247, 154630533);
        // MotionThresholdSensor.onSensorChanged fires its listener for one session name only;
        // SessionTracker.initTasks names the one recorder it sets that listener on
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
