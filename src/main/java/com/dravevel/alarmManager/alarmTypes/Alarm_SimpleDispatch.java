package com.dravevel.alarmManager.alarmTypes;

import android.content.Context;
import android.content.Intent;

import com.dravevel.alarmManager.MyExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This type of alarm dispatches a status event to the ActionScript environment, carrying the alarm message,
 * when the time is up.
 */
public class Alarm_SimpleDispatch extends Alarm
{
	private String _msg;
	
	/*
	 * calls the setter that matches the given name with the first of the given params
	 */
	private void callMethodDynamically(String name, JSONArray params) throws JSONException
	{
		// Only "setMessage" and "toWakeUp" are recognised, and any other name is ignored. A null
		// first param (a property left unset) is skipped; any other must already have the matching
		// type (String or Boolean), or the cast throws.
		if (params.isNull(0)) return;
		if (name.equals("setMessage"))	setMessage((String)params.get(0));
		else if (name.equals("toWakeUp"))	toWakeUp((Boolean)params.get(0));
	}
	
	private JSONObject setMessage_json()
	{
		JSONObject data = null;
		
		try {
			JSONArray params = new JSONArray();
			params.put(_msg);
			
			data = new JSONObject();
			data.put("name", "setMessage");
			data.put("params", params);
		} catch (JSONException e) {}
		return data;
	}
	
	/** 
	 * This method overrides the original doYourTask method from base class.
	*/
	@Override
	protected void doYourTask(Context context, Intent timeIntent)
	{				         
		super.doYourTask(context, timeIntent);
		
		if (MyExtension.AS3_CONTEXT != null)
		{
			// dispatch an event to the as3 environment with your message included.
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(this.getClass().getSimpleName(), _msg);
		}
    }
	
	@Override
	protected void getExtras(Intent timeIntent)
	{
		// Reads the "_msg" extra written by setExtras, so the key must stay identical in both
		// methods.
		setMessage(timeIntent.getExtras().getString("_msg"));
		super.getExtras(timeIntent);
	}

	@Override
	protected void setAlarmProperties(JSONArray tasks)
	{
		int len = tasks.length();
		for (int i=0; i<len; i++)
		{
			try {
				JSONObject data = tasks.getJSONObject(i);
				String methodName = data.getString("name");
				JSONArray params = data.getJSONArray("params");
				// A malformed entry is skipped, and the loop continues with the next one.
				this.callMethodDynamically(methodName, params);
			} catch (JSONException e) {}
		}
	}

	@Override
	protected void setExtras(Intent timeIntent)
	{
		timeIntent.putExtra("_msg", this._msg);
		super.setExtras(timeIntent);
	}
	
	public void setMessage(String value)
	{
		this._msg = value;
	}
	
	/** 
	 * this method will convert task to string json
	 * @param _time the system time in milliseconds for when alarm is set to evoke
	*/
	@Override
	protected String taskDescription(Long _time)
	{
		JSONObject data = null;
		
		try {
			JSONArray tasks = new JSONArray();
			// Each entry has the {"name", "params"} shape that setAlarmProperties replays through
			// callMethodDynamically.
			tasks.put(setMessage_json());
			tasks.put(toWakeUp_json());
		
			data = new JSONObject();
			data.put("type", this.getClass().getSimpleName());
			data.put("time", _time);
			data.put("values", tasks);
		} catch (JSONException e) {}
		return data.toString();
	}
}
