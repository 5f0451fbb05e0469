/*
 * Lists the running apps with their icons, lets the user move them on and off a white list, and
 * runs a boost at the level chosen in settings. onCreate builds both tab adapters over the same
 * packs and names lists, creates a TaskUtil, then posts showWhenReady, which polls until TaskUtil
 * is ready, fills and sorts packs, and fills names in that same order. The white list is one
 * string of package names joined by "##&##", held in tutil.mWhiliststr and written to the "MyPref"
 * preferences on each toggle. refresh rebuilds each row's white flag and the shared TaskKillerLite
 * selection, then redraws both tabs.
 */
package com.talrora.taskkillerextremelite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The launcher screen: free and total RAM, Boost and Settings, a Tasks tab with the running apps
 * and a White List tab.
 */
public class TabViewMain extends Activity {
    private TaskUtil tutil;
    /**
     * packs and names are parallel: names.get(i) is the app name of packs.get(i). Both adapters
     * read these same lists, and the white-list click handler indexes packs by row position, so
     * any change must keep the two in step.
     */
    private final List<PackInfo> packs = new ArrayList<PackInfo>();
    private final List<String> names = new ArrayList<String>();
    private CarrayAdapter tasksAdapter;
    private CarrayAdapterW whiteAdapter;
    /**
     * Created with the activity on the UI thread, so the polling in showWhenReady runs there too.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ((MainApplication) getApplication()).getDefaultTracker(true);
        tasksAdapter = new CarrayAdapter(this, names, packs);
        whiteAdapter = new CarrayAdapterW(this, names, packs);
        ((ListView) findViewById(R.id.task_list)).setAdapter(tasksAdapter);
        ListView whiteList = (ListView) findViewById(R.id.white_list);
        whiteList.setAdapter(whiteAdapter);
        // The clicked row's position indexes packs directly, so this relies on the White List tab
        // showing packs in their list order.
        whiteList.setOnItemClickListener((parent, view, position, id) -> toggleWhite(packs.get(position)));
        findViewById(R.id.tab_tasks).setOnClickListener(v -> showTab(true));
        findViewById(R.id.tab_white).setOnClickListener(v -> showTab(false));
        showTab(true);
        findViewById(R.id.boost).setOnClickListener(v -> boost());
        findViewById(R.id.settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        ((TextView) findViewById(R.id.ram_info)).setText(getString(R.string.ram_info,
                RAMUtil.getAvailMem(this), RAMUtil.getTotalMem(this)));
        // isReady is not read here; showWhenReady polls it, so the lists stay empty until TaskUtil
        // reports ready.
        tutil = new TaskUtil(this, (ActivityManager) getSystemService(ACTIVITY_SERVICE), false);
        // Posted rather than called, so the first readiness check runs after onCreate has
        // returned.
        handler.post(this::showWhenReady);
    }

    /** Shows the Tasks or the White List tab; the shown tab's button is disabled. */
    private void showTab(boolean tasks) {
        findViewById(R.id.task_list).setVisibility(tasks ? View.VISIBLE : View.GONE);
        findViewById(R.id.white_list).setVisibility(tasks ? View.GONE : View.VISIBLE);
        findViewById(R.id.tab_tasks).setEnabled(!tasks);
        findViewById(R.id.tab_white).setEnabled(tasks);
    }

    private void showWhenReady() {
        if (!tutil.isReady) {
            // Checks again every 200 ms with no limit on the number of tries.
            handler.postDelayed(this::showWhenReady, 200);
            return;
        }
        for (PackInfo pi : tutil.getRunningPackInfos()) {
            try {
                pi.setAppIcon(getPackageManager().getApplicationIcon(pi.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
            }
            packs.add(pi);
        }
        // Sorted by PackInfo's own ordering before names is filled, so names comes out in the
        // sorted order too.
        Collections.sort(packs);
        for (PackInfo pi : packs) {
            names.add(pi.getAppName());
        }
        refresh();
    }

    private List<String> whiteList() {
        // For example "a##&##b" gives [a, b]. An empty stored string splits into [""], and the
        // remove below drops that one empty entry.
        List<String> white = new ArrayList<String>(Arrays.asList(tutil.mWhiliststr.split("##&##")));
        white.remove("");
        return white;
    }

    /** Marks the whitelisted rows and selects the listed apps that a boost would end. */
    private void refresh() {
        List<String> white = whiteList();
        // Cleared first, so after the loop the shared list holds exactly the names of the rows
        // that are not white-listed.
        TaskKillerLite.getSelAppName().clear();
        for (PackInfo pi : packs) {
            pi.setWhite(white.contains(pi.getPackageName()));
            if (!pi.isWhite()) {
                TaskKillerLite.getSelAppName().add(pi.getAppName());
            }
        }
        // Both adapters read packs, so both are told that the white flags may have changed.
        tasksAdapter.notifyDataSetChanged();
        whiteAdapter.notifyDataSetChanged();
    }

    private void toggleWhite(PackInfo pi) {
        List<String> white = whiteList();
        // remove returns false when the package is absent, so a single call toggles it: a listed
        // package is removed, an unlisted one is added.
        if (!white.remove(pi.getPackageName())) {
            white.add(pi.getPackageName());
        }
        tutil.mWhiliststr = TextUtils.join("##&##", white);
        // commit writes synchronously, so the new list is stored before refresh redraws the rows.
        getSharedPreferences("MyPref", MODE_PRIVATE).edit().putString("whitelist", tutil.mWhiliststr).commit();
        refresh();
    }

    private void boost() {
        // The preference is stored as a string, so it is parsed here. When it is unset it defaults
        // to "0"; a value that isn't a number makes parseInt throw.
        int level = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("listprefboostlevel", "0"));
        new AlertDialog.Builder(this).setMessage(tutil.kill(level, false))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK on the result closes the screen.
                        finish();
                    }
                }).show();
    }
}
