package com.talrora.taskkillerextremelite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The settings of res/xml/preferences; every change reschedules the automatic boosts. With pro, a
 * new auto-kill frequency marks the booster as running, so the boot restores its alarm, and starts
 * TaskKillService, which sets the next Alarm00 alarm by that frequency.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Paired with the unregister in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        ((MainApplication) getApplication()).getBoostScheduler().reschedule();
        // "MyPref" is a file apart from the default one, holding the pro and booster flags.
        SharedPreferences sharedPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        if ("listprefautokillfreq".equals(key) && sharedPref.getBoolean("proactivatedr", false)) {
            // commit() ends the write before the service starts.
            sharedPref.edit().putBoolean("runbooster", true).commit();
            startService(new Intent(this, TaskKillService.class));
        }
    }
}
