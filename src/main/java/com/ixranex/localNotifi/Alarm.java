package com.ixranex.localNotifi;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixranex.localNotifi.db.DB;
import com.ixranex.localNotifi.db.Task;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the base class for Alarm system. When the alarm time is on, it builds a notification in the Status bar,
 * or dispatches an event to ActionScript if the app is active.
 */
public class Alarm extends BroadcastReceiver
{
	/**
	 * When fired by AlarmManager, these fields are filled from the intent extras. When scheduling,
	 * they come from the task JSON.
	 */
	private int _notificationId;
	private String _contentPayload;
	private String _contentTitle;
	private String _contentText;
	private long _taskTime;
	private String _sound;
	private Boolean _vibrate;
	private String _channelId;

	protected long _taskId;
	protected DB _db;

	private String buildDispatch(String appActive)
	{
		JSONObject params = new JSONObject();
		try
		{
			params.put("notificationId", _notificationId);
			params.put("payload", _contentPayload);
		} catch (JSONException e)
		{
			toTrace(e.getMessage());
		}

		// Example: {"notificationId":5,"payload":"x"}|||true. The flag after "|||" tells
		// ActionScript whether the app was active.
		return params.toString() + "|||" + appActive;
	}

	/**
	 * The scheme is the package name and the authority is the dispatch string from buildDispatch,
	 * so the app receives both on launch.
	 */
	private PendingIntent buildPendingIntent(Context context, String scheme, String authority)
	{
		Uri.Builder builder = new Uri.Builder();

		builder.scheme(scheme);
		builder.authority(authority);

		Uri uri = builder.build();

		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

		intent.setFlags(flags);

		// _notificationId is the request code, so each notification id gets its own PendingIntent.
		// FLAG_CANCEL_CURRENT replaces an earlier one with the same id.
		return PendingIntent.getActivity(context, _notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	private Uri convertResIdToUri(Context context, int resId)
	{
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
	}

	private void sendNotification(Context context)
	{
		NotificationCompat.Builder builder;

		// From API 26 a notification needs a channel. An empty id falls back to "default", which
		// only works if that channel exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (_channelId.length() < 1)
			{
				_channelId = "default";
				toTrace("You are compiling with Android SDK 26 or higher and you need to send channel ID fo your notification. Create one using the createNotificationChannel method.");
			}

			builder = new NotificationCompat.Builder(context, _channelId);
		}
		else
		{
			builder = new NotificationCompat.Builder(context);
		}

		final String packageName = context.getPackageName();

		// A tap opens the app from outside, so the dispatch flag is "false".
		builder.setContentIntent(buildPendingIntent(context, packageName, buildDispatch("false")));

		// title and description for the notification
		builder.setContentTitle(_contentTitle);
		builder.setContentText(_contentText);

		// general appearance and logic properties:

		// set your priority. the higher it is the more above other apps it shows
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		// set the small Icon of the notification item to the app icon
		int smallIconId;

		try
		{
			// Uses the app icon. If the package lookup fails, no small icon is set.
			smallIconId = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.icon;
			builder.setSmallIcon(smallIconId);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		Uri alarmSound = null;

		// "default" picks the system notification sound and "" means silent. A name with a dot is
		// a file path, and anything else is a raw resource name.
		if (_sound.equals("default"))
		{
			alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		else if (_sound.equals(""))
		{
			/* no sound was chosen */
		}
		else if (_sound.contains("."))
		{
			/* if the name has a point '.' in it, then it's a local path */
			File soundFile = new File(_sound);
			alarmSound = Uri.fromFile(soundFile);
		}
		else
		{
			/* the name has no dot '.' in it, so it's a sound inside the apk at raw folder */
			alarmSound = convertResIdToUri(context, context.getResources().getIdentifier(_sound, "raw", context.getPackageName()));
		}

		if (alarmSound != null)
		{
			builder.setSound(alarmSound);
		}

		if (_vibrate)
		{
			/*
			 * 1st delay: initial waiting before starting to vibrate
			 * 2nd delay: how long to vibrate
			 * 3rd delay: how long to wait before vibrating again
			 */
			builder.setVibrate(new long[] { 0, 400, 400 });
		}

		// let the OS know which ID belongs to this notification, so it can later be dismissed using this id
		// make the notification alive
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id already shown replaces that notification. Manager.dismiss cancels by
		// this same id.
		mNotifyMgr.notify(_notificationId, builder.build());
	}

	/**
	 * A missing key throws at that point, so the fields after it keep their previous values.
	 */
	private void setAlarmProperties(JSONObject taskProperties)
	{
		toTrace(taskProperties.toString());

		try
		{
			_notificationId = taskProperties.getInt("notificationId");
			_contentPayload = taskProperties.getString("payload");
			_contentTitle = taskProperties.getString("title");
			_contentText = taskProperties.getString("msg");
			// Read as a double and truncated to whole milliseconds.
			_taskTime = (long) taskProperties.getDouble("time");
			_sound = taskProperties.getString("sound");
			_vibrate = taskProperties.getBoolean("vibrate");
			_channelId = taskProperties.getString("channelId");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void toTrace(String msg)
	{
		com.ixranex.dependency.overrideAir.MyExtension.toTrace(MyExtension.ANE_NAME, this.getClass().getSimpleName(), msg);
	}

	/**
	 * this method will cancels a running alarm
	 * 
	 * @param context the current context of your Activity.
	 * @param taskId  the id of the alarm that is currently running
	 */
	public void cancelAlarm(Context context, int taskId)
	{
		// cancel the pendingIntent belongs to this Task
		Intent timeIntent = new Intent(context, this.getClass());
		// Must rebuild the PendingIntent created in setAlarm: same receiver class and the task id
		// as request code. Extras play no part in the match.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, taskId, timeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Both the PendingIntent and the AlarmManager registration are cancelled before the
		// database row is removed.
		pendingIntent.cancel();
		// cancel the pendingIntent belonging to Android's AlarmManager
		alarmManager.cancel(pendingIntent);
		// delete the alarm from database
		_db.deleteTaskByID(taskId);
	}

	/**
	 * When the alarm time is up this method will be called. Override this method to customize your actions when alarm has been trigered.
	 */
	protected void doYourTask(Context context)
	{
		// A receiver created by the system has no DB from setDB, so it opens its own here.
		if (_db == null)
		{
			_db = new DB(context);
			_db.open();
		}
		// The row is deleted before notifying, so a fired alarm is not rescheduled after reboot.
		_db.deleteTaskByID(_taskId);
		_db.close();

		// With no ActionScript context, a notification is always posted. With a context, an event
		// is dispatched only while APP_ACTIVE is true; null, before any appActive command, counts
		// as not active.
		if (MyExtension.AS3_CONTEXT == null)
		{
			sendNotification(context);
		}
		else
		{
			if (!Boolean.TRUE.equals(AirCommand.APP_ACTIVE))
			{
				sendNotification(context);
			}
			else
			{
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(MyExtension.ON_INVOKE, buildDispatch("true"));
			}
		}
	}

	/**
	 * When the alarm receives the fired job, it needs to read some data out of the intents extra. This method is for doing such functionality.
	 * 
	 * @param timeIntent the intent that is received from the OS for when the time to perform some action has come.
	 */
	protected void getExtras(Intent timeIntent)
	{
		// Keys must match those written in setExtras.
		_notificationId = timeIntent.getExtras().getInt("_notificationId");
		_contentPayload = timeIntent.getExtras().getString("_contentPayload");
		_contentTitle = timeIntent.getExtras().getString("_contentTitle");
		_contentText = timeIntent.getExtras().getString("_contentText");
		_taskTime = timeIntent.getExtras().getLong("_taskTime");
		_sound = timeIntent.getExtras().getString("_sound");
		_vibrate = timeIntent.getExtras().getBoolean("_vibrate");
		_channelId = timeIntent.getExtras().getString("_channelId");
		_taskId = timeIntent.getExtras().getLong("_taskId");
	}

	/**
	 * Writes the alarm's data into the intent's extras, so they can be read back by getExtras() when the alarm fires.
	 * 
	 * @param timeIntent the intent that you want to be fired when alarm time is up.
	 */
	protected void setExtras(Intent timeIntent)
	{
		timeIntent.putExtra("_notificationId", _notificationId);
		timeIntent.putExtra("_contentPayload", _contentPayload);
		timeIntent.putExtra("_contentTitle", _contentTitle);
		timeIntent.putExtra("_contentText", _contentText);
		timeIntent.putExtra("_taskTime", _taskTime);
		timeIntent.putExtra("_sound", _sound);
		timeIntent.putExtra("_vibrate", _vibrate);
		timeIntent.putExtra("_channelId", _channelId);
		timeIntent.putExtra("_taskId", _taskId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent timeIntent)
	{
		// Extras must be read first, because doYourTask uses the fields they fill.
		getExtras(timeIntent);
		doYourTask(context);
	}

	/**
	 * This method is the basic interface to Android's AlarmSystem. Calling this method, the current alarm will be registered in Android System.
	 * 
	 * @param context the current context of your Activity.
	 */
	public int setAlarm(Context context, Long taskId, String task)
	{
		toTrace("setAlarm started...");

		JSONObject data = null;
		int currNotificationId = -1;

		try
		{
			data = new JSONObject(task);
			currNotificationId = data.getInt("notificationId");
			toTrace("currNotificationId: " + currNotificationId);
			// only one notification with an ID; the task being set again (after a reboot) keeps its row

			Task currTask = _db.getTaskByNotificationId(currNotificationId);

			if (currTask != null && currTask.getId() != taskId)
			{
				cancelAlarm(context, (int) currTask.getId());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			toTrace("setAlarm: " + e.getMessage());
		}

		setAlarmProperties(data);

		toTrace("1.0");

		// A negative taskId creates a new database row and uses its id. Otherwise the given id is
		// used and no row is created.
		if (taskId < 0)
		{
			_taskId = _db.createTask(task, _taskTime + "", currNotificationId).getId();
		}
		else
		{
			_taskId = taskId;
		}

		Intent timeIntent = new Intent(context, this.getClass());

		setExtras(timeIntent);

		// The task id, cast to int, is the request code that cancelAlarm uses to find this
		// PendingIntent again.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) _taskId, timeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// From API 19, set() may be deferred and batched, so setExact keeps the requested time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, _taskTime, pendingIntent);
		}
		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, _taskTime, pendingIntent);
		}

		return (int) _taskId;
	}

	public void setDB(DB instance)
	{
		this._db = instance;
	}
}
