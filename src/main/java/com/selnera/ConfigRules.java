/*
 * Answers two yes/no questions from rule lists stored in preferences as JSON arrays of strings.
 * The first asks whether any stored entry is accepted by CronMatcher.matchesCron. The second asks
 * whether the current time falls strictly inside any stored start/end pair. Both methods read
 * their list fresh on each call and share no state. A null context, a missing or empty list, or
 * any parse failure gives false, so callers see true only for a matched entry.
 */
package com.selnera;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

import app.parcel.StringTable;

public class ConfigRules {
    /**
     * Walks the array in order and stops at the first entry that CronMatcher accepts, so an empty
     * array leaves z false. A malformed JSON string or a non-string element lands in the catch, is
     * logged, and returns false.
     */
    public static boolean matchesRuleList(Context context) {
        boolean z = false;
        if (context == null) {
            return false;
        }
        String storedRules = PreferenceStore.getString2(context, StringTable.decode(226629339));
        if (StringUtils.isEmpty(storedRules)) {
            Logger.log(StringTable.decode(1738969142));
            return false;
        }
        try {
            JSONArray jSONArray = new JSONArray(storedRules);
            int i = 0;
            while (true) {
                if (i < jSONArray.length()) {
                    if (CronMatcher.matchesCron(jSONArray.getString(i))) {
                        z = true;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            return z;
        } catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

    /**
     * Splits each entry into exactly two parts with a decoded separator. Entries are skipped, not
     * treated as a failure of the whole list, when they have a different part count, an empty
     * half, an unparseable date, or a start not strictly before the end.
     */
    public static boolean isInDateWindow(Context context) {
        if (context == null) {
            return false;
        }
        String storedRules = PreferenceStore.getString2(context, StringTable.decode(1781505039));
        if (StringUtils.isEmpty(storedRules)) {
            return false;
        }
        try {
            JSONArray jSONArray = new JSONArray(storedRules);
            for (int i = 0; i < jSONArray.length(); i++) {
                String[] split = jSONArray.getString(i).split(StringTable.decode(1740897637));
                if (split.length == 2) {
                    String str = split[0];
                    String str2 = split[1];
                    if (!StringUtils.isEmpty(str) && !StringUtils.isEmpty(str2)) {
                        // Non-lenient parsing rejects out-of-range fields instead of rolling them
                        // over, so such an entry yields a null date and is skipped. The formatter
                        // follows the device's default locale.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringTable.decode(1814771352), Locale.getDefault());
                        simpleDateFormat.setLenient(false);
                        Date date = null;
                        try {
                            date = simpleDateFormat.parse(str);
                        } catch (ParseException unused) {
                        }
                        Date date2 = null;
                        try {
                            date2 = simpleDateFormat.parse(str2);
                        } catch (ParseException unused2) {
                        }
                        if (date != null && date2 != null && date.compareTo(date2) < 0) {
                            Date date3 = new Date();
                            // Both bounds are exclusive, so a current time exactly equal to the
                            // start or the end does not count as inside the window.
                            if (date3.compareTo(date) > 0 && date3.compareTo(date2) < 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable unused3) {
            return false;
        }
        return false;
    }
}
