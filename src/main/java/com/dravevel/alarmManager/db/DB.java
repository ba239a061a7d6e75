package com.dravevel.alarmManager.db;

import android.content.Context;

import com.ixranex.localNotifi.db.Task;

/**
 * The alarms' task store: the same table as localNotifi's, in a database file of its own, whose
 * rows carry no notification id.
 */
public class DB extends com.ixranex.localNotifi.db.DB
{
	public DB(Context context)
	{
		super(context, "alarmManager.db");
	}

	public Task createTask(String task, String time)
	{
		return createTask(task, time, 0);
	}
}
