/*
 * Device classification predicates that read android.os.Build fields and system properties and
 * compare them against one or two decoded reference strings. ReaderFactory calls them in a fixed
 * order, and the first one that returns true decides which OaidSource is built. Every method
 * catches any Throwable, logs it and returns false, so a null Build field or a failing property
 * read counts as no match. MANUFACTURER and BRAND comparisons ignore case, and none of the methods
 * keep state.
 */
package com.selnera;

import android.os.Build;
import android.text.TextUtils;

import app.parcel.StringTable;

public class DeviceVendorChecks {
    /**
     * Returns true when MANUFACTURER or BRAND equals the decoded name, ignoring case. MANUFACTURER
     * is checked first and BRAND only on a miss. isReflectiveOaidVendor, isZuiOaidVendor,
     * isProviderIdReaderVendor, isOpenIdVendor and isSamsungOaidVendor repeat this pattern with
     * their own names.
     */
    public static boolean isAsusOaidVendor() {
        String name = StringTable.decode(1378629379);
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase(name)) {
                return true;
            }
            return Build.BRAND.equalsIgnoreCase(name);
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    public static boolean isReflectiveOaidVendor() {
        String name = StringTable.decode(887811829);
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase(name)) {
                return true;
            }
            return Build.BRAND.equalsIgnoreCase(name);
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    /**
     * Only tests that the system property has a non-empty value; the value itself is not
     * inspected.
     */
    public static boolean hasOaidProviderProperty() {
        try {
            return !TextUtils.isEmpty(SystemUtil.getSystemProperty(StringTable.decode(1691827461)));
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    /**
     * Matches the decoded name against either field. It also accepts a device whose BRAND alone
     * equals a second decoded string; MANUFACTURER is never compared with that second string.
     * isZuiOaidVendorOrAltBrand and isReflectiveOaidVendorOrAltBrand follow the same shape.
     */
    public static boolean isOaidProviderVendorOrAltBrand() {
        String name = StringTable.decode(1259096003);
        try {
            if (!Build.MANUFACTURER.equalsIgnoreCase(name) && !Build.BRAND.equalsIgnoreCase(name)) {
                if (!Build.BRAND.equalsIgnoreCase(StringTable.decode(175897950))) {
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    public static boolean isZuiOaidVendorOrAltBrand() {
        String name = StringTable.decode(1071172624);
        try {
            if (!Build.MANUFACTURER.equalsIgnoreCase(name) && !Build.BRAND.equalsIgnoreCase(name)) {
                if (!Build.BRAND.equalsIgnoreCase(StringTable.decode(1361246672))) {
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    /**
     * Besides the MANUFACTURER/BRAND match, accepts any device whose DISPLAY build string,
     * upper-cased with the default locale, contains the decoded substring. A substring holding
     * lower-case letters could therefore never match.
     */
    public static boolean isProviderOaidVendor() {
        String name = StringTable.decode(142169717);
        try {
            if (!Build.MANUFACTURER.equalsIgnoreCase(name) && !Build.BRAND.equalsIgnoreCase(name)) {
                if (!Build.DISPLAY.toUpperCase().contains(StringTable.decode(1266400816))) {
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    public static boolean hasReflectiveOaidProperty() {
        try {
            return !TextUtils.isEmpty(SystemUtil.getSystemProperty(StringTable.decode(717468520)));
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    public static boolean isZuiOaidVendor() {
        String name = StringTable.decode(506782689);
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase(name)) {
                return true;
            }
            return Build.BRAND.equalsIgnoreCase(name);
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    public static boolean isProviderIdReaderVendor() {
        String name = StringTable.decode(1694427076);
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase(name)) {
                return true;
            }
            return Build.BRAND.equalsIgnoreCase(name);
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    public static boolean isOpenIdVendor() {
        String name = StringTable.decode(1722675287);
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase(name)) {
                return true;
            }
            return Build.BRAND.equalsIgnoreCase(name);
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    public static boolean isOpenIdVendorOrAltBrand() {
        String name = StringTable.decode(212317644);
        try {
            if (!Build.MANUFACTURER.equalsIgnoreCase(name) && !Build.BRAND.equalsIgnoreCase(name)) {
                // When neither field matches the name, two further tests follow: a BRAND equal to
                // a second decoded string, or a non-empty system property. Either one is enough to
                // return true.
                if (!Build.BRAND.equalsIgnoreCase(StringTable.decode(217683946)) && TextUtils.isEmpty(SystemUtil.getSystemProperty(StringTable.decode(824709185)))) {
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    public static boolean isSamsungOaidVendor() {
        String name = StringTable.decode(1728980695);
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase(name)) {
                return true;
            }
            return Build.BRAND.equalsIgnoreCase(name);
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    /**
     * Works like isOpenIdVendorOrAltBrand without the alternate brand: a name match on either
     * field, or a non-empty system property, returns true.
     */
    public static boolean matchesVendorOrProperty() {
        String name = StringTable.decode(1358498460);
        try {
            if (!Build.MANUFACTURER.equalsIgnoreCase(name) && !Build.BRAND.equalsIgnoreCase(name)) {
                if (TextUtils.isEmpty(SystemUtil.getSystemProperty(StringTable.decode(169565015)))) {
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    public static boolean isReflectiveOaidVendorOrAltBrand() {
        String name = StringTable.decode(1402898501);
        try {
            if (!Build.MANUFACTURER.equalsIgnoreCase(name) && !Build.BRAND.equalsIgnoreCase(name)) {
                if (!Build.BRAND.equalsIgnoreCase(StringTable.decode(1325598518))) {
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }
}
