/*
 * Robolectric tests for the automatic boost paths: the auto-kill frequency setting, the auto-kill
 * service, the widget button, the boot broadcast, the low-RAM alarm and screen-off handling.
 * Device shadows the activity and widget managers, so every kill is recorded in Device.killed. The
 * config declares two installed and running apps, and one of them is flagged as a system app.
 * setPro writes the pro flag into MyPref, and most tests first check that a path does nothing
 * without it. Alarms are read through the shadow AlarmManager and fired by sending their
 * PendingIntent; startedService then reports what was started.
 */
package com.talrora.taskkillerextremelite;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.class, Device.WidgetHost.class})
public class BackgroundBoostTest {
    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = shadowOf(Device.alarmManager());
        // Device keeps its processes and kills in static fields, so they must be cleared before
        // this test adds its own.
        Device.clear();
        // 1000 of 4000 MB free. Maps (pid 401, 50000 kB) is a normal app; Clock (pid 402, 9000 kB)
        // is a system app.
        Device.memory(1000, 4000);
        Device.app("com.example.maps", "Maps", false, 401, 50000);
        Device.app("com.example.clock", "Clock", true, 402, 9000);
    }

    private void setPro() {
        app.getSharedPreferences("MyPref", 0).edit().putBoolean("proactivatedr", true).commit();
    }

    private static String target(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Opens the Intent saved inside the alarm's PendingIntent and returns the class of the
        // component it targets.
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    private String startedService() {
        // Idles first, so work posted to the main looper runs before the started-service queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Returns null when nothing was started. getNextStartedService takes the entry off the
        // queue, so a later call does not see the same start again.
        return started == null ? null : started.getComponent().getClassName();
    }

    private Notification notification() {
        // Reads the notification posted under id 9; returns null if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
    }

    @Test
    public void choosingTheAutoKillFrequencyWithProStartsTheAutoKillThatNotifiesAndSetsItsAlarm() throws Exception {
        prefs.edit().putString("listprefautokilllevel", "2").commit();
        SharedPreferences myPref = app.getSharedPreferences("MyPref", 0);
        ListPreference freq = (ListPreference) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findPreference("listprefautokillfreq");
        // Without pro, choosing a frequency starts nothing and leaves runbooster false.
        freq.setValue("6");
        assertNull(startedService());
        assertFalse(myPref.getBoolean("runbooster", false));
        setPro();
        freq.setValue("1");
        assertEquals(TaskKillService.class.getName(), startedService());
        assertTrue(myPref.getBoolean("runbooster", false));
        long before = System.currentTimeMillis();
        Device.run(TaskKillService.class, new Intent(app, TaskKillService.class));
        // At kill level 2 the auto-kill ends the system app Clock as well as Maps.
        assertTrue(Device.killed.contains("com.example.maps") && Device.killed.contains("com.example.clock"));
        Notification shown = notification();
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("RAM recovered: "));
        assertEquals(TabViewMain.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(Alarm00.class.getName(), target(next));
        // Frequency "1" puts the next alarm one hour (3600000 ms) after before. The test allows a
        // 60 s window for the time the service takes to run.
        assertTrue(next.triggerAtTime >= before + 3600000L && next.triggerAtTime < before + 3600000L + 60000);
        // Firing the alarm starts the auto-kill service again, which closes the loop.
        next.operation.send();
        assertEquals(TaskKillService.class.getName(), startedService());
    }

    @Test
    public void autoKillFrequencyIsHoursBelow60SecondsFrom60AndOffAtZeroOrLess() throws Exception {
        // "90" is 90 s, so the trigger must fall between 90000 and 150000 ms from now. With
        // notifications off, nothing is posted.
        prefs.edit().putString("listprefautokillfreq", "90").putBoolean("checkBoxautokillnotif", false).commit();
        long before = System.currentTimeMillis();
        Device.run(TaskKillService.class, null);
        long trigger = alarms.getNextScheduledAlarm().triggerAtTime;
        assertTrue(trigger >= before + 90000 && trigger < before + 150000);
        assertNull(notification());
        Device.killed.clear();
        // A frequency of "0" schedules no alarm and kills nothing.
        prefs.edit().putString("listprefautokillfreq", "0").commit();
        Device.run(TaskKillService.class, null);
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(Device.killed.isEmpty());
    }

    @Test
    public void widgetButtonOpensTheScreenAndWithProBoostsAtTheBoostLevel() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The WidgetHost shadow sends a provider-wide update to this widget id, so its views carry
        // the click intents.
        int id = widgets.createWidget(Widget_Impl.class, R.layout.allwidget_layout);
        // Without pro, the boost button opens TabViewMain and starts no service.
        widgets.getViewFor(id).findViewById(R.id.widget_button_boost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TabViewMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(startedService());
        setPro();
        widgets.getViewFor(id).findViewById(R.id.widget_button_boost).performClick();
        assertEquals(TaskKillWidget.class.getName(), startedService());
        Device.run(TaskKillWidget.class, null);
        assertTrue(Device.killed.contains("com.example.maps"));
        // Unlike the level-2 auto-kill above, the widget's boost spares the system app Clock.
        assertFalse(Device.killed.contains("com.example.clock"));
        assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("RAM recovered: "));
    }

    @Test
    public void bootWithProSetsTheAutoKillAlarmBoostsAndReschedulesAndWithoutDoesNothing() {
        app.getSharedPreferences("MyPref", 0).edit().putBoolean("runbooster", true).commit();
        prefs.edit().putString("listprefautokillfreq", "2").putBoolean("checkBoxautoboostatstartup", true)
                .putString("lprefautoboostatlowram", "20").commit();
        // Without pro, booting starts no service and sets no alarm, even though every option is
        // on.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(startedService());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        setPro();
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(TaskKillService.class.getName(), startedService());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // With pro, booting sets exactly two alarms: the auto-kill two hours out, and the low-RAM
        // check.
        assertEquals(2, set.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            if (target(alarm).equals(Alarm00.class.getName())) {
                assertTrue(alarm.triggerAtTime >= before + 2 * 3600000L && alarm.triggerAtTime < before + 2 * 3600000L + 60000);
            } else {
                assertEquals(LowRAMReceiver.class.getName(), target(alarm));
            }
        }
    }

    @Test
    public void lowRamAlarmFollowsItsThresholdAndBoostsBelowIt() throws Exception {
        setPro();
        prefs.edit().putString("lprefautoboostatlowram", "20").commit();
        new BoostScheduler(app).reschedule();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The low-RAM check is an ELAPSED_REALTIME alarm that repeats every 60000 ms.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(60000, alarm.interval);
        assertEquals(LowRAMReceiver.class.getName(), target(alarm));
        long total = RAMUtil.getTotalMem(app);
        // Half the memory free is above the 20 threshold, so firing the alarm starts nothing.
        Device.memory(total / 2, total);
        alarm.operation.send();
        assertNull(startedService());
        // With a tenth free, the alarm starts the kill service.
        Device.memory(total / 10, total);
        alarm.operation.send();
        assertEquals(TaskKillService.class.getName(), startedService());
        // A threshold of "0" makes reschedule cancel the low-RAM alarm.
        prefs.edit().putString("lprefautoboostatlowram", "0").commit();
        new BoostScheduler(app).reschedule();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void screenOffWithTheOptionSchedulesABoost30sLaterAndScreenOnCancelsIt() {
        setPro();
        prefs.edit().putBoolean("checkBoxautoboostatscreenoff", true).commit();
        new BoostScheduler(app).reschedule();
        // With the screen-off option on, reschedule starts ScreenDetectorService.
        assertEquals(ScreenDetectorService.class.getName(), startedService());
        Robolectric.buildService(ScreenDetectorService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(TaskKillService.class.getName(), target(alarm));
        // Exactly 30000 ms after now: idle() runs tasks without moving the fake clock, so
        // elapsedRealtime still matches.
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.triggerAtTime);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen on cancels the pending boost.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        prefs.edit().putBoolean("checkBoxautoboostatscreenoff", false).commit();
        new BoostScheduler(app).reschedule();
        // With the option off, reschedule stops the detector service.
        assertEquals(ScreenDetectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theAppStartsThroughTheMultiDexLibrary() {
        // The runner creates the manifest's application class.
        assertTrue(app instanceof MainApplication);
        List<ShadowLog.LogItem> multiDex = ShadowLog.getLogsForTag("MultiDex");
        // The first and last MultiDex log lines show that the install ran to the end.
        assertEquals("Installing application", multiDex.get(0).msg);
        assertEquals("install done", multiDex.get(multiDex.size() - 1).msg);
        // With false, getDefaultTracker hands back no tracker.
        assertNull(((MainApplication) app).getDefaultTracker(false));
        assertNull(ReflectionHelpers.getField(app, "mTracker")); // no tracker made without the user's leave
    }
}
