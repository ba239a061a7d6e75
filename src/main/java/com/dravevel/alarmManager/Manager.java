/*
 * Schedules and cancels alarms that are described as JSON, using an Alarm subclass chosen from the
 * "type" field. The constructor opens one DB handle, which stays open for every set and cancel
 * call until dispose closes it. That handle is passed to each Alarm through setDB. set returns the
 * new task id, or -1 for an unknown type. cancel reads the stored task JSON back to recreate the
 * same subclass.
 */
package com.dravevel.alarmManager;

import android.app.Activity;
import android.util.Log;

import com.dravevel.alarmManager.alarmTypes.Alarm;
import com.dravevel.alarmManager.alarmTypes.Alarm_Notification;
import com.dravevel.alarmManager.alarmTypes.Alarm_ShowToast;
import com.dravevel.alarmManager.alarmTypes.Alarm_SimpleDispatch;
import com.dravevel.alarmManager.db.DB;
import com.ixranex.localNotifi.db.Task;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager
{
	private Activity _activity;
	private DB _db;

	public Manager(Activity _activity)
	{
		this._activity = _activity;
		
		this._db = new DB(_activity);
		// The handle must be open before getAllTasks runs here and before set or cancel use it.
		this._db.open();
		
		// log the stored tasks
		List<Task> tasks = this._db.getAllTasks();
		int len = tasks.size();

		for (int i = 0; i < len; i++)
		{
			// The loop only logs, and does nothing when debugging is off.
			if (AirCommand.DEBUGGING) Log.i(AirCommand.TAG, "id = " + tasks.get(i).getId() + " task = " + tasks.get(i).getTask() + " time = " + tasks.get(i).getTime());
		}
	}

	public void cancel(int id) throws JSONException
	{
		if (AirCommand.DEBUGGING) Log.i(AirCommand.TAG, "");
		
		Task task = _db.getTaskByID(id);
		
		// The stored task text must be JSON with a "type" key; otherwise JSONException propagates
		// to the caller.
		JSONObject json = new JSONObject( task.getTask() );
		String type = json.getString("type");

		Alarm alarm = null;
		
		if		(type.equals("Alarm_Notification"))		alarm = new Alarm_Notification();
		else if (type.equals("Alarm_ShowToast"))		alarm = new Alarm_ShowToast();
		else if (type.equals("Alarm_SimpleDispatch"))	alarm = new Alarm_SimpleDispatch();
		
		alarm.setDB(_db);
		// The subclass must match the one used in set, because the PendingIntent to cancel is
		// matched on the receiver class, with the id as the request code.
		alarm.cancelAlarm(_activity, id);
	}

	public void dispose()
	{
		// Closes the handle that is shared with every Alarm this Manager created.
		if (_db != null) _db.close();
	}

	public int set(String data) throws JSONException
	{
		JSONObject json = new JSONObject(data);
		String type = json.getString("type");
		
		Alarm alarm = null;

		if		(type.equals("Alarm_Notification"))		alarm = new Alarm_Notification();
		else if (type.equals("Alarm_ShowToast"))		alarm = new Alarm_ShowToast();
		else if (type.equals("Alarm_SimpleDispatch"))	alarm = new Alarm_SimpleDispatch();

		JSONArray params = json.getJSONArray("values");
		// Passed unchanged as the AlarmManager trigger time, in wall-clock milliseconds.
		Long time = json.getLong("time");
		
		if (alarm != null)
		{
			// set the database object
			alarm.setDB(_db);
			
			// A task id of -1 makes setAlarm create a new database row; the id it returns comes
			// from that row.
			return alarm.setAlarm(_activity, time, (long) -1, params);
		}
		else
		{
			return -1;
		}
	}
}
