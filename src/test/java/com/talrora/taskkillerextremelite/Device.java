package com.talrora.taskkillerextremelite;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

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
    private static final Map<Integer, Integer> pssKb = new HashMap<Integer, Integer>();
    private static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
        }
        return infos;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityManager activityManager() {
        return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Free and total RAM in MB. */
    static void memory(long availMb, long totalMb) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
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
        pack.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context().getPackageManager()).installPackage(pack);
        if (pid > 0) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
            processes.add(process);
            pssKb.put(pid, kb);
            shadowOf(activityManager()).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>(processes));
        }
    }
}
