/*
 * Shows a long toast with a stored message when the alarm fires. The message travels as a
 * setMessage record in taskDescription's JSON, which setAlarmProperties replays through
 * callMethodDynamically. It also travels as the "_msg" Intent extra through setExtras and
 * getExtras.
 */
package com.dravevel.alarmManager.alarmTypes;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm_ShowToast extends Alarm
{
	private String _msg;

	/**
	 * Only these two names are dispatched. Others are ignored, and so is a null param (a property
	 * left unset).
	 */
	private void callMethodDynamically(String methodName, JSONArray params) throws JSONException
	{
		if (params.isNull(0)) return;

		if (methodName.equals("setMessage"))
		{
			this.setMessage((String) params.get(0));
		}
		else if (methodName.equals("toWakeUp"))
		{
			this.toWakeUp((Boolean) params.get(0));
		}
	}
	
	public void setMessage(String msg) { _msg = msg; }
	/**
	 * Builds {"name":"setMessage","params":[msg]}; a null message becomes a JSON null that replay
	 * skips.
	 */
	private JSONObject setMessage_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_msg);
			
			json = new JSONObject();
			json.put("name", "setMessage");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	@Override
	protected String taskDescription(Long schedule)
	{
		JSONObject json = null;
		
		try
		{
			// each entry records a setter call to be replayed by setAlarmProperties
			JSONArray 	params = new JSONArray();
						// Replay runs these records in order, and each name must match a case in
						// callMethodDynamically.
						params.put(setMessage_json());
						params.put(toWakeUp_json());

			json = new JSONObject();
			json.put("type", this.getClass().getSimpleName());
			json.put("time", schedule);
			json.put("values", params);
		}
		catch (JSONException e)
		{
		}
		
		return json.toString();
	}
	
	@Override
	protected void setAlarmProperties(JSONArray values)
	{
		// A record that throws JSONException is skipped and the loop carries on with the rest.
		int len = values.length();

		for (int i = 0; i < len; i++) 
		{
			try
			{
				JSONObject json = values.getJSONObject(i);
				this.callMethodDynamically(json.getString("name"), json.getJSONArray("params"));
			}
			catch (JSONException e)
			{
			}
		}
	}

	@Override
	protected void doYourTask(Context controller, Intent intent)
	{
		super.doYourTask(controller, intent);
		Toast.makeText(controller, _msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void setExtras(Intent intent)
	{
		intent.putExtra("_msg", _msg);

		super.setExtras(intent);
	}
	
	@Override
	protected void getExtras(Intent intent)
	{
		// An absent "_msg" extra yields null, leaving the message unset.
		this.setMessage(intent.getExtras().getString("_msg"));

		super.getExtras(intent);
	}
}
