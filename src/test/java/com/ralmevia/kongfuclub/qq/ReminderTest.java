/*
 * Checks the daily reminders. Utility schedules RTC_WAKEUP broadcasts to PushReceiver for each
 * message id and, when asked, saves each one as time<id> and msg<id> in the PushQueue preferences;
 * ResetPush later reschedules from those entries. Alarms are read from Robolectric's shadow
 * AlarmManager as sorted trigger times, so the order of scheduling does not matter.
 */
package com.ralmevia.kongfuclub.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences queue = app.getSharedPreferences("PushQueue", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private List<Long> alarmTimes() {
        return alarms.getScheduledAlarms().stream().map(alarm -> alarm.triggerAtTime).sorted().collect(Collectors.toList());
    }

    private static long at(Calendar day, int hour) {
        // Works on a copy so the caller's day is untouched; everything below the hour is zeroed
        // because stored times are compared exactly.
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    @Test
    public void stopSetsNoonAndEveningReminders() {
        // An old saved entry for id 2, which stopping the game must replace or drop.
        Utility.PushMessage(app, 2, 1000L, true);
        // Stopping the game is what sets the day's reminders.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().stop();

        Calendar now = Calendar.getInstance();
        Calendar noonDay = (Calendar) now.clone();
        // From noon on, the noon reminder moves to tomorrow: at 13:30 it is tomorrow's 12:00,
        // while 20:00 is still today.
        if (now.get(Calendar.HOUR_OF_DAY) >= 12) {
            noonDay.add(Calendar.DAY_OF_YEAR, 1);
        }
        long noon = at(noonDay, 12);
        long eight = at(now, 20);
        assertEquals(noon, queue.getLong("time1", 0));
        assertEquals(Utility.TwelveMsg, queue.getString("msg1", null));
        // Before 20:00 there are two alarms, sorted; at 13:30 that is today's 20:00, then
        // tomorrow's noon. From 20:00 on, the evening entry and the old 1000 ms alarm are both
        // gone.
        if (now.getTimeInMillis() < eight) {
            assertEquals(eight, queue.getLong("time2", 0));
            assertEquals(Arrays.asList(Math.min(noon, eight), Math.max(noon, eight)), alarmTimes());
        } else {
            assertFalse(queue.contains("time2"));
            assertEquals(Arrays.asList(noon), alarmTimes());
        }
    }

    @Test
    public void utilitySchedulesCancelsAndResetsReminders() {
        // The last argument decides saving: id 1 is stored and id 2 is only scheduled, so msg2 is
        // absent.
        Utility.PushMessage(app, 1, 5000L, true);
        Utility.PushMessage(app, 2, 7000L, false);
        ShadowAlarmManager.ScheduledAlarm noon = alarms.getScheduledAlarms().stream().filter(alarm -> alarm.triggerAtTime == 5000L).findFirst().get();
        assertEquals(AlarmManager.RTC_WAKEUP, noon.type);
        ShadowPendingIntent sender = shadowOf(noon.operation);
        assertTrue(sender.isBroadcastIntent());
        Intent intent = sender.getSavedIntent();
        assertEquals(PushReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("msgId", 0));
        assertEquals(Utility.TwelveMsg, intent.getStringExtra("msg"));
        assertEquals(5000L, queue.getLong("time1", 0));
        assertFalse(queue.contains("msg2"));

        // Cancelling id 1 removes its alarm and its saved pair; the unsaved id 2 alarm stays.
        Utility.CancelPush(app, 1);
        assertEquals(Arrays.asList(7000L), alarmTimes());
        assertTrue(queue.getAll().isEmpty());

        queue.edit().putLong("time1", 9000L).putString("msg1", Utility.TwelveMsg).commit();
        // Every saved entry is scheduled again, adding 9000 beside the pending 7000 without
        // duplicating it.
        Utility.ResetPush(app);
        assertEquals(Arrays.asList(7000L, 9000L), alarmTimes());
        assertEquals(2, queue.getAll().size());

        // Only ids 1 and 2 have a message.
        assertEquals(Utility.TwelveMsg, Utility.GetMsgById(1));
        assertEquals(Utility.EightMsg, Utility.GetMsgById(2));
        assertNull(Utility.GetMsgById(3));
    }

    @Test
    public void alarmBroadcastPostsNotificationAndDropsSavedEntry() throws Exception {
        Utility.PushMessage(app, 2, 7000L, true);
        // Fires the broadcast; idling the main looper delivers it to PushReceiver.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the alarm's msgId, and its channel is created on the way.
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("notification_burger", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("notification_burger"));
        assertEquals("小小武馆", shadowOf(notification).getContentTitle());
        assertEquals(Utility.EightMsg, shadowOf(notification).getContentText());
        assertEquals(com.ralmevia.kongfuclub.unity.R.mipmap.notification, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The notification is auto-cancelled, and a tap opens the game screen.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        // Posting also drops the saved entry for that id.
        assertTrue(queue.getAll().isEmpty());
    }
}
