/*
 * Decides whether the present moment falls inside a five-field schedule string. matchesCron splits
 * the schedule and turns each field into a set of allowed integers through parseCronField. That
 * method checks syntax with isValidCronField and expands each part through parseRange. matchesCron
 * then reads minute, hour, day, month and weekday from a clone of the current Calendar set to a
 * fixed zone and tests each against its set. A bad field count, a failed parse or any thrown error
 * is logged and yields false, so callers only ever see a boolean.
 */
package com.selnera;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import app.parcel.StringTable;

public class CronMatcher {
    /**
     * Works on a clone so the caller's Calendar keeps its own zone, while every field read in
     * matchesCron happens in the zone named by the string table entry.
     */
    private static Calendar toFixedTimeZone(Calendar cal) {
        Calendar clone = (Calendar) cal.clone();
        clone.setTimeZone(TimeZone.getTimeZone(StringTable.b(1171903634)));
        return clone;
    }

    /**
     * Expands one part of a field into integers. The full-range token gives min through max, a
     * part without the separator gives one parsed number, and a part with it gives the inclusive
     * span between its ends, e.g. 3 to 5 gives {3, 4, 5}. min and max bound only the full-range
     * case; explicit numbers are taken as written.
     */
    private static Set<Integer> parseRange(String valueStr, int min, int max) {
        Set<Integer> results = new HashSet<>();
        if (valueStr.equals(StringTable.b(1209624855))) {
            for (int i = min; i <= max; i++) {
                results.add(i);
            }
        } else {
            String separator = StringTable.b(299147166);
            if (!valueStr.contains(separator)) {
                results.add(Integer.parseInt(valueStr));
                return results;
            }
            String[] partValues = valueStr.split(separator);
            int start = Integer.parseInt(partValues[0]);
            int end = Integer.parseInt(partValues[1]);
            for (int i = start; i <= end; i++) {
                results.add(i);
            }
        }
        return results;
    }

    /**
     * Returns the set of allowed values for one field. After logging, it returns null when the
     * field contains the rejected token or fails isValidCronField, and matchesCron treats any null
     * as a failed match.
     */
    private static Set<Integer> parseCronField(String valueStr, int min, int max) {
        String message;
        if (valueStr.contains(StringTable.b(189677703))) {
            message = StringTable.b(829539512);
        } else if (isValidCronField(valueStr)) {
            Set<Integer> values = new HashSet<>();
            String[] ss;
            // The whole-field token short-circuits to every value in min..max without splitting.
            if (valueStr.equals(StringTable.b(33059510))) {
                for (int i = min; i <= max; i++) {
                    values.add(i);
                }
                return values;
            }
            // Each listed part is expanded separately and the results merged, so repeated or
            // overlapping values collapse in the set.
            ss = valueStr.split(StringTable.b(190428057));
            for (String s : ss) {
                values.addAll(parseRange(s, min, max));
            }
            return values;
        } else {
            message = StringTable.b(2132276688);
        }
        Logger.log(message);
        return null;
    }

    /**
     * Checks a field before parsing. Null or empty fails and the whole-field token passes.
     * Otherwise the field must match the overall pattern, and each part must either match the
     * range pattern with a start strictly below its end, or match the single-value pattern.
     */
    private static boolean isValidCronField(String field) {
        if (field == null || field.isEmpty()) {
            return false;
        }

        if (StringTable.b(1801975793).equals(field)) {
            return true;
        }

        if (matchesPattern(field, StringTable.b(2138142676))) {
            for (String part : field.split(StringTable.b(1751385844))) {
                if (matchesPattern(part, StringTable.b(2146714047))) {
                    String[] range = part.split(StringTable.b(1277035429));
                    int start = Integer.parseInt(range[0]);
                    int end = Integer.parseInt(range[1]);
                    // A range whose start equals or exceeds its end, e.g. 5 to 5 or 9 to 3,
                    // rejects the whole field.
                    if (start >= end) {
                        return false;
                    }
                } else if (!matchesPattern(part, StringTable.b(1888757869))) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    // Checks the current time against a five-field schedule (minute, hour, day of month, month, day of week).
    public static boolean matchesCron(String cron) {
        try {
            // A missing schedule is logged and treated as no match rather than thrown.
            if (StringUtils.isMissing(StringTable.b(857866265), cron)) {
                Logger.log(StringTable.b(1123030555));
                return false;
            }

            String[] parts = cron.split(StringTable.b(1913159118));
            // Exactly five parts are required; any other count, including six, is logged and
            // fails.
            if (parts.length != 5) {
                Logger.log(StringTable.b(1548508073));
                return false;
            }

            // These bounds fix each field's full range: minute 0-59, hour 0-23, day 1-31, month
            // 1-12, weekday 0-6.
            Set<Integer> minutes = parseCronField(parts[0], 0, 59);
            Set<Integer> hours = parseCronField(parts[1], 0, 23);
            Set<Integer> daysOfMonth = parseCronField(parts[2], 1, 31);
            Set<Integer> months = parseCronField(parts[3], 1, 12);
            Set<Integer> daysOfWeek = parseCronField(parts[4], 0, 6);

            if (minutes == null || hours == null || daysOfMonth == null || months == null || daysOfWeek == null) {
                Logger.log(StringTable.b(638983003));
                return false;
            }

            Calendar now = toFixedTimeZone(Calendar.getInstance());
            int currentMinute = now.get(Calendar.MINUTE);
            int currentHour = now.get(Calendar.HOUR_OF_DAY);
            int currentDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
            // Calendar months start at 0 and weekdays at 1 for Sunday, so both are shifted to the
            // schedule's ranges: January becomes 1 and Sunday becomes 0.
            int currentMonth = now.get(Calendar.MONTH) + 1;
            int currentDayOfWeek = now.get(Calendar.DAY_OF_WEEK) - 1;

            // Day of month and day of week are joined with OR, so a day field of 15 with a weekday
            // of 1 matches on the 15th and on every Monday. Minute, hour and month must all match.
            return minutes.contains(currentMinute) &&
                    hours.contains(currentHour) &&
                    (daysOfMonth.contains(currentDayOfMonth) || daysOfWeek.contains(currentDayOfWeek)) &&
                    months.contains(currentMonth);

        } catch (Throwable e) {
            Logger.logThrowable(e);
            return false;
        }
    }

    /**
     * Compiles the regex on every call; no Pattern is cached.
     */
    private static boolean matchesPattern(String input, String regex) {
        return Pattern.compile(regex).matcher(input).matches();
    }
}
