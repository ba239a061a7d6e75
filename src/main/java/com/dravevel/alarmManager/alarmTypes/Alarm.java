/*
 * Base receiver for scheduled alarms. setAlarm stores a task row, writes the task id and the wake
 * flag into intent extras, and registers a PendingIntent with AlarmManager using the task id as
 * the request code. When the alarm fires, the system creates a fresh instance and calls onReceive,
 * so state reaches it only through extras. onReceive reads the extras, may take a partial wake
 * lock and show WakeActivity, then doYourTask releases the lock and deletes the row. setDB must be
 * called before setAlarm or cancelAlarm, because both use _db directly.
 */
package com.dravevel.alarmManager.alarmTypes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.dravevel.alarmManager.AirCommand;
import com.dravevel.alarmManager.WakeActivity;
import com.dravevel.alarmManager.db.DB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm extends BroadcastReceiver
{
	/**
	 * Held only from onReceive until doYourTask releases it.
	 */
	protected PowerManager.WakeLock _wakeLock;
	protected DB _db;
	/**
	 * Also serves as the PendingIntent request code, after a cast to int.
	 */
	protected long _taskId;

	protected boolean _tryToWakeUpDevice = false;
	
	public Alarm(){ }

	/**
	 * Cancel the alarm if the intent is still pending
	 * @param context -
	 */
	public void cancelAlarm(Context context, int id)
	{
		if (AirCommand.DEBUGGING) Log.i(AirCommand.TAG, getClass().getName());
		
		Intent intent = new Intent(context, this.getClass());
		// Intent matching ignores extras, so this bare intent finds the pending one registered
		// with the same class and request code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		pendingIntent.cancel();
		alarmManager.cancel(pendingIntent);
		
		_db.deleteTaskByID(id);
	}

	protected void doYourTask(Context context, Intent intent)
	{
		if (this._wakeLock != null) this._wakeLock.release();
		
		if (this._db == null)
		{
			this._db = new DB(context);
			this._db.open();
		}
		
		// delete from database
		this._db.deleteTaskByID(_taskId);

		this._db.close();
		
		// override this method
	}

	protected void getExtras(Intent intent)
	{
		// check to override the wake up device state
		toWakeUp(intent.getExtras().getBoolean("_tryToWakeUpDevice"));
		
		// get task database id
		_taskId = intent.getExtras().getLong("_taskId");
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		getExtras(intent);

		PowerManager powerManager;
		
		if (_tryToWakeUpDevice)
		{
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running but does not turn the screen on.
			_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
			_wakeLock.acquire();
	
			if (!powerManager.isScreenOn())
			{
				Intent i = new Intent(context, WakeActivity.class);
				// NEW_TASK is required to start an activity from a receiver's non-Activity
				// context.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(i);
			}
		}
		
		doYourTask(context, intent);
	}

	/**
	 * Set and start the alarm
	 * @param context -
	 * @param time -
	 */
	public int setAlarm(Context context, Long time)
	{
		// create entry to the database
		_taskId = _db.createTask(taskDescription(time), time + "").getId();

		Intent intent = new Intent(context, this.getClass());
		setExtras(intent);
		
		// A PendingIntent with the same class and id is updated rather than duplicated; for
		// example, id 42 gives request code 42.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) _taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		
		return (int) _taskId;
	}
	
	public int setAlarm(Context context, Long time, Long taskId, JSONArray params)
	{
		if (AirCommand.DEBUGGING) Log.i(AirCommand.TAG, getClass().getName());
		
		Intent intent = new Intent(context, this.getClass());

		// Runs before setExtras, so subclass fields parsed from params can be added to the extras.
		setAlarmProperties(params);
		
		// A negative id means a new alarm; the reboot path passes the stored id instead.
		if (taskId < 0)
		{
			_taskId = _db.createTask(taskDescription(time), time + "").getId();
		}
		else
		{
			_taskId = taskId;
		}
		
		setExtras(intent);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) _taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		
		return (int) _taskId;
	}

	protected void setAlarmProperties(JSONArray params)
	{
		// override this method
	}

	/**
	 * set database instance
	 */
	public void setDB(DB db)
	{
		this._db = db;
	}

	protected void setExtras(Intent intent)
	{
		// set task database id
		intent.putExtra("_taskId", _taskId);
		intent.putExtra("_tryToWakeUpDevice", _tryToWakeUpDevice);
	}
	
	protected String taskDescription(Long time)
	{
		return "";	// override this method
	}

	/**
	 * should try to wake up device if the screen is off
	 * @param val
	 */
	public void toWakeUp(boolean val)
	{
		_tryToWakeUpDevice = val;
	}
	
	/**
	 * Builds {"name":"toWakeUp","params":[flag]}, or returns null if a put fails.
	 */
	protected JSONObject toWakeUp_json()
	{
		JSONObject task = null;
		
		try
		{
			JSONArray values = new JSONArray();
			values.put(_tryToWakeUpDevice);
			
			task = new JSONObject();
			task.put("name", "toWakeUp");
			task.put("params", values);
		}
		catch (JSONException e) { }
		
		return task;
	}
}
