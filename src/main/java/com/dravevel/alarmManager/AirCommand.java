package com.dravevel.alarmManager;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.alarmManager.alarmTypes.Alarm_Notification;

import org.json.JSONException;

/**
 * Single entry point for all calls from ActionScript. args[0] names the command, and args[1]
 * carries its argument.
 */
public class AirCommand implements FREFunction
{
	/** turns on the debug logs of this extension */
	public static boolean DEBUGGING = false;
	public static final String TAG = "alarmManager";

	private Activity _activity;
	private Manager _manager;

	/**
	 * Constant names must match the command strings exactly, because valueOf throws
	 * IllegalArgumentException for any other string.
	 */
	private enum commands
	{
		set, cancel, cancelNotifi
	}

	/**
	 * Closes the Manager's database. The context calls it when AIR disposes of it.
	 */
	public void dispose()
	{
		if (_manager != null) _manager.dispose();
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		String command = Conversions.AS3toJavaString(args[0]);

		// Activity and Manager are created on the first call and reused afterwards. Manager opens
		// the database in its constructor.
		if (_activity == null) _activity = context.getActivity();
		if (_manager == null) _manager = new Manager(_activity);

		try
		{
			switch (commands.valueOf(command))
			{
				case set:
					// Returns the task id, which is also the id that cancel expects.
					return Conversions.JavatoAS3Integer(_manager.set(Conversions.AS3toJavaString(args[1])));

				case cancel:
					_manager.cancel(Conversions.AS3toJavaInteger(args[1]));
					break;

				case cancelNotifi:
					Alarm_Notification.cancelNotifi(Conversions.AS3toJavaInteger(args[1]), _activity);
					break;
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, command + ": " + e.getMessage());
		}

		return null;
	}
}
