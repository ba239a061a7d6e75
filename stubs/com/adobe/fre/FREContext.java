// Stand-in for the AIR runtime's class of the same name, which can't be had outside AIR.
// The host's side: setActivity hands the context its Activity, and getStatusEvents reads back
// the events sent to ActionScript, in order, as {code, level}.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
	private Activity _activity;
	private final List<String[]> _statusEvents = new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return _activity;
	}

	public void setActivity(Activity activity)
	{
		_activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level)
	{
		synchronized (_statusEvents)
		{
			_statusEvents.add(new String[] { code, level });
		}
	}

	public List<String[]> getStatusEvents()
	{
		synchronized (_statusEvents)
		{
			return new ArrayList<String[]>(_statusEvents);
		}
	}
}
