/*
 * After the device finishes booting, reschedules every alarm stored in the database, since
 * AlarmManager registrations do not survive a reboot. initDB opens its own DB handle, passes each
 * stored task to toAnalyzeTask, and then closes the handle. toAnalyzeTask rebuilds the Alarm
 * subclass named by the task's JSON "type". It schedules that alarm with the stored time and
 * existing id, so no new row is created. Rows with an unrecognised type are deleted.
 */
package com.dravevel.alarmManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravevel.alarmManager.alarmTypes.Alarm;
import com.dravevel.alarmManager.alarmTypes.Alarm_Notification;
import com.dravevel.alarmManager.alarmTypes.Alarm_ShowToast;
import com.dravevel.alarmManager.alarmTypes.Alarm_SimpleDispatch;
import com.dravevel.alarmManager.db.DB;
import com.ixranex.localNotifi.db.Task;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RebootAutoStartAlarms extends BroadcastReceiver
{
	private DB _db;
	
	/**
	 * initialize database
	 * @param context -
	 */
	private void initDB(Context context)
	{
		// init DB
		this._db = new DB(context);
		// This receiver has no Manager, so it opens a DB handle of its own.
		this._db.open();
			
		List<Task> tasks = this._db.getAllTasks();
		
		int len = tasks.size();

		for (int i = 0; i < len; i++)
		{
			try
			{
				// A task whose JSON fails to parse is skipped and stays in the database; the
				// remaining tasks are still processed.
				toAnalyzeTask(tasks.get(i), context);
			}
			catch (JSONException e) { }
		}
		
		this._db.close();
	}

	/**
	 * to start the task from the database again
	 * @param task -
	 * @param context -
	 * @throws JSONException -
	 */
	private void toAnalyzeTask(Task task, Context context) throws JSONException
	{
		if (AirCommand.DEBUGGING) Log.i(AirCommand.TAG, "id = " + task.getId() + " task = " + task.getTask() + " time = " + task.getTime());
		
		JSONObject json = new JSONObject( task.getTask() );
		
		Alarm alarm = null;

		// read data
		if (json.getString("type").equals("Alarm_Notification"))
		{
			alarm = new Alarm_Notification();
		}
		else if (json.getString("type").equals("Alarm_ShowToast"))
		{
			alarm = new Alarm_ShowToast();
		}
		else if (json.getString("type").equals("Alarm_SimpleDispatch"))
		{
			alarm = new Alarm_SimpleDispatch();
		}

		// try to set alarm
		if (alarm != null)
		{
			// set the database object
			alarm.setDB(_db);
			// The stored id is not negative, so setAlarm reuses the existing row. The time string
			// is parsed back to milliseconds; for a time already in the past, AlarmManager fires
			// the alarm immediately.
			alarm.setAlarm(context, Long.parseLong(task.getTime()), task.getId(), json.getJSONArray("values"));
		}
		else
		{
			// delete from database
			this._db.deleteTaskByID( task.getId() );
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Every other action is ignored.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{
			initDB(context);
		}
	}
}
