package com.selnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.parcel.StringTable;
import java.util.HashMap;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.FingerprintServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
    private static final String ANY = StringTable.get(1801975793);
    private static final String SEP = StringTable.get(1913159118);
    private static final String EVERY_MINUTE = ANY + SEP + ANY + SEP + ANY + SEP + ANY + SEP + ANY;

    @Test
    public void aMatchingScheduleMakesTheUploadDueOnceAMonth() throws Exception {
        Application app = SdkHost.start();
        DeviceReporter reporter = DeviceReporter.getInstance(app);
        // no rule: due when the stored deadline has passed
        PreferenceStore.putLong(app, StringTable.get(322729955), System.currentTimeMillis() + 60000);
        assertFalse(reporter.shouldUpload());
        // the schedules come in the config server's answer
        FingerprintServer server = new FingerprintServer(1);
        server.rules(new JSONArray().put("0 0 1 1 0").put(EVERY_MINUTE), null);
        server.start();
        assertEquals(0, new ProbeReport(app, RequestSender.send(server.url(), 0, new HashMap<>(), "{}".getBytes(), null, app, false)).status);
        server.stop();
        assertTrue(ConfigRules.matchesRuleList(app));
        // a rule matches: due when the last report is a month old
        PreferenceStore.putLong(app, StringTable.get(1127491578), System.currentTimeMillis() - 86400000L);
        assertFalse(reporter.shouldUpload());
        PreferenceStore.putLong(app, StringTable.get(1127491578), System.currentTimeMillis() - 31 * 86400000L);
        assertTrue(reporter.shouldUpload());
    }

    @Test
    public void malformedSchedulesAndWindowsNeverMatch() throws Exception {
        Application app = SdkHost.start();
        assertFalse(CronMatcher.matchesCron(ANY + SEP + ANY));
        assertFalse(CronMatcher.matchesCron(""));
        // numbers need the hidden field patterns
        assertFalse(CronMatcher.matchesCron("5" + SEP + ANY + SEP + ANY + SEP + ANY + SEP + ANY));
        PreferenceStore.putString(app, StringTable.get(226629339), "not a list");
        assertFalse(ConfigRules.matchesRuleList(app));
        // the date pattern is hidden: no window parses
        String date = StringTable.get(1814771352);
        PreferenceStore.putString(app, StringTable.get(1781505039), new JSONArray().put(date + StringTable.get(1740897637) + date).toString());
        assertFalse(ConfigRules.isInDateWindow(app));
    }
}
