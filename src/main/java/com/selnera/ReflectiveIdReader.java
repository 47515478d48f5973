package com.selnera;

import android.content.ContentResolver;
import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

import app.parcel.StringTable;

/**
 * Reads device identifiers through reflection on platform classes. The read methods swallow every
 * failure and return a default string. getIntField and invokeStringGetter propagate their
 * exceptions instead.
 */
public class ReflectiveIdReader {

    /**
     * Looks the field up on the enclosing class of the object's runtime class. A top-level class
     * has no enclosing class, so this throws. For a static field the object argument is ignored. A
     * field that is not an Integer fails at the int cast.
     */
    public static int getIntField(Object cls, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = cls.getClass().getEnclosingClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (int) field.get(cls);
    }

    /**
     * The own uid is first mapped by one reflective call, and that result is passed as the int
     * argument of a per-user settings read. Any failure keeps the initial default.
     */
    public static String readSystemId(Context context) {
        String systemId = StringTable.get(187065544);
        try {
            Class<?> userClass = Class.forName(StringTable.get(90626135));

            Method userIdMethod = userClass
                    .getDeclaredMethod(StringTable.get(1900110251), new Class[]{int.class});

            userIdMethod.setAccessible(true);
            int ownUserId = (int) userIdMethod.invoke(null, new Object[]{android.os.Process.myUid()});
            Class<?> settingsSecureClass = Class.forName(StringTable.get(1579340432));

            Method readForUserMethod = settingsSecureClass
                    .getDeclaredMethod(StringTable.get(817472075), new Class[]{ContentResolver.class,
                            String.class, int.class});

            readForUserMethod.setAccessible(true);
            systemId = (String) readForUserMethod
                    .invoke(null, new Object[]{context.getContentResolver(), StringTable.get(896337773),ownUserId});

        } catch (Throwable e) {
            // Silent
        }
        return systemId;
    }

