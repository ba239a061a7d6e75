package com.ixranex.localNotifi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the scheduled tasks, one row a task, in a database file of its own. open must
 * be called before any other method, and close when done.
 */
public class DB
{
	private static final String TABLE = "tasks";
	private static final String[] COLUMNS = { "id", "notificationId", "task", "time" };

	private SQLiteOpenHelper _helper;
	private SQLiteDatabase _database;

	public DB(Context context)
	{
		this(context, "localNotifi.db");
	}

	/**
	 * @param fileName the database file; each extension keeps its own
	 */
	protected DB(Context context, String fileName)
	{
		_helper = new SQLiteOpenHelper(context, fileName, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, notificationId INTEGER, task TEXT NOT NULL, time TEXT NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
		};
	}

	public void open()
	{
		_database = _helper.getWritableDatabase();
	}

	public void close()
	{
		_helper.close();
	}

	public Task createTask(String task, String time, int notificationId)
	{
		ContentValues values = new ContentValues();
		values.put("notificationId", notificationId);
		values.put("task", task);
		values.put("time", time);

		return getTaskByID(_database.insert(TABLE, null, values));
	}

	/**
	 * Returns null when no row has this id.
	 */
	public Task getTaskByID(long id)
	{
		return firstTask("id = ?", String.valueOf(id));
	}

	/**
	 * Returns null when no row has this notification id.
	 */
	public Task getTaskByNotificationId(int notificationId)
	{
		return firstTask("notificationId = ?", String.valueOf(notificationId));
	}

	public List<Task> getAllTasks()
	{
		return tasks(null, null);
	}

	public void deleteTaskByID(long id)
	{
		_database.delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
	}

	private Task firstTask(String selection, String value)
	{
		List<Task> found = tasks(selection, new String[] { value });
		return found.isEmpty() ? null : found.get(0);
	}

	private List<Task> tasks(String selection, String[] selectionArgs)
	{
		List<Task> tasks = new ArrayList<Task>();
		Cursor cursor = _database.query(TABLE, COLUMNS, selection, selectionArgs, null, null, "id");

		try
		{
			while (cursor.moveToNext())
			{
				Task task = new Task();
				task.setId(cursor.getLong(0));
				task.setNotificationId(cursor.getInt(1));
				task.setTask(cursor.getString(2));
				task.setTime(cursor.getString(3));
				tasks.add(task);
			}
		}
		finally
		{
			cursor.close();
		}

		return tasks;
	}
}
