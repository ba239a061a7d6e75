/*
 * Drives the alarmManager extension end to end under Robolectric. Each test builds an AirHost
 * around a started Activity, sends "command" calls carrying the JSON that set expects, and then
 * inspects the shadow AlarmManager, NotificationManager, toasts, wake locks and a second DB handle
 * on the extension's database file. AirHost.deliverDueAlarms stands in for Android firing the
 * alarms, so a test sets its alarms first and delivers them after. The last two tests check
 * Conversions on its own.
 */
package com.dravevel.alarmManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.dravevel.alarmManager.db.DB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import example.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The alarmManager extension as AIR calls it and as Android delivers its alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmManagerExtensionTest
{
	/**
	 * One trigger time, in milliseconds, shared by every alarm set here. deliverDueAlarms delivers
	 * each scheduled alarm without comparing times, so the alarms fire in the tests whatever this
	 * value is.
	 */
	private static final long TIME = 4102444800000L;

	private AirHost host;
	private Activity activity;
	private ShadowAlarmManager alarms;
	/**
	 * A second handle on alarmManager.db, the same file the extension writes, so tests can read
	 * its rows and plant their own.
	 */
	private DB db;

	@Before
	public void loadExtension()
	{
		// setup() runs the Activity through its start-up. AirHost then creates the context and
		// hands it this Activity, which AirCommand takes on its first call.
		host = new AirHost(Robolectric.buildActivity(Activity.class).setup().get(), new MyExtension());
		activity = host.activity;
		// The shadow only records alarms, so tests can read their trigger time, type and
		// PendingIntent.
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		db = new DB(activity);
		db.open();
	}

	@After
	public void closeDB()
	{
		// Disposing the context reaches AirCommand.dispose, which closes the Manager's database;
		// the test's own handle is closed separately.
		host.context.dispose();
		db.close();
	}

	/** {"name": name, "params": params} as ActionScript sends a setter call */
	private static String setter(String name, Object... params)
	{
		// For example, setter("setLights", "#FF0000", 500, 300) gives
		// {"name":"setLights","params":["#FF0000",500,300]}.
		return "{\"name\":\"" + name + "\",\"params\":" + new org.json.JSONArray(Arrays.asList(params)) + "}";
	}

	private int set(String type, String... values) throws Exception
	{
		// With no values, set("Alarm_ShowToast") sends "values":[]. getAsInt reads the task id
		// that call returns for set.
		String json = "{\"type\":\"" + type + "\",\"time\":" + TIME + ",\"values\":[" + String.join(",", values) + "]}";
		return host.command("set", json).getAsInt();
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void setStoresAndRegistersTheAlarmAndAnUnknownTypeOrBadJsonRegistersNone() throws Exception
	{
		int id = set("Alarm_ShowToast", setter("setMessage", "tea"));

		assertTrue(id > 0);
		assertEquals("Alarm_ShowToast", new JSONObject(db.getTaskByID(id).getTask()).getString("type"));
		assertEquals(String.valueOf(TIME), db.getTaskByID(id).getTime());
		// getNextScheduledAlarm also takes the alarm off the shadow's list, which is why it is
		// empty at the check below.
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(TIME, alarm.triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The PendingIntent's request code is the task id, the same id that cancel takes.
		assertEquals(id, shadowOf(alarm.operation).getRequestCode());

		assertEquals(-1, set("Alarm_Unknown"));
		// This JSON parses but lacks time and values. The resulting JSONException is logged and
		// call returns null, so this goes through host.command, since set's getAsInt would fail on
		// null.
		assertNull(host.command("set", "{\"type\":\"Alarm_ShowToast\"}"));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// Only the first call stored a row.
		assertEquals(1, db.getAllTasks().size());
	}

	@Test
	public void cancelRemovesTheAlarmAndItsRow() throws Exception
	{
		int kept = set("Alarm_ShowToast", setter("setMessage", "kept"));
		int id = set("Alarm_SimpleDispatch", setter("setMessage", "gone"));

		host.command("cancel", id);

		assertNull(db.getTaskByID(id));
		assertNotNull(db.getTaskByID(kept));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Only the kept alarm remains, identified by its task id as the request code.
		assertEquals(kept, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());
	}

	private String notificationValues(String lights, String sound) throws Exception
	{
		// setID 7 is the notification id looked up after firing and passed to cancelNotifi. In
		// touchAction, the target 0 entry becomes the content tap opening the URL, and the target
		// 1 entry becomes an action button whose data is the package name with "://inbox".
		return String.join(",", setter("setID", 7), setter("setContentTitle", "Title"), setter("setContentText", "Text"),
				setter("setContentNumber", 3), setter("setSubText", "Sub"), setter("setTicker", "Tick"),
				setter("setAutoCancel", false), setter("setOngoing", true), setter("setOnlyAlertOnce", true),
				setter("setLights", lights, 500, 300), setter("setSound", sound), setter("toVibrate", true),
				setter("setLargeIconRes", android.R.drawable.star_big_on, 32),
				setter("touchAction", new org.json.JSONArray("[{\"target\":0,\"type\":1,\"url\":\"https://example.org/news\"},"
						+ "{\"target\":1,\"type\":0,\"icon\":" + android.R.drawable.star_on + ",\"label\":\"Open\",\"scheme\":\"inbox\"}]")));
	}

	@Test
	public void firedNotificationAlarmPostsItsNotificationAndDeletesItsRow() throws Exception
	{
		// An empty sound string yields the default notification sound, and "#FF0000" yields
		// Color.RED, as the asserts below check.
		int id = set("Alarm_Notification", notificationValues("#FF0000", ""));
		// Each alarm is cancelled and handed to a new instance of its receiver, then the main
		// looper runs the posted work.
		AirHost.deliverDueAlarms(activity);

		Notification n = shadowOf(notifications()).getNotification(7);
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Sub", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		assertEquals("Tick", n.tickerText.toString());
		assertEquals(3, n.number);
		assertEquals(android.R.drawable.sym_def_app_icon, n.icon);
		// The second setLargeIconRes parameter, 32, sets the icon bitmap's width.
		assertEquals(32, n.getLargeIcon().getBitmap().getWidth());
		assertEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
		assertEquals(Color.RED, n.ledARGB);
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
		assertArrayEquals(new long[] { 0, 1000, 1000 }, n.vibrate);
		assertEquals("https://example.org/news", shadowOf(n.contentIntent).getSavedIntent().getDataString());
		assertEquals("Open", n.actions[0].title.toString());
		assertEquals(activity.getPackageName() + "://inbox", shadowOf(n.actions[0].actionIntent).getSavedIntent().getDataString());
		// A fired alarm deletes its own row.
		assertNull(db.getTaskByID(id));
	}

	@Test
	public void firedToastAlarmShowsItsMessageLong() throws Exception
	{
		set("Alarm_ShowToast", setter("setMessage", "Time for tea"));
		AirHost.deliverDueAlarms(activity);

		assertEquals("Time for tea", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertTrue(db.getAllTasks().isEmpty());
	}

	@Test
	public void firedDispatchAlarmSendsActionScriptItsEvent() throws Exception
	{
		set("Alarm_SimpleDispatch", setter("setMessage", "level up"));
		AirHost.deliverDueAlarms(activity);

		List<String[]> events = host.context.getStatusEvents();
		assertEquals(1, events.size());
		assertArrayEquals(new String[] { "Alarm_SimpleDispatch", "level up" }, events.get(0));
	}

	@Test
	public void toWakeUpHoldsAWakeLockAndStartsWakeActivityOnlyWithTheScreenOff() throws Exception
	{
		PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		set("Alarm_ShowToast", setter("setMessage", "screen on"), setter("toWakeUp", true));
		AirHost.deliverDueAlarms(activity);
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// With the screen on, only the wake lock is taken and no activity starts.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

		ShadowPowerManager.clearWakeLocks();
		// ShadowPowerManager.clearWakeLocks runs before each case, so getLatestWakeLock sees only
		// the lock taken by that case's alarm.
		shadowOf(power).setIsScreenOn(false);
		set("Alarm_SimpleDispatch", setter("setMessage", "screen off"), setter("toWakeUp", true));
		AirHost.deliverDueAlarms(activity);
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(WakeActivity.class.getName(), started.getComponent().getClassName());
		// The receiver starts the activity from a non-Activity context, which Android requires
		// FLAG_ACTIVITY_NEW_TASK for.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// visible() attaches the window, which is when WakeActivity calls finish.
		WakeActivity wake = Robolectric.buildActivity(WakeActivity.class, started).setup().visible().get();
		assertTrue((wake.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
		assertTrue(wake.isFinishing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		ShadowPowerManager.clearWakeLocks();
		set("Alarm_Notification", setter("setID", 1), setter("touchAction", new org.json.JSONArray()));
		AirHost.deliverDueAlarms(activity);
		// Without toWakeUp, no wake lock is taken at all.
		assertNull(ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void bootReregistersStoredAlarmsUnderTheirIdsAndDeletesUnknownTypes() throws Exception
	{
		// the properties left unset, the messages among them, are stored as null; touchAction as []
		int notification = set("Alarm_Notification", setter("setID", 9), setter("setContentTitle", "After boot"));
		int toast = set("Alarm_ShowToast", setter("setMessage", "tea"));
		int silentToast = set("Alarm_ShowToast");
		int silentDispatch = set("Alarm_SimpleDispatch");
		// A planted row of an unknown type; the two-argument createTask stores notification id 0.
		long unknown = db.createTask("{\"type\":\"Alarm_Gone\",\"time\":1,\"values\":[]}", "1").getId();

		// a reboot clears every registered alarm
		ShadowAlarmManager.reset();
		activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to the receivers that take it.
		shadowOf(Looper.getMainLooper()).idle();

		List<Integer> requestCodes = new ArrayList<Integer>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) requestCodes.add(shadowOf(alarm.operation).getRequestCode());
		// Ids come from an AUTOINCREMENT key, so sorted request codes match the creation order.
		requestCodes.sort(null);
		assertEquals(Arrays.asList(notification, toast, silentToast, silentDispatch), requestCodes);
		assertNull(db.getTaskByID(unknown));
		// Only the unknown row was deleted; the four known ones stay after being registered again.
		assertEquals(4, db.getAllTasks().size());

		// Robolectric's toast can't take a null message, which a device shows as an empty toast
		host.command("cancel", silentToast);
		AirHost.deliverDueAlarms(activity);
		Notification n = shadowOf(notifications()).getNotification(9);
		assertEquals("After boot", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// No setSound was sent, so the notification carries no sound.
		assertNull(n.sound);
		assertEquals("tea", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelNotifiDismissesTheShownNotification() throws Exception
	{
		set("Alarm_Notification", notificationValues(null, null));
		AirHost.deliverDueAlarms(activity);
		assertEquals(1, shadowOf(notifications()).size());

		// The argument is the notification id from setID, not the task id.
		host.command("cancelNotifi", 7);

		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void conversionsCarryValuesBothWaysAndGiveNullOrFalseForAnotherType() throws Exception
	{
		assertEquals("text", Conversions.AS3toJavaString(Conversions.JavatoAS3String("text")));
		assertEquals(Integer.valueOf(42), Conversions.AS3toJavaInteger(Conversions.JavatoAS3Integer(42)));
		assertTrue(Conversions.AS3toJavaBoolean(Conversions.JavatoAS3Boolean(true)));
		assertEquals(2.5, Conversions.AS3toJavaDouble(Conversions.JavatoAS3Double(2.5)), 0);

		FREArray strings = Conversions.JavatoAS3Array_type_String(new ArrayList<String>(Arrays.asList("a", "b")));
		assertEquals(Arrays.asList("a", "b"), Conversions.AS3toJavaArray_type_String(strings));
		FREArray mixed = FREArray.newArray(2);
		mixed.setObjectAt(0, FREObject.newObject(5));
		mixed.setObjectAt(1, FREObject.newObject("five"));
		// An element of another type becomes null rather than failing the whole array.
		assertEquals(Arrays.asList(5, null), Conversions.AS3toJavaArray_type_Integer(mixed));

		FREObject text = FREObject.newObject("text");
		assertNull(Conversions.AS3toJavaInteger(text));
		assertNull(Conversions.AS3toJavaDouble(text));
		// A non-boolean reads as false, not null.
		assertFalse(Conversions.AS3toJavaBoolean(text));
		assertNull(Conversions.AS3toJavaString(FREObject.newObject(1)));
	}

	@Test
	public void conversionsCarryBitmapsBothWays() throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		bitmap.setPixel(2, 1, Color.GREEN);

		FREBitmapData as3 = Conversions.javaToAs3Bitmap(bitmap);
		// The bitmap's size and bits are read between acquire and release.
		as3.acquire();
		assertEquals(3, as3.getWidth());
		assertEquals(2, as3.getHeight());
		// 3 × 2 pixels at 4 bytes each gives 24 bytes.
		assertEquals(24, as3.getBits().remaining());
		as3.release();

		// Converted back after release; the single green pixel at (2, 1) shows that pixel
		// positions survive both ways.
		Bitmap back = Conversions.AS3toJavaBitmap(as3);
		assertEquals(3, back.getWidth());
		assertEquals(Color.BLUE, back.getPixel(0, 0));
		assertEquals(Color.GREEN, back.getPixel(2, 1));
	}
}
