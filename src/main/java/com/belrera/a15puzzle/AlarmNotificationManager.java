/*
 * Keeps a chain of one-shot alarms, each set for a random day and time 3 to 7 days ahead. When an
 * alarm broadcast arrives, onReceive posts a notification with a randomly chosen message and
 * schedules the next alarm. Tapping the notification opens the app's launch intent with
 * INTENT_EXTRA set to 1. On Android O and later, createNotificationChannel has to run before
 * notifications can appear on CHANNEL_ID, and systemNotificationsEnabled reports whether the user
 * has switched them off. Channel setup and the enabled check go through
 * MainActivity.getInstance(), while the alarm path uses only the Context it is given.
 */
package com.belrera.a15puzzle;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

public class AlarmNotificationManager extends BroadcastReceiver
{
    private static final boolean DEBUG_MODE = false;

    /**
     * Put on the launch intent with value 1 when the notification is tapped.
     */
    public final static String INTENT_EXTRA =
      "com.belrera.a15puzzle.startWorldCup";

    /**
     * Must match across channel creation, the notification builder and the lookup in
     * systemNotificationsEnabled.
     */
    private final static String CHANNEL_ID = "BelreRa 15Puzzle channel ID";
    /**
     * A fixed id, so a new notification replaces one that is still shown.
     */
    private final static int NOTIFICATION_ID = 120380;
    private final static String ACTION_ALARM_RECEIVER =
      "com.belrera.a15puzzle.notification_alarm";

    /**
     * One entry is picked at random per notification; with a single entry that one is always used.
     */
    private final static int[] NOTIFICATION_MESSAGES =
      {
          R.string.notification_message_1
      };

    /**
     * The hour range excludes the end: 10 + random(11) gives hours 10 to 20.
     */
    private final static int NOTIFICATION_BEGIN_HOUR = 10;
    private final static int NOTIFICATION_END_HOUR = 21;

    /**
     * Creating channels is only needed from Android O on; earlier versions skip this entirely.
     */
    public static void createNotificationChannel()
    {
        MainActivity.logMessage("AlarmNotificationManager.createNotificationChannel()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(
              CHANNEL_ID, MainActivity.getInstance().getString(R.string.app_name),
              NotificationManager.IMPORTANCE_HIGH);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setDescription(MainActivity.getInstance().getString(R.string.daily_world_cup));
            channel.setShowBadge(true);

            NotificationManager notificationManager =
              MainActivity.getInstance().getSystemService(NotificationManager.class);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns an int in [0, max - 1] for positive max, e.g. random(5) truncates Math.random() * 5
     * to a value from 0 to 4; the check keeps the result below max.
     */
    private static int random(int max)
    {
        int result = (int) (Math.random() * max);

        if (result == max)
            result = max - 1;

        return result;
    }

    @SuppressLint("NotificationTrampoline")
    public static void showNotification(Context context)
    {
        Log.d("com.belrera.a15puzz", "AlarmNotificationManager.showNotification()");

        int notificationMessageId = NOTIFICATION_MESSAGES[random(NOTIFICATION_MESSAGES.length)];
        String notificationMessage = context.getString(notificationMessageId);

        Intent launchIntent = context.getPackageManager().
          getLaunchIntentForPackage(context.getPackageName());

        launchIntent.putExtra(INTENT_EXTRA, 1);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent;
        // FLAG_IMMUTABLE is added only where the platform defines it.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag |= PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pendingIntent = PendingIntent.getActivity(
          context, 0, launchIntent, flag);

        // The custom layout shows the message; on Android S and later, DecoratedCustomViewStyle
        // wraps it in the standard system frame.
        RemoteViews remoteViews = new RemoteViews(
          context.getPackageName(),
          R.layout.notification_panel);

        remoteViews.setTextViewText(
          R.id.notification_panel_question_text_view,
          notificationMessage);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID).
          setSmallIcon(R.drawable.icon_notification).
          setColor(context.getResources().getColor(R.color.second_interface_color)).
          setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE).
          setContentTitle(context.getString(R.string.app_name)).
          setContentText(notificationMessage).
          setPriority(NotificationCompat.PRIORITY_HIGH).
          setShowWhen(false).
          setAutoCancel(true).
          setDefaults(Notification.DEFAULT_ALL).
          setVisibility(Notification.VISIBILITY_PUBLIC).
          setCustomContentView(remoteViews).
          setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        NotificationManagerCompat notificationManager =
          NotificationManagerCompat.from(context);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * The same component, action and request code 0 produce an equal PendingIntent every time, so
     * each call replaces any alarm still pending rather than adding another.
     */
    public static void setupAlarm(Context context)
    {
        Intent alarmIntent = new Intent(context, AlarmNotificationManager.class);
        alarmIntent.setAction(ACTION_ALARM_RECEIVER);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag |= PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, flag);

        Calendar alarmTime = Calendar.getInstance();

        // Add cooldown time and randomize interval [3; 7] days
        alarmTime.add(Calendar.DAY_OF_YEAR, 3 + random(5));

        // Randomize time interval [10; 20] hours
        alarmTime.set(Calendar.HOUR_OF_DAY, NOTIFICATION_BEGIN_HOUR + random(NOTIFICATION_END_HOUR - NOTIFICATION_BEGIN_HOUR));
        // Example: called on Monday at 15:30 with random(5) = 2 and random(11) = 4, the alarm is
        // set for Saturday at 14:mm:00, where mm is from 0 to 59.
        alarmTime.set(Calendar.MINUTE, random(60));
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);

        Log.d("com.belrera.a15puzz", "AlarmNotificationManager.setupAlarm()" + " alarmTime = " + alarmTime.getTime());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null)
        {
            // setAndAllowWhileIdle lets the alarm fire even while the device is idle in Doze.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("com.belrera.a15puzz", "AlarmNotificationManager.onReceive()");

        // Other intents are ignored, so only this alarm's action posts a notification and
        // schedules the next one.
        if (intent != null && intent.getAction() != null &&
          intent.getAction().compareTo(ACTION_ALARM_RECEIVER) == 0)
        {
            showNotification(context);

            // Reschedule next alarm
            AlarmNotificationManager.setupAlarm(context);
        }
    }

    /**
     * Returns true when no activity exists and false when notifications are off app-wide; on O and
     * later, a channel set to IMPORTANCE_NONE also gives false.
     */
    public static boolean systemNotificationsEnabled()
    {
        MainActivity.logMessage("AlarmNotificationManager.systemNotificationsEnabled()");

        if (MainActivity.getInstance() == null)
            return true;

        boolean result = NotificationManagerCompat.from(MainActivity.getInstance()).areNotificationsEnabled();
        MainActivity.logMessage("AlarmNotificationManager.systemNotificationsEnabled() NotificationManagerCompat.areNotificationsEnabled() = " + result);

        if (!result)
            return result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = MainActivity.getInstance().getSystemService(NotificationManager.class);
            NotificationChannel notificationChannel = null;

            if (notificationManager != null)
                notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);

            // If the channel has not been created yet, the app-wide result (true) is kept.
            if (notificationChannel != null)
            {
                int importance = notificationChannel.getImportance();
                MainActivity.logMessage("AlarmNotificationManager.systemNotificationsEnabled() NotificationChannel.getImportance() = " + importance);

                result = (importance != NotificationManager.IMPORTANCE_NONE);
            }
        }

        return result;
    }
}
