/*
 * Listens for posted notifications and starts a flash alert when the posting app is in the stored
 * app list and the user's preferences allow it. onBind loads SharePreferenceUtils and the app
 * list. onNotificationPosted relies on that, since it reads the preferences before assigning them
 * itself. Each notification is checked against the ringer mode, a battery threshold and a
 * do-not-disturb time window. If every check passes, FlashManager runs on a new thread. The static
 * isActive flag is set on create and bind and cleared on destroy.
 */
package com.example.tuananh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.example.tuananh.alert.FlashManager;
import com.example.tuananh.datamodel.ApplicationInfo;
import com.example.tuananh.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationService extends NotificationListenerService {
    private String TAG = this.getClass().getSimpleName();
    private Context context;
    /**
     * Static so other classes can read it without an instance; true from onCreate or onBind until
     * onDestroy.
     */
    public static boolean isActive = false;
    private boolean isAppSelected = false, isOnThisRingerMode;
    private int battery;
    private String appPackageName;
    public ArrayList<ApplicationInfo> appList;
    private AudioManager audioManager;
    private FlashManager flashManager;
    private SharePreferenceUtils sharePreferenceUtils;


    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        isActive = true;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // The field outlives each call, so it is reset before matching this notification's package
        // against the freshly reloaded list.
        isAppSelected = false;
        appList = sharePreferenceUtils.getAppList();
        for (ApplicationInfo app : appList) {
            if (app.getPackageName().equals(getStatusPackageName(sbn))) {
                isAppSelected = true;
                break;
            }
        }

        if (isAppSelected) {
            sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            battery = getBatteryLevel(context);

            // Each known ringer mode maps to its own preference flag; any other mode value
            // disallows the flash.
            switch (audioManager.getRingerMode()) {
                //Profile is silent, vibrate or normal
                case AudioManager.RINGER_MODE_NORMAL:
                    if (sharePreferenceUtils.isNormalMode()) {
                        isOnThisRingerMode = true;
                    } else {
                        isOnThisRingerMode = false;
                    }
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    if (sharePreferenceUtils.isVibrateMode()) {
                        isOnThisRingerMode = true;
                    } else {
                        isOnThisRingerMode = false;
                    }
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    if (sharePreferenceUtils.isSilentMode()) {
                        isOnThisRingerMode = true;
                    } else {
                        isOnThisRingerMode = false;
                    }
                    break;
                default:
                    isOnThisRingerMode = false;
                    break;
            }


            // Every condition must hold: flash enabled, battery strictly above the stored
            // threshold, ringer mode allowed, and either DND off or the current time outside the
            // DND window.
            if (sharePreferenceUtils.isFlashOnOff()) {
                if (battery > sharePreferenceUtils.getBattery()) {
                    if (isOnThisRingerMode) {
                        if (isAppSelected) {
                            if (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND())) {
                                flashManager = FlashManager.getInstance(500, 500, 5, isOnThisRingerMode);
                                // Running the flash on its own thread keeps the notification
                                // callback from blocking.
                                new Thread(flashManager).start();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    class NLServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        isActive = true;
        // Prepares the preferences before the listener starts receiving notifications.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        appList = sharePreferenceUtils.getAppList();
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }


    public int getBatteryLevel(Context context) {
        // Passing a null receiver returns the sticky battery intent without registering anything.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50 when the level is unknown.
        if (level == -1 || scale == -1) {
            return 50;
        }

        // Level is scaled to a percentage and truncated, e.g. level 3 of scale 4 gives 75, and 45
        // of 100 gives 45.
        return (int) ((float) level / scale * 100.0f);
    }

    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        // Encodes the time as HHMM, e.g. 14:05 becomes 1405, matching the format compared against
        // the DND start and stop values.
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    private boolean isTimeNowDND() {
        int startTime = sharePreferenceUtils.getDNDStartTime();
        int endTime = sharePreferenceUtils.getDNDStopTime();
        int timeNow = getTimeNow();
        boolean result = false;

        if (timeNow >= 2400 || timeNow < 0)
            result = false;
        // A window within one day includes both ends, e.g. 900 to 1700 matches 900, 1200 and 1700.
        if (startTime < endTime) {
            if (timeNow <= endTime && timeNow >= startTime)
                result = true;
            else
                result = false;
        } else if (startTime > endTime) {
            // A window crossing midnight, e.g. start 2200 and stop 600, matches 2330 and 500 but
            // not 1200.
            if (timeNow >= startTime || timeNow <= endTime)
                result = true;
            else
                result = false;
        } else if (startTime == endTime) {
            // Equal start and stop times match only that single minute.
            if (timeNow == startTime)
                result = true;
            else
                result = false;
        }
        return result;
    }


    private String getStatusPackageName(StatusBarNotification sbn) {
        return sbn.getPackageName();
    }
}
