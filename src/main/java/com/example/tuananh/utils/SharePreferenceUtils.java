/*
 * Reads the app's alert settings from the private "settings" preferences file: the app list, the
 * flash, ringer-mode and do-not-disturb switches, the battery setting and the do-not-disturb start
 * and stop times. getInstance keeps one shared reader bound to the application context. Each
 * getter reads the stored value on every call, so a value committed elsewhere shows on the next
 * call.
 */
package com.example.tuananh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.tuananh.datamodel.ApplicationInfo;

import java.util.ArrayList;
import java.util.HashSet;

public class SharePreferenceUtils {
    private static SharePreferenceUtils instance;
    private Context context;
    private SharedPreferences preferences;

    private SharePreferenceUtils(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferenceUtils getInstance(Context context) {
        // A new application context gets a new instance, so no other context's preferences are kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SharePreferenceUtils(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds a new list on each call. An absent key gives an empty list, and the order follows the
     * stored set, which is not defined.
     */
    public ArrayList<ApplicationInfo> getAppList() {
        ArrayList<ApplicationInfo> appList = new ArrayList<>();
        for (String packageName : preferences.getStringSet("app_list", new HashSet<String>())) {
            appList.add(new ApplicationInfo(packageName));
        }
        return appList;
    }

    /**
     * Every boolean switch defaults to false and every int to 0 when its key was never stored.
     */
    public boolean isFlashOnOff() {
        return preferences.getBoolean("flash_on_off", false);
    }

    public boolean isNormalMode() {
        return preferences.getBoolean("normal_mode", false);
    }

    public boolean isVibrateMode() {
        return preferences.getBoolean("vibrate_mode", false);
    }

    public boolean isSilentMode() {
        return preferences.getBoolean("silent_mode", false);
    }

    public boolean isDNDOnOff() {
        return preferences.getBoolean("dnd_on_off", false);
    }

    public int getBattery() {
        return preferences.getInt("battery", 0);
    }

    public int getDNDStartTime() {
        return preferences.getInt("dnd_start_time", 0);
    }

    public int getDNDStopTime() {
        return preferences.getInt("dnd_stop_time", 0);
    }
}
