/*
 * Builds and posts an Android notification when the alarm fires, using fields filled through the
 * public setters. The fields travel in two forms. taskDescription writes each one as a record of a
 * setter name and its params, which setAlarmProperties replays through callMethodDynamically.
 * setExtras and getExtras copy the same fields into and out of an Intent's extras under matching
 * keys. doYourTask reads the fields into a NotificationCompat.Builder, chooses icons, sound,
 * vibration and touch actions, and posts the result under _id, so it only sees what one of these
 * paths has restored.
 */
package com.dravevel.alarmManager.alarmTypes;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dravevel.alarmManager.AirCommand;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm_Notification extends Alarm
{
	/* for touch keys */
	public static int NOTIFICATION_SELF = 0;
	/**
	 * Values compared with each touch action's "target": NOTIFICATION_SELF (0) makes the action
	 * the intent fired by tapping the notification body, and NOTIFICATION_BTNS (1) adds it as an
	 * action button.
	 */
	public static int NOTIFICATION_BTNS = 1;
	
	/**
	 * Values compared with each touch action's "type": OPEN_APP (0) uses the scheme/authority
	 * overload of buildPendingIntent with the action's "scheme", and OPEN_BROWSER (1) uses the url
	 * overload with its "url".
	 */
	public static int OPEN_APP = 0;
	public static int OPEN_BROWSER = 1;
	
	/** opens the app through a custom scheme and authority */
	private PendingIntent buildPendingIntent(int type, Context controller, String scheme, String authority)
	{
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme(scheme);
		uriBuilder.authority(authority);

		Uri uri = uriBuilder.build();
		Intent notifyIntent = new Intent(Intent.ACTION_VIEW, uri);

		// With CLEAR_TOP and SINGLE_TOP together, a matching activity already in the task has the
		// activities above it finished and receives the intent through onNewIntent instead of
		// being recreated.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The request code _id ties this intent to the notification. FLAG_CANCEL_CURRENT cancels
		// an existing PendingIntent with the same request code and an equal Intent before making
		// the new one, and intents whose URIs differ do not count as equal.
		PendingIntent pIntent = PendingIntent.getActivity(controller, _id, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		return pIntent;
	}

	/** opens the given url */
	private PendingIntent buildPendingIntent(int type, Context controller, String url)
	{
		// Uri.parse does not check the text, so the url is used as given and the system picks an
		// app that handles its scheme, such as a browser for http or https.
		Intent notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(controller, _id, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		return pIntent;
	}

	/**
	 * Names must match the "name" strings written by the _json methods. Unknown names are ignored.
	 * A missing or null first param (an optional property left unset) leaves the property at its
	 * default; a param of another type throws ClassCastException, which the caller does not catch.
	 */
	private void callMethodDynamically(String methodName, JSONArray params) throws JSONException
	{
		// Only the first param is checked, so a multi-param record with a null first value is
		// skipped whole: setLargeIcon with a null path and size 64 restores neither, and the size
		// comes back instead through the setLargeIconRes record, whose int id is never null.
		if (params.isNull(0)) return;

		if (methodName.equals("touchAction"))
		{
			// The touchAction param arrives as a parsed JSONArray because touchAction_json nests
			// the array itself; toString turns it back into the text that _touchActions holds.
			this.touchAction(params.get(0).toString());
		}
		else if (methodName.equals("toWakeUp"))
		{
			this.toWakeUp((Boolean) params.get(0));
		}
		else if (methodName.equals("toVibrate"))
		{
			this.toVibrate((Boolean) params.get(0));
		}
		else if (methodName.equals("setSound"))
		{
			this.setSound((String) params.get(0));
		}
		else if (methodName.equals("setSubText"))
		{
			this.setSubText((String) params.get(0));
		}
		else if (methodName.equals("setTicker"))
		{
			this.setTicker((String) params.get(0));
		}
		else if (methodName.equals("setOnlyAlertOnce"))
		{
			this.setOnlyAlertOnce((Boolean) params.get(0));
		}
		else if (methodName.equals("setOngoing"))
		{
			this.setOngoing((Boolean) params.get(0));
		}
		else if (methodName.equals("setLights"))
		{
			// The Integer casts hold for values written from int fields, which org.json reads back
			// as Integer.
			this.setLights((String) params.get(0), (Integer) params.get(1), (Integer) params.get(2));
		}
		else if (methodName.equals("setAutoCancel"))
		{
			this.setAutoCancel((Boolean) params.get(0));
		}
		else if (methodName.equals("setLargeIconSDcard"))
		{
			this.setLargeIconSDcard((String) params.get(0), (Integer) params.get(1));
		}
		else if (methodName.equals("setLargeIcon"))
		{
			this.setLargeIcon((String) params.get(0), (Integer) params.get(1));
		}
		else if (methodName.equals("setLargeIconRes"))
		{
			this.setLargeIconRes((Integer) params.get(0), (Integer) params.get(1));
		}
		else if (methodName.equals("setSmallIcon"))
		{
			this.setSmallIcon((Integer) params.get(0));
		}
		else if (methodName.equals("setContentInfo"))
		{
			this.setContentInfo((String) params.get(0));
		}
		else if (methodName.equals("setContentNumber"))
		{
			this.setContentNumber((Integer) params.get(0));
		}
		else if (methodName.equals("setContentText"))
		{
			this.setContentText((String) params.get(0));
		}
		else if (methodName.equals("setContentTitle"))
		{
			this.setContentTitle((String) params.get(0));
		}
		else if (methodName.equals("setID"))
		{
			this.setID((Integer) params.get(0));
		}
	}
	
	/**
	 * Removes the notification posted with this id, which is the value doYourTask passed to
	 * notify, the one set through setID.
	 */
	public static void cancelNotifi(int notificationId, Activity controller)
	{
		NotificationManager mNotificationManager = (NotificationManager) controller.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
	}

	/**
	 * Values below 1 make doYourTask show _contentInfo in the label slot instead: 0 shows the info
	 * text, while 3 shows the number 3 and leaves the info unset.
	 */
	private int _contentNumber = 0;
	public void setContentNumber(int n) { _contentNumber = n; }
	/**
	 * Every *_json method builds this same shape, here {"name":"setContentNumber","params":[3]};
	 * the name must match a case in callMethodDynamically or the value is not restored on replay.
	 */
	private JSONObject setContentNumber_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_contentNumber);
			
			json = new JSONObject();
			json.put("name", "setContentNumber");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}
	
	private String _contentTitle;
	public void setContentTitle(String title) { _contentTitle = title; }
	private JSONObject setContentTitle_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						// A null title is stored as a JSON null, which callMethodDynamically skips
						// on replay, so the field stays null.
						params.put(_contentTitle);
			
			json = new JSONObject();
			json.put("name", "setContentTitle");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	private String _contentText;
	public void setContentText(String text) { _contentText = text; }
	private JSONObject setContentText_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_contentText);
			
			json = new JSONObject();
			json.put("name", "setContentText");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}
	/** shown only when no notification number is set */
	private String _contentInfo;
	public void setContentInfo(String info) { _contentInfo = info; }
	private JSONObject setContentInfo_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_contentInfo);
			
			json = new JSONObject();
			json.put("name", "setContentInfo");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	/**
	 * 0 means none was set, and doYourTask then uses the application's icon.
	 */
	private int _smallIcon = 0;
	public void setSmallIcon(int icon) { _smallIcon = icon; }
	private JSONObject setSmallIcon_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_smallIcon);
			
			json = new JSONObject();
			json.put("name", "setSmallIcon");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	/**
	 * A nonzero resource id takes precedence over both paths in doYourTask.
	 */
	private int _largeIconResId = 0;
	private String _largeIconAssetsPath;
	private String _largeIconSDcardPath;
	/**
	 * Side in pixels of the square the large icon is scaled to; all three large-icon setters write
	 * it, so whichever is called last sets the size for all.
	 */
	private int _largeIconBitmapScaleSize = 128;
	public void setLargeIconRes(int iconId, int iconSize) { _largeIconResId = iconId; _largeIconBitmapScaleSize = iconSize; }
	private JSONObject setLargeIconRes_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_largeIconResId);
						params.put(_largeIconBitmapScaleSize);
			
			json = new JSONObject();
			json.put("name", "setLargeIconRes");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}
	
	/**
	 * setLargeIcon of Android side,<br>
	 * @param assetsPath (should be relative to the 'assets' folder, otherwise will be ignored)
	 */
	public void setLargeIcon(String assetsPath, int iconSize) { _largeIconAssetsPath = assetsPath; _largeIconBitmapScaleSize = iconSize; }
	private JSONObject setLargeIcon_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_largeIconAssetsPath);
						params.put(_largeIconBitmapScaleSize);
			
			json = new JSONObject();
			json.put("name", "setLargeIcon");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}
	
	/**
	 * setLargeIcon from a file on the device,<br>
	 * @param sdcardPath (path of the image file, ignored if the file doesn't exist)
	 */
	public void setLargeIconSDcard(String sdcardPath, int iconSize) { _largeIconSDcardPath = sdcardPath; _largeIconBitmapScaleSize = iconSize; }
	private JSONObject setLargeIconSDcard_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_largeIconSDcardPath);
						params.put(_largeIconBitmapScaleSize);
			
			json = new JSONObject();
			json.put("name", "setLargeIconSDcard");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	/**
	 * True by default, so tapping the notification dismisses it unless this is turned off.
	 */
	private boolean _autoCancel = true;
	public void setAutoCancel(boolean cancel) { _autoCancel = cancel; }
	private JSONObject setAutoCancel_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_autoCancel);
			
			json = new JSONObject();
			json.put("name", "setAutoCancel");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	/**
	 * Passed to Color.parseColor in doYourTask, which accepts forms such as "#RRGGBB" or a color
	 * name and throws IllegalArgumentException on other text, which is not caught there; null
	 * skips setLights entirely.
	 */
	private String _lightsColor;
	/**
	 * On and off blink durations in milliseconds, as NotificationCompat.Builder.setLights takes
	 * them.
	 */
	private int _lightsOn;
	private int _lightsOff;
	public void setLights(String lightsColor, int lightsOn, int lightsOff){ _lightsColor = lightsColor; _lightsOn = lightsOn; _lightsOff = lightsOff; }
	private JSONObject setLights_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_lightsColor);
						params.put(_lightsOn);
						params.put(_lightsOff);
			
			json = new JSONObject();
			json.put("name", "setLights");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	private boolean _ongoing = false;
	public void setOngoing(boolean o)
	{
		_ongoing = o;
	}
	private JSONObject setOngoing_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_ongoing);
			
			json = new JSONObject();
			json.put("name", "setOngoing");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	private boolean _onlyAlertOnce = false;
	public void setOnlyAlertOnce(boolean o)
	{
		_onlyAlertOnce = o;
	}
	private JSONObject setOnlyAlertOnce_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_onlyAlertOnce);
			
			json = new JSONObject();
			json.put("name", "setOnlyAlertOnce");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	/**
	 * Kept when a replayed ticker record is null, since callMethodDynamically skips it, but
	 * getExtras overwrites it with whatever the extra holds, including null.
	 */
	private String _ticker = "notification ticker msg!";
	public void setTicker(String ticker) { _ticker = ticker; }
	private JSONObject setTicker_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_ticker);
			
			json = new JSONObject();
			json.put("name", "setTicker");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	private String _subText;
	public void setSubText(String s) { _subText = s; }
	private JSONObject setSubText_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_subText);
			
			json = new JSONObject();
			json.put("name", "setSubText");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	private String _soundPath;
	public void setSound(String o) { _soundPath = o; }
	private JSONObject setSound_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_soundPath);
			
			json = new JSONObject();
			json.put("name", "setSound");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	private boolean _haveVibration = true;
	public void toVibrate(boolean v)
	{
		_haveVibration = v;
	}
	private JSONObject toVibrate_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_haveVibration);
			
			json = new JSONObject();
			json.put("name", "toVibrate");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}
	
	/**
	 * JSON array text of objects with "target", "type" and, depending on those, "scheme", "url",
	 * "icon" and "label". Empty when no touch action is set.
	 */
	private String _touchActions = "[]";
	/**
	 * Stores the text without parsing it. Bad JSON surfaces later: touchAction_json then returns
	 * null, so the record is skipped on replay, and doYourTask adds no touch actions from the
	 * point of failure on.
	 */
	public void touchAction(String values)
	{
		_touchActions = values;
	}
	private JSONObject touchAction_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						// Nested as a parsed array rather than as a string; callMethodDynamically
						// converts it back with toString.
						params.put(new JSONArray(_touchActions));

			json = new JSONObject();
			json.put("name", "touchAction");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}
	
	/**
	 * One value serves as the notification id for notify and cancelNotifi and as the request code
	 * of every PendingIntent built here. Posting again with the same id replaces the notification
	 * already shown. Defaults to 0.
	 */
	private int _id;
	public void setID(int id) { _id = id; }
	private JSONObject setID_json()
	{
		JSONObject json = null;
		
		try
		{
			JSONArray 	params = new JSONArray();
						params.put(_id);
			
			json = new JSONObject();
			json.put("name", "setID");
			json.put("params", params);
		}
		catch (JSONException e)
		{
		}

		return json;
	}

	/**
	 * Output is {"type": simple class name, "time": schedule, "values": [records]}, each record
	 * shaped as in the *_json methods.
	 */
	@Override
	protected String taskDescription(Long schedule)
	{
		JSONObject json = null;
		
		try
		{
			// each entry records a setter call to be replayed by setAlarmProperties
			JSONArray 	params = new JSONArray();

						// Replay calls the setters in this order. The three large-icon records
						// carry the same scale size, so their order does not change it.
						params.put(toWakeUp_json());
						params.put(setID_json());
						params.put(setContentTitle_json());
						params.put(setContentText_json());
						params.put(setContentNumber_json());
						params.put(setContentInfo_json());
						params.put(setSmallIcon_json());
						params.put(setLargeIconRes_json());
						params.put(setLargeIcon_json());
						params.put(setLargeIconSDcard_json());
						params.put(setAutoCancel_json());
						params.put(setLights_json());
						params.put(setOngoing_json());
						params.put(setOnlyAlertOnce_json());
						params.put(setTicker_json());
						params.put(setSubText_json());
						params.put(setSound_json());
						params.put(toVibrate_json());
						params.put(touchAction_json());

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
		// Each record is handled on its own: a JSONException from a malformed record or its params
		// is swallowed and the loop moves to the next, so one bad record does not stop the rest.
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
		
		NotificationManager mNotificationManager;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(controller);

		// default content intent, replaced by touch actions if any
		PendingIntent pIntent = PendingIntent.getBroadcast(controller, _id, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		// Placeholder content intent, an empty broadcast under request code _id, so the
		// notification has one even when no touch action targets NOTIFICATION_SELF; a
		// NOTIFICATION_SELF action later replaces it.
		mBuilder.setContentIntent(pIntent);

		// set title
		mBuilder.setContentTitle(_contentTitle);

		// set Content
		mBuilder.setContentText(_contentText);

		// set label
		if (_contentNumber < 1) mBuilder.setContentInfo(_contentInfo);
		else mBuilder.setNumber(_contentNumber);
		
		// set Icon
		if (_smallIcon == 0)
		{
			// fall back to the application icon
			try {
				// Falls back to the icon declared for the application; if the package lookup
				// fails, a platform star drawable is used so the builder still has a small icon.
				mBuilder.setSmallIcon(controller.getApplicationContext().getPackageManager()
						.getPackageInfo(controller.getPackageName(), 0).applicationInfo.icon);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				mBuilder.setSmallIcon(android.R.drawable.star_big_on);
			}
		}
		else
			mBuilder.setSmallIcon(_smallIcon);

		/** set Large Icon */
		// First method is "_largeIconResId".

		// Second is "_largeIconAssetsPath". It assumes that
		// the file is in the assets folder, otherwise will
		// get an exception.
		if (_largeIconResId == 0)
		{
			// Third method is "_largeIconSDcardPath"
			if (AirCommand.DEBUGGING)
				Log.i(AirCommand.TAG, ">>> _largeIconSDcardPath = " + _largeIconSDcardPath);
			
			// With no resource id, a non-empty assets path is tried first, and the device path is
			// tried only when the assets path is null or empty.
			if (AirCommand.DEBUGGING)
				Log.i(AirCommand.TAG, ">>> _largeIconAssetsPath = " + _largeIconAssetsPath);
			
			// An IOException opening the asset leaves no large icon; it does not fall back to the
			// device path.
			if (_largeIconAssetsPath != null && !_largeIconAssetsPath.equals(""))
			{
				try (InputStream asset = controller.getAssets().open(_largeIconAssetsPath))
				{
					// The bitmap is stretched to size × size regardless of its aspect ratio, so a
					// 200×100 image at the default 128 becomes 128×128; filtering is on for
					// smoother scaling.
					mBuilder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(asset), _largeIconBitmapScaleSize, _largeIconBitmapScaleSize, true));
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			else if (_largeIconSDcardPath != null && !_largeIconSDcardPath.equals(""))
			{
				if (AirCommand.DEBUGGING)
					Log.i(AirCommand.TAG, "_largeIconSDcardPath = " + _largeIconSDcardPath);
				
				File icon = new File(_largeIconSDcardPath);
				
				if (AirCommand.DEBUGGING)
					Log.i(AirCommand.TAG, "icon = " + icon);
	
				if (AirCommand.DEBUGGING)
					Log.i(AirCommand.TAG, "icon.exists() = " + icon.exists());
	
				// A missing file leaves the notification without a large icon.
				if (icon.exists())
				{
					if (AirCommand.DEBUGGING)
						Log.i(AirCommand.TAG, "icon.getAbsolutePath() = " + icon.getAbsolutePath());
	
					mBuilder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(icon.getAbsolutePath()), _largeIconBitmapScaleSize, _largeIconBitmapScaleSize, true));
				}
			}
		}
		else
		{
			mBuilder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(controller.getResources(), _largeIconResId), _largeIconBitmapScaleSize, _largeIconBitmapScaleSize, true));
		}

		// set _autoCancel
		mBuilder.setAutoCancel(_autoCancel);

		// set create time
		mBuilder.setWhen(System.currentTimeMillis());

		// set lights
		if (_lightsColor != null)
			mBuilder.setLights(Color.parseColor(_lightsColor), _lightsOn, _lightsOff);

		// Set on going
		mBuilder.setOngoing(_ongoing);
		
		// With this on, sound and vibration play only when the notification is not already showing
		// under this id, not on later updates.
		mBuilder.setOnlyAlertOnce(_onlyAlertOnce);

		// Set notification priority
		mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		// Set ticker text
		mBuilder.setTicker(_ticker);

		// set sub text
		mBuilder.setSubText(_subText);

		// no chronometer in place of the time stamp
		mBuilder.setUsesChronometer(false);
		
		// Set alert sound
		if (_soundPath != null)
		{
			if (_soundPath.equals(""))
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			else
				mBuilder.setSound(Uri.fromFile(new File(_soundPath)));
		}

		// Set alert vibration
		if (_haveVibration)
		{
			// Off for 0 ms, then vibrate for 1000 ms, then pause for 1000 ms.
			long[] pattern = { 0, 1000, 1000 };
			mBuilder.setVibrate(pattern);
		}
		
		// Set all touch keys
		try
		{
			// The array is parsed fresh from the text. A JSONException at any point, such as an
			// entry lacking "url", stops the loop and keeps the actions already added. Unknown
			// target or type values are passed over.
			JSONArray touchKeys = new JSONArray(_touchActions);
			JSONObject key;
			int len = touchKeys.length();
			
			for (int i = 0; i < len; i++) 
			{
				key = touchKeys.getJSONObject(i);

				if (key.getInt("target") == NOTIFICATION_SELF)
				{
					if (key.getInt("type") == OPEN_APP)
					{
						// Later NOTIFICATION_SELF entries overwrite earlier ones, so the last one
						// sets the tap intent.
						mBuilder.setContentIntent(buildPendingIntent(OPEN_APP, controller, controller.getPackageName(), key.getString("scheme")));
					}
					else if (key.getInt("type") == OPEN_BROWSER)
					{
						mBuilder.setContentIntent(buildPendingIntent(OPEN_BROWSER, controller, key.getString("url")));
					}
				}
				else if (key.getInt("target") == NOTIFICATION_BTNS)
				{
					if (key.getInt("type") == OPEN_APP)
					{
						// "icon" is a drawable resource id and "label" the button text; buttons
						// are added in array order.
						mBuilder.addAction(key.getInt("icon"), key.getString("label"), buildPendingIntent(OPEN_APP, controller, controller.getPackageName(), key.getString("scheme")));
					}
					else if (key.getInt("type") == OPEN_BROWSER)
					{
						mBuilder.addAction(key.getInt("icon"), key.getString("label"), buildPendingIntent(OPEN_BROWSER, controller, key.getString("url")));
					}
				}
			}
		}
		catch (JSONException e1)
		{
			// nothing to do
		}

		// Gets an instance of the NotificationManager service
		mNotificationManager = (NotificationManager) controller.getSystemService(Context.NOTIFICATION_SERVICE);

		// Builds the notification and issues it.
		mNotificationManager.notify(_id, mBuilder.build());
	}
	
	@Override
	protected void setExtras(Intent intent)
	{
		// Keys must match those read in getExtras; the superclass's extras are added after these.
		intent.putExtra("_contentTitle", _contentTitle);
		intent.putExtra("_contentText", _contentText);
		intent.putExtra("_contentNumber", _contentNumber);
		intent.putExtra("_contentInfo", _contentInfo);
		intent.putExtra("_smallIcon", _smallIcon);
		intent.putExtra("_largeIconResId", _largeIconResId);
		intent.putExtra("_largeIconAssetsPath", _largeIconAssetsPath);
		intent.putExtra("_largeIconBitmapScaleSize", _largeIconBitmapScaleSize);
		intent.putExtra("_largeIconSDcardPath", _largeIconSDcardPath);
		intent.putExtra("_autoCancel", _autoCancel);
		intent.putExtra("_lightsColor", _lightsColor);
		intent.putExtra("_lightsOn", _lightsOn);
		intent.putExtra("_lightsOff", _lightsOff);
		intent.putExtra("_ongoing", _ongoing);
		intent.putExtra("_onlyAlertOnce", _onlyAlertOnce);
		intent.putExtra("_ticker", _ticker);
		intent.putExtra("_subText", _subText);
		intent.putExtra("_soundPath", _soundPath);
		intent.putExtra("_haveVibration", _haveVibration);
		intent.putExtra("_touchActions", _touchActions);
		intent.putExtra("_id", _id);
		
		super.setExtras(intent);
	}

	@Override
	protected void getExtras(Intent intent)
	{
		// Bundle getters give 0, false or null for an absent key rather than the field defaults,
		// so a missing "_largeIconBitmapScaleSize" gives 0 rather than 128 and a missing
		// "_autoCancel" gives false.
		this.setContentTitle(intent.getExtras().getString("_contentTitle"));
		this.setContentText(intent.getExtras().getString("_contentText"));
		this.setContentNumber(intent.getExtras().getInt("_contentNumber"));
		this.setContentInfo(intent.getExtras().getString("_contentInfo"));
		this.setSmallIcon(intent.getExtras().getInt("_smallIcon"));
		// The large-icon and lights fields are assigned directly because their setters write
		// several fields together.
		this._largeIconResId = intent.getExtras().getInt("_largeIconResId");
		this._largeIconAssetsPath = intent.getExtras().getString("_largeIconAssetsPath");
		this._largeIconBitmapScaleSize = intent.getExtras().getInt("_largeIconBitmapScaleSize");
		this._largeIconSDcardPath = intent.getExtras().getString("_largeIconSDcardPath");
		this.setAutoCancel(intent.getExtras().getBoolean("_autoCancel"));
		this._lightsColor = intent.getExtras().getString("_lightsColor");
		this._lightsOn = intent.getExtras().getInt("_lightsOn");
		this._lightsOff = intent.getExtras().getInt("_lightsOff");
		this.setOngoing(intent.getExtras().getBoolean("_ongoing"));
		this.setOnlyAlertOnce(intent.getExtras().getBoolean("_onlyAlertOnce"));
		this.setTicker(intent.getExtras().getString("_ticker"));
		this.setSubText(intent.getExtras().getString("_subText"));
		this.setSound(intent.getExtras().getString("_soundPath"));
		this.toVibrate(intent.getExtras().getBoolean("_haveVibration"));
		this.touchAction(intent.getExtras().getString("_touchActions"));
		this.setID(intent.getExtras().getInt("_id"));
		
		super.getExtras(intent);
	}
}
