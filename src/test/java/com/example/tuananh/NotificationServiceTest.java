/*
 * Runs NotificationService under Robolectric and checks when a posted notification makes the torch
 * flash. setUp commits one listed app, the flash and normal-mode switches and a battery setting of
 * 20 to the "settings" preferences. It then sends a sticky battery broadcast at 80 of 100 and
 * creates and binds the service. Each test changes one input through the kept editor or a new
 * broadcast and counts pulses with flashes.
 */
package com.example.tuananh;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences.Editor settings;
    private ServiceController<NotificationService> controller;
    private NotificationService service;

    @Before
    public void setUp() {
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putStringSet("app_list", Collections.singleton("com.chat"))
                .putBoolean("flash_on_off", true).putBoolean("normal_mode", true).putInt("battery", 20);
        settings.commit();
        battery(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 100), 80);
        controller = Robolectric.buildService(NotificationService.class).create().bind();
        service = controller.get();
    }

    private void battery(Intent intent, int level) {
        context.sendStickyBroadcast(intent.putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    /**
     * Posts a notification from packageName, then samples the flash mode every 20 ms for millis ms
     * and counts off-to-on changes. 300 ms gives 15 samples and 5500 ms gives 275, so a torch held
     * on across samples counts once.
     */
    private int flashes(String packageName, int millis) throws InterruptedException {
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
        Camera.Parameters parameters = Camera.open().getParameters();
        int count = 0;
        boolean wasOn = false;
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            boolean isOn = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
            count += isOn && !wasOn ? 1 : 0;
            wasOn = isOn;
        }
        return count;
    }

    @Test
    public void flashAlert() throws Exception {
        // A package not in the app list gives no flash; the listed one gives five within 5.5 s.
        assertEquals(0, flashes("com.other", 300));
        assertEquals(5, flashes("com.chat", 5500));
    }

    @Test
    public void serviceStatus() {
        // isActive is static: destroy clears it and a new create sets it again.
        controller.destroy();
        assertFalse(NotificationService.isActive);
        Robolectric.buildService(NotificationService.class).create().bind();
        assertTrue(NotificationService.isActive);
    }

    @Test
    public void batteryLevel() {
        // 3 on a scale of 4 gives 75 percent; with no scale extra the test expects 50.
        battery(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 4), 3);
        assertEquals(75, service.getBatteryLevel(context));
        battery(new Intent(Intent.ACTION_BATTERY_CHANGED), 3);
        assertEquals(50, service.getBatteryLevel(context));
    }

    @Test
    public void ringerModeNeedsItsOwnSwitch() throws Exception {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Normal mode stays on from setUp; each step checks that another mode's switch does not
        // allow flashing in the current mode.
        settings.putBoolean("silent_mode", true).commit();
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(0, flashes("com.chat", 300));
        settings.putBoolean("vibrate_mode", true).putBoolean("silent_mode", false).commit();
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(0, flashes("com.chat", 300));
    }

    @Test
    public void flashSwitchAndBatteryThreshold() throws Exception {
        // A level of 20 of 100, equal to the stored battery setting of 20, gives no flash.
        battery(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 100), 20);
        assertEquals(0, flashes("com.chat", 300));
        settings.putBoolean("flash_on_off", false).putInt("battery", 0).commit();
        assertEquals(0, flashes("com.chat", 300));
    }

    @Test
    public void doNotDisturbWindow() throws Exception {
        int now = service.getTimeNow();
        // getTimeNow gives the reference time; a window from now to now + 1 blocks the alert.
        settings.putBoolean("dnd_on_off", true).putInt("dnd_start_time", now).putInt("dnd_stop_time", now + 1).commit();
        assertEquals(0, flashes("com.chat", 300));
        // A start after the stop still blocks it at now.
        settings.putInt("dnd_start_time", now + 2).commit();
        assertEquals(0, flashes("com.chat", 300));
        // Once the window is now + 2 to now + 3, now lies outside it and all five flashes come.
        settings.putInt("dnd_stop_time", now + 3).commit();
        assertEquals(5, flashes("com.chat", 5500));
    }
}
