package com.talrora.taskkillerextremelite;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the start and the tests: installed apps, running processes and the memory
 * they use, as a phone's package and activity managers would report them.
 */
@Implements(ActivityManager.class)
public class Device extends ShadowActivityManager {
    /**
     * Static, so the shadow and the test helpers share one device. clear() must run before each
     * test.
     */
    private static final Map<Integer, Integer> pssKb = new HashMap<Integer, Integer>();
    private static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
    /** The packages that the app asked the device to end, in order. */
    static final List<String> killed = new ArrayList<String>();

    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        killed.add(packageName);
    }

    /** A new device: no processes, memory use or kills from an earlier test. */
    static void clear() {
        pssKb.clear();
        processes.clear();
        killed.clear();
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Memory use is reported as otherPss. A pid with no recorded use reports 0 kB.
            infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
        }
        return infos;
    }

    /** The widget host: an update for the provider reaches each of its widgets, as Android's widget service does it. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the provider-wide update on to each widget id the provider has.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Runs a started service as Android would, until it stops itself. */
    static <T extends Service> T run(Class<T> service, Intent intent) throws InterruptedException {
        // Start flags 0, start id 1.
        ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // Up to 100 rounds of 50 ms (about 5 s). The sleep lets background threads work, and idle
        // runs what they posted. After the last round it returns whether the service has stopped
        // or not.
        for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityManager activityManager() {
        return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
    }

    static AlarmManager alarmManager() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    /** Free and total RAM in MB. */
    static void memory(long availMb, long totalMb) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // MB to bytes: 1000 MB = 1,048,576,000 bytes.
        mi.availMem = availMb * 1048576L;
        mi.totalMem = totalMb * 1048576L;
        shadowOf(activityManager()).setMemoryInfo(mi);
    }

    /** Installs an app; with a pid above 0 it also runs, using that many kB. */
    static void app(String packageName, String label, boolean system, int pid, int kb) {
        PackageInfo pack = new PackageInfo();
        pack.packageName = packageName;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = packageName;
        pack.applicationInfo.nonLocalizedLabel = label;
        // The flags are replaced outright: only FLAG_SYSTEM or nothing.
        pack.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context().getPackageManager()).installPackage(pack);
        // A pid of 0 or less installs the app without a running process.
        if (pid > 0) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
            processes.add(process);
            pssKb.put(pid, kb);
            // Sets the whole list each time, so every running app added so far stays listed.
            shadowOf(activityManager()).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>(processes));
        }
    }
}
