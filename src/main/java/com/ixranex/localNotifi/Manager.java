/*
 * Holds one open DB for the Activity and carries out the scheduling and notification operations
 * that AirCommand routes to it. Each set or unset makes a fresh Alarm, hands it this shared DB,
 * and lets it register or cancel with AlarmManager and update the task rows. unsetAll walks every
 * stored task through unset. createNotificationChannel builds an Android channel from a JSON
 * description on API 26 and up. The constructor opens the DB and dispose closes it, so the
 * DB-backed methods work only between those two calls.
 */
package com.ixranex.localNotifi;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.ixranex.localNotifi.db.DB;
import com.ixranex.localNotifi.db.Task;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager {

    private Activity _activity;
    private DB _db;

    public Manager(Activity activity)
    {
        _activity = activity;
        _db = new DB(_activity);
        _db.open();

        // Traces every stored task at startup; the listing only logs and changes nothing.
        List<Task> tasks = _db.getAllTasks();

        int len = tasks.size();
        for (int i = 0; i < len; i++)
        {
            toTrace(" id = " + tasks.get(i).getId() + " task = " + tasks.get(i).getTask() + " time = " + tasks.get(i).getTime());
        }
    }

    private void toTrace(String msg)
    {
        com.ixranex.dependency.overrideAir.MyExtension.toTrace(MyExtension.ANE_NAME, this.getClass().getSimpleName(), msg);
    }

    public void createNotificationChannel(final String json) throws JSONException
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            final JSONObject channelData = new JSONObject(json);

            int importance = channelData.getInt("importance");

            // Values 1 to 5 map to MIN, LOW, DEFAULT, HIGH and MAX. Any other value, such as 0 or
            // 7, becomes IMPORTANCE_NONE.
            switch (importance)
            {
                case 1:
                    importance = NotificationManager.IMPORTANCE_MIN;
                    break;

                case 2:
                    importance = NotificationManager.IMPORTANCE_LOW;
                    break;

                case 3:
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;

                case 4:
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    break;

                case 5:
                    importance = NotificationManager.IMPORTANCE_MAX;
                    break;

                default:
                    importance = NotificationManager.IMPORTANCE_NONE;
            }

            // Every key read with getString, getInt, getBoolean or getJSONArray must be present,
            // even when its value is empty. A missing key throws JSONException, which propagates
            // to the caller.
            NotificationChannel channel = new NotificationChannel(channelData.getString("id"), channelData.getString("name"), importance);

            /*
             * custom sound from the apk's raw folder, played as a notification sound
             */
            if (channelData.getString("rawSound").length() > 0)
            {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + _activity.getApplicationContext().getPackageName() + "/raw/" + channelData.getString("rawSound")), audioAttributes);
            }

            // lightColor must be a string Color.parseColor accepts, such as "#FF0000". Any other
            // non-empty value throws IllegalArgumentException, which is not caught here.
            if (channelData.getString("lightColor").length() > 0)
            {
                // Configure the notification channel.
                channel.setLightColor(Color.parseColor(channelData.getString("lightColor")));
            }

            // group
            final String groupId = channelData.getString("groupId");
            // An empty groupId or desc leaves that channel property unset.
            if (groupId.length() > 0)
            {
                channel.setGroup(groupId);
            }

            // lockscreenVisibility
            final int lockscreenVisibility = channelData.getInt("lockscreenVisibility");
            // VISIBILITY_NO_OVERRIDE (-1000) or lower leaves the default visibility unchanged.
            if (lockscreenVisibility > NotificationManager.VISIBILITY_NO_OVERRIDE)
            {
                channel.setLockscreenVisibility(lockscreenVisibility);
            }

            // description
            final String desc = channelData.getString("desc");
            if (desc.length() > 0)
            {
                channel.setDescription(desc);
            }

            channel.enableLights(channelData.getBoolean("isLightsEnabled"));
            channel.enableVibration(channelData.getBoolean("isVibrationEnabled"));
            channel.setBypassDnd(channelData.getBoolean("bypassDnd"));
            channel.setShowBadge(channelData.getBoolean("showBadge"));

            JSONArray vibPatternJA = channelData.getJSONArray("vibrationPattern");
            // Entries are read as ints and widened to long, so each duration must fit in an int.
            // For example, [0, 400, 400] becomes {0, 400, 400}.
            long[] vibrationPattern = new long[vibPatternJA.length()];

            for (int i = 0; i < vibPatternJA.length(); i++)
            {
                vibrationPattern[i] = vibPatternJA.getInt(i);
            }
            channel.setVibrationPattern(vibrationPattern);

            NotificationManager notificationManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        else
        {
            // On older APIs the JSON is never parsed, so malformed input does not throw here.
            toTrace("Android API is lower than 26. You don't need to call createNotificationChannel at all. This will be ignored.");
        }
    }

    public void dismiss(int notificationId)
    {
        NotificationManager mNotifyMgr = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the posted notification; the scheduled alarm and its task row stay, unlike
        // unset.
        mNotifyMgr.cancel(notificationId);
    }

    public void dismissAll()
    {
        NotificationManager mNotifyMgr = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, while leaving scheduled alarms in place.
        mNotifyMgr.cancelAll();
    }

    public void dispose()
    {
        if (null != _db)
        {
            _db.close();
        }
    }

    public int set(String task)
    {
        // A task id of -1 makes setAlarm create a new task row. The returned row id is also the
        // PendingIntent request code that unset needs later.
        Alarm newAlarm = new Alarm();
        newAlarm.setDB(_db);
        return newAlarm.setAlarm(_activity, (long) -1, task);
    }

    public void unset(int notificationId)
    {
        // cancelAlarm rebuilds an intent for the Alarm class with this id as the request code. It
        // matches the PendingIntent from set only when the task id is passed.
        Alarm newAlarm = new Alarm();
        newAlarm.setDB(_db);
        newAlarm.cancelAlarm(_activity, notificationId);
    }

    public void unsetAll()
    {
        // The list is fetched once before the loop, so rows deleted by each unset do not change
        // the iteration. Each id passed on is a task id, as unset expects.
        List<Task> tasks = _db.getAllTasks();

        int len = tasks.size();
        for (int i = 0; i < len; i++)
        {
            unset((int) tasks.get(i).getId());
        }
    }
}
