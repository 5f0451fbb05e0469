/*
 * Robolectric tests for the main screen, TabViewMain: the Tasks list, the boost button, the White
 * List tab, the settings link, the kill path before SDK 26, and the answer given before the list
 * loads. setUp gives Device three running apps and puts Clock on the white list in MyPref. It then
 * builds the screen and waits through Start.waitForList until the list has rows. row asks the
 * adapter for a fresh row view. mark reads which drawable resource the row's select image was made
 * from, so rows can be checked against R.drawable ids.
 */
package com.talrora.taskkillerextremelite;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class MainScreenTest {
    private TabViewMain screen;

    @Before
    public void setUp() throws Exception {
        Device.clear();
        Device.memory(1000, 4000);
        Device.app("com.example.mail", "Mail", false, 301, 20480);
        Device.app("com.example.maps", "Maps", false, 302, 184320);
        Device.app("com.example.clock", "Clock", true, 303, 9000);
        // The white list is stored as package names joined by "##&##", as the later assertions
        // show.
        Device.context().getSharedPreferences("MyPref", 0).edit().putString("whitelist", "com.example.clock").commit();
        screen = Robolectric.buildActivity(TabViewMain.class).setup().get();
        Start.waitForList(screen);
    }

    private View row(int listId, int position) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static int mark(View row) {
        // getCreatedFromResId gives back the resource id the drawable was loaded from.
        return shadowOf(((ImageView) row.findViewById(R.id.taskselect)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tasksTabListsRunningAppsLargestFirstWithMarksAndRam() {
        assertEquals(3, ((ListView) screen.findViewById(R.id.task_list)).getCount());
        View first = row(R.id.task_list, 0);
        assertEquals("Maps", text(first, R.id.row_appname));
        // 184320 kB / 1024 = 180.00 MB, shown with two decimals. Maps is the largest app, so it
        // sorts above Mail (20480 kB) and Clock (9000 kB).
        assertEquals("180.00 MB", text(first, R.id.totalsize));
        assertEquals(R.drawable.chked, mark(first));
        View clock = row(R.id.task_list, 2);
        assertEquals("Clock", text(clock, R.id.row_appname));
        assertEquals("White List", text(clock, R.id.whitelist));
        // A white-listed row shows the l mark and is left out of the selected app names.
        assertEquals(R.drawable.l, mark(clock));
        assertFalse(TaskKillerLite.getSelAppName().contains("Clock"));
        assertTrue(((TextView) screen.findViewById(R.id.ram_info)).getText().toString().startsWith("Free RAM: 1000 MB of "));
    }

    @Test
    public void boostKillsAtTheBoostLevelAndItsDialogEndsTheScreen() {
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("listprefboostlevel", "2").commit();
        screen.findViewById(R.id.boost).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Level "2" is named eXtreme in the message. Two tasks die, Maps and Mail, because Clock
        // is on the white list.
        assertTrue(message, message.startsWith("RAM boosted successfully!\nBoost level: eXtreme\nTasks killed: 2\nRAM recovered: "));
        assertTrue(Device.killed.contains("com.example.maps") && Device.killed.contains("com.example.mail"));
        assertFalse(Device.killed.contains("com.example.clock"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler runs through the looper, so the screen only reports
        // finishing after idle.
        shadowOf(screen.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void whiteListTabTogglesAppsForTheRowsThePrefAndTheNextKill() {
        screen.findViewById(R.id.tab_white).performClick();
        ListView white = screen.findViewById(R.id.white_list);
        assertEquals(View.VISIBLE, white.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.task_list).getVisibility());
        // Row 0 of the white list is Maps, which starts off the list (lnot mark).
        assertEquals(R.drawable.lnot, mark(row(R.id.white_list, 0)));
        white.performItemClick(null, 0, 0);
        // The click appends Maps after the existing Clock entry.
        assertEquals("com.example.clock##&##com.example.maps",
                screen.getSharedPreferences("MyPref", 0).getString("whitelist", null));
        assertEquals(R.drawable.l, mark(row(R.id.white_list, 0)));
        // The Tasks row for Maps updates as well, not just the White List row.
        assertEquals(R.drawable.l, mark(row(R.id.task_list, 0)));
        assertFalse(TaskKillerLite.getSelAppName().contains("Maps"));
        screen.findViewById(R.id.boost).performClick();
        assertFalse(Device.killed.contains("com.example.maps"));
        assertTrue(Device.killed.contains("com.example.mail"));
        // Clicking row 2 (Clock) takes it off, which leaves only Maps.
        white.performItemClick(null, 2, 0);
        assertEquals("com.example.maps", screen.getSharedPreferences("MyPref", 0).getString("whitelist", null));
    }

    @Test
    public void settingsOpenFromTheScreenAndAChangeReschedules() {
        screen.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MyPref", 0).edit().putBoolean("proactivatedr", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("lprefautoboostatlowram")).setValue("20");
        assertEquals("20", PreferenceManager.getDefaultSharedPreferences(app).getString("lprefautoboostatlowram", null));
        assertEquals(60000, shadowOf(Device.alarmManager()).getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void beforeAndroid8TheBoostKillsAppsFirstFoundThroughTheirTasks() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.maps", "com.example.maps.Main");
        // One fake task whose top activity belongs to Maps, for the task-based search on older
        // SDKs.
        shadowOf(Device.activityManager()).setTasks(List.of(task));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static and would carry over into later tests, so finally puts back the saved
        // value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            String message = new TaskUtil(screen, Device.activityManager(), true).kill(1, false);
            // With the task list in play, two apps are still reported killed, and Maps is among
            // them.
            assertTrue(message, message.contains("Tasks killed: 2\n"));
            assertTrue(Device.killed.contains("com.example.maps"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void killAnswersItsLoadingMessageUntilTheListIsLoaded() {
        // Built with false, TaskUtil answers kill with its "Sorry! " message and ends nothing.
        TaskUtil loading = new TaskUtil(screen, Device.activityManager(), false);
        assertTrue(loading.kill(0, false).startsWith("Sorry! "));
        assertTrue(Device.killed.isEmpty());
    }
}