    /**
     * No setAccessible is called here, so a method that is not accessible fails with
     * IllegalAccessException.
     */
    public static String invokeStringGetter(Object instance) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = instance.getClass();
        Method method = clazz.getDeclaredMethod(StringTable.get(645881988), new Class[0]);
        return (String) method.invoke(instance);
    }

    /**
     * The request must match what the remote method reads: the interface token first, then the
     * package name only when it is non-empty. Flags 0 make this a blocking call that waits for the
     * reply.
     */
    private static String transactString(String packageName, IBinder binder, String descriptor, int methodId)
            throws RemoteException {
        String result;
        byte flags = 0;
        Parcel source = Parcel.obtain();
        Parcel parcel = Parcel.obtain();
        try {
            source.writeInterfaceToken(descriptor);
            if (!TextUtils.isEmpty(packageName)) {
                source.writeString(packageName);
            }

            binder.transact(methodId, source, parcel, flags);
            // Rethrows an exception written by the remote side before the string is read.
            parcel.readException();
            result = parcel.readString();
        } finally {
            // Both parcels go back to the pool even when the transaction throws.
            parcel.recycle();
            source.recycle();
        }

        return result;
    }

    /**
     * Any failure in the first service attempt switches to the second name and class pair. If that
     * fallback throws too, the initial default is returned.
     */
    public static String readAltId(Context context) {
        String result = StringTable.get(2004576823);
        String notFound = StringTable.get(907783446);
        String fieldName = StringTable.get(16426537);
        String probeMethodName = StringTable.get(1593892559);
        String binderMethodName = StringTable.get(902605614);

        try {
            Class<?> lookupType = Class.forName(StringTable.get(381721015));
            Method lookupBinder = lookupType
                    .getDeclaredMethod(StringTable.get(2067708699), new Class[]{String.class});

            lookupBinder.setAccessible(true);

            try {
                IBinder binder = (IBinder) lookupBinder.invoke(null, new Object[]{StringTable.get(2094561624)});
                Class<?> stubType = Class.forName(StringTable.get(1667700873));

                Method toProxy = stubType
                        .getDeclaredMethod(binderMethodName, new Class[]{IBinder.class});

                toProxy.setAccessible(true);

                Object object = toProxy.invoke(null, new Object[]{binder});
                Method probeMethod = object.getClass()
                        .getDeclaredMethod(probeMethodName, new Class[]{String.class});

                if (probeMethod != null) {
                    // The descriptor comes from the proxy's getter, and the transaction code from
                    // an int field of its enclosing class.
                    return transactString(context.getPackageName(), binder, invokeStringGetter(object), getIntField(object, fieldName));
                }
            } catch (Throwable e) {
                IBinder binder = (IBinder) lookupBinder.invoke(null, new Object[]{StringTable.get(279393533)});
                Class<?> stubType = Class.forName(StringTable.get(1269503098));
                Method toProxy = stubType.getDeclaredMethod(binderMethodName, new Class[]{IBinder.class});
                toProxy.setAccessible(true);
                Object object = toProxy.invoke(null, new Object[]{binder});
                Method probeMethod = object.getClass().getDeclaredMethod(probeMethodName, new Class[]{String.class});
                if (probeMethod != null) {
                    return transactString(context.getPackageName(), binder, invokeStringGetter(object), getIntField(object, fieldName));
                }
            }
            result = notFound;
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Same two-attempt layout as readAltId, but the proxy method is called directly with the
     * package name instead of a raw transaction.
     */
    public static String readOaidBinder(Context context) {
        String result = StringTable.get(1746537319);
        String notFound = StringTable.get(1014181372);
        String queryMethodName = StringTable.get(553868041);
        String binderMethodName = StringTable.get(1885468320);

        try {
            Class lookupClass = Class.forName(StringTable.get(1247321874));
            Method lookupMethod = lookupClass.getDeclaredMethod(StringTable.get(1791817309), new Class[]{String.class});
            lookupMethod.setAccessible(true);

            try {
                IBinder binder = (IBinder)lookupMethod.invoke(null, new Object[]{StringTable.get(1951662563)});
                Class stubClass = Class.forName(StringTable.get(223280251));
                Method binderMethod = stubClass.getDeclaredMethod(binderMethodName, new Class[]{IBinder.class});
                binderMethod.setAccessible(true);
                Object service = binderMethod.invoke(null, new Object[]{binder});
                Method queryMethod = service.getClass().getDeclaredMethod(queryMethodName, new Class[]{String.class});
                if (queryMethod != null) {
                    return (String)queryMethod.invoke(service, new Object[]{context.getPackageName()});
                }

                result = notFound;
            } catch (Throwable e) {
                IBinder binder = (IBinder)lookupMethod.invoke(null, new Object[]{StringTable.get(1362415532)});
                Class stubClass = Class.forName(StringTable.get(450371932));
                Method binderMethod = stubClass.getDeclaredMethod(binderMethodName, new Class[]{IBinder.class});
                binderMethod.setAccessible(true);
                Object service = binderMethod.invoke(null, new Object[]{binder});
                Method queryMethod = service.getClass().getDeclaredMethod(queryMethodName, new Class[]{String.class});
                if (queryMethod != null) {
                    return (String)queryMethod.invoke(service, new Object[]{context.getPackageName()});
                }

                result = notFound;
            }
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * If the system service cannot be fetched, the default returns at once. A failure in the first
     * reflective path tries the second one, and if both fail the default is kept.
     */
    public static String readImei(Context context) {
        String imei = StringTable.get(1838405068);

        TelephonyManager telephonyManager;
        try {
            telephonyManager =
                    (TelephonyManager) context.getSystemService(StringTable.get(933901456));
        } catch (Throwable e) {
            Logger.logError(e);
            return imei;
        }

        try {
            Method getDeviceIdMethod =
                    TelephonyManager.class.getDeclaredMethod(StringTable.get(47098734));

            getDeviceIdMethod.setAccessible(true);

            Object iphoneSubInfo = getDeviceIdMethod.invoke(telephonyManager);
            Method subscriberIdMethod =
                    iphoneSubInfo
                            .getClass()
                            .getDeclaredMethod(
                                    StringTable.get(1941598235), new Class[]{String.class});

            subscriberIdMethod.setAccessible(true);

            imei = (String) subscriberIdMethod.invoke(iphoneSubInfo, context.getPackageName());

        } catch (Throwable e) {
            // silent
            try {
                Method getDeviceIdMethodForSlot =
                        TelephonyManager.class.getDeclaredMethod(
                                StringTable.get(1037124545));

                getDeviceIdMethodForSlot.setAccessible(true);

                Object iphoneSubInfo = getDeviceIdMethodForSlot.invoke(telephonyManager, new Object[]{});

                Method subscriberIdMethod =
                        iphoneSubInfo.getClass().getDeclaredMethod(StringTable.get(1941598235), new Class[]{String.class});

                if (subscriberIdMethod != null) {
                    imei = (String) subscriberIdMethod.invoke(iphoneSubInfo, context.getPackageName());
                } else {
                    imei = StringTable.get(2127448485);
                }
            } catch (Throwable e1) {
                // silent
            }
        }
        return imei;
    }


    /**
     * Three static sets are read by reflection, and each stays empty when its field is missing. If
     * the key is in the first set, both direct paths are skipped. Otherwise the resolver set is
     * checked before the binder set. The final path goes through a static instance field. Any
     * throwable returns the fallback.
     */
    public static String readOaid(Context context) {
        String idClassName = StringTable.get(1855901681);
        String key = StringTable.get(1769760376);
        boolean inPrimarySet = false;
        HashSet primarySet = new HashSet();
        HashSet binderSet = new HashSet();
        HashSet resolverSet = new HashSet();
        String methodName = StringTable.get(257903087);

        String fallback = StringTable.get(1347762002);
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Class uidClass = Class.forName(StringTable.get(594416150));
            Method uidMethod = uidClass.getDeclaredMethod(StringTable.get(332706285), new Class[]{Integer.TYPE});
            uidMethod.setAccessible(true);
            int userId = (Integer)uidMethod.invoke(null, new Object[]{android.os.Process.myUid()});

            String result;
            Class clazz;
            Field field;
            try {
                clazz = Class.forName(StringTable.get(1148393153));
                field = clazz.getDeclaredField(StringTable.get(2146357902));
                field.setAccessible(true);
                primarySet = (HashSet)field.get(clazz);
            } catch (Throwable e) {
            }

            try {
                clazz = Class.forName(idClassName);
                field = clazz.getDeclaredField(StringTable.get(1912307738));
                field.setAccessible(true);
                binderSet = (HashSet)field.get(clazz);
            } catch (Throwable e) {
            }

            try {
                clazz = Class.forName(idClassName);
                field = clazz.getDeclaredField(StringTable.get(869211759));
                field.setAccessible(true);
                resolverSet = (HashSet)field.get(clazz);
            } catch (Throwable e) {
            }

            if (primarySet.contains(key)) {
                inPrimarySet = true;
            }

            if (!inPrimarySet) {
                if (resolverSet.contains(key)) {
                    Class resolverClass = Class.forName(StringTable.get(104290378));
                    Method resolverMethod = resolverClass.getDeclaredMethod(methodName, new Class[]{ContentResolver.class, String.class, Integer.TYPE});
                    resolverMethod.setAccessible(true);
                    result = (String)resolverMethod.invoke(null, new Object[]{contentResolver, key, userId});
                    return result;
                }

                if (binderSet.contains(key)) {
                    Class lookupClass = Class.forName(StringTable.get(1312737280));
                    Method lookupMethod = lookupClass.getDeclaredMethod(StringTable.get(584869325), new Class[]{String.class});
                    lookupMethod.setAccessible(true);
                    IBinder binder = (IBinder)lookupMethod.invoke(null, new Object[]{StringTable.get(1470606919)});
                    Class stubClass = Class.forName(StringTable.get(10730901));
                    Method binderMethod = stubClass.getDeclaredMethod(StringTable.get(43131585), new Class[]{IBinder.class});
                    binderMethod.setAccessible(true);
                    Object service = binderMethod.invoke(null, new Object[]{binder});
                    // The binder query is skipped for the system uid.
                    boolean isSystemUid = android.os.Process.myUid() == android.os.Process.SYSTEM_UID;
                    if (binderSet.contains(key) && service != null && !isSystemUid) {
                        Method queryMethod = service.getClass().getDeclaredMethod(StringTable.get(1080944798), new Class[]{String.class, String.class, Integer.TYPE});
                        result = (String)queryMethod.invoke(service, new Object[]{StringTable.get(178865640), key, userId});
                        return result;
                    }
                }
            }

            Class idClass = Class.forName(idClassName);
            Field instanceField = idClass.getDeclaredField(StringTable.get(2014178051));
            instanceField.setAccessible(true);
            Object instance = instanceField.get(null);
            Method getMethod = instance.getClass().getDeclaredMethod(methodName, new Class[]{ContentResolver.class, String.class, Integer.TYPE});
            return (String)getMethod.invoke(instance, new Object[]{contentResolver, key, userId});
        } catch (Throwable e) {
            return fallback;
        }
    }

}
