/*
 * Exercises the localNotifi extension the same way. setNotification stores a row and registers an
 * alarm whose request code is the task id, AirHost.deliverDueAlarms fires the alarms, and the
 * shadow NotificationManager, AlarmManager, dialog and log show the outcome. The static
 * AirCommand.APP_ACTIVE decides whether a fired alarm posts a notification or sends ActionScript
 * an onInvoke event, so @Before resets it for every test. A second DB handle on localNotifi.db
 * lets tests check rows directly.
 */
package com.ixranex.localNotifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.ixranex.localNotifi.db.DB;

import java.util.List;

import example.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The localNotifi extension as AIR calls it and as Android delivers its alarms. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotifiExtensionTest
{
	/**
	 * Fixed trigger time in milliseconds; deliverDueAlarms ignores it and delivers every scheduled
	 * alarm.
	 */
	private static final long TIME = 4102444800000L;

	private AirHost host;
	private Activity activity;
	private ShadowAlarmManager alarms;
	private DB db;

	@Before
	public void loadExtension() throws Exception
	{
		host = new AirHost(Robolectric.buildActivity(Activity.class).setup().get(), new MyExtension());
		activity = host.activity;
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// The default constructor opens localNotifi.db, the same file the extension uses.
		db = new DB(activity);
		db.open();
		// as before the first appActive command
		AirCommand.APP_ACTIVE = null;
	}

	@After
	public void closeDB()
	{
		host.context.dispose();
		db.close();
	}

	private int setNotification(int notificationId, String title, String sound, String channelId) throws Exception
	{
		// For example, (5, "First", "default", "news") sends notificationId 5, payload "p5", title
		// "First", msg "Message", vibrate true and channelId "news". The returned value is the
		// task id.
		String json = "{\"notificationId\":" + notificationId + ",\"payload\":\"p" + notificationId + "\",\"title\":\"" + title
				+ "\",\"msg\":\"Message\",\"time\":" + TIME + ",\"sound\":\"" + sound + "\",\"vibrate\":true,\"channelId\":\"" + channelId + "\"}";
		return host.command("setNotification", json).getAsInt();
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void isTestVersionShowsTheDemoDialogWhileTheExtensionIsNotRegistered() throws Exception
	{
		host.command("isTestVersion");

		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("DEMO ANE!", dialog.getTitle().toString());
		assertEquals("The library 'localNotifi' is not registered!", dialog.getMessage().toString());
		// The dialog can't be dismissed with back.
		assertFalse(dialog.isCancelable());
	}

	@Test
	public void setNotificationStoresAndRegistersItAndReplacesOneWithTheSameNotificationId() throws Exception
	{
		int first = setNotification(5, "First", "default", "news");
		int other = setNotification(6, "Other", "default", "news");
		// The same notificationId 5 deletes the first row and its alarm and stores a new row under
		// a new id.
		int second = setNotification(5, "Second", "default", "news");

		assertTrue(first > 0 && second != first);
		assertNull(db.getTaskByID(first));
		assertEquals(String.valueOf(TIME), db.getTaskByID(second).getTime());
		// Two rows and two alarms remain: one for notification 5 and one for 6.
		assertEquals(2, db.getAllTasks().size());
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			assertEquals(TIME, alarm.triggerAtTime);
			assertTrue(shadowOf(alarm.operation).getRequestCode() == second || shadowOf(alarm.operation).getRequestCode() == other);
		}
	}

	@Test
	public void unsetNotificationAndUnsetAllCancelAndDeleteRows() throws Exception
	{
		int first = setNotification(1, "One", "default", "news");
		int second = setNotification(2, "Two", "default", "news");
		setNotification(3, "Three", "default", "news");

		// unsetNotification takes the task id, not the notification id.
		host.command("unsetNotification", first);
		assertNull(db.getTaskByID(first));
		assertEquals(2, alarms.getScheduledAlarms().size());

		host.command("unsetAll");
		assertNull(db.getTaskByID(second));
		assertTrue(db.getAllTasks().isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void firedAlarmPostsItsNotificationWhileTheAppIsNotActive() throws Exception
	{
		int id = setNotification(4, "Hello", "default", "news");
		AirHost.deliverDueAlarms(activity);

		assertNull(db.getTaskByID(id));
		Notification n = shadowOf(notifications()).getNotification(4);
		assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("news", n.getChannelId());
		assertEquals(android.R.drawable.sym_def_app_icon, n.icon);
		Uri tap = shadowOf(n.contentIntent).getSavedIntent().getData();
		assertEquals(activity.getPackageName(), tap.getScheme());
		// The tap data's authority holds the id and payload, followed by "|||" and false; the
		// onInvoke event in the next test carries true there instead.
		assertEquals("{\"notificationId\":4,\"payload\":\"p4\"}|||false", tap.getAuthority());
		// While the app is not active, nothing is sent to ActionScript.
		assertTrue(host.context.getStatusEvents().isEmpty());
	}

	@Test
	public void appActiveMakesAFiredAlarmSendOnInvokeInsteadOfPosting() throws Exception
	{
		host.command("appActive", true);
		setNotification(8, "Hello", "default", "news");
		AirHost.deliverDueAlarms(activity);

		// Once appActive is true, nothing is posted; the event carries the same id and payload.
		assertEquals(0, shadowOf(notifications()).size());
		List<String[]> events = host.context.getStatusEvents();
		assertEquals(1, events.size());
		assertArrayEquals(new String[] { MyExtension.ON_INVOKE, "{\"notificationId\":8,\"payload\":\"p8\"}|||true" }, events.get(0));
	}

	/** From Android 8 on, the channel's sound and vibration replace the notification's own. */
	@Test
	public void everySoundChoicePostsAndAnEmptyChannelIdFallsBackToDefault() throws Exception
	{
		// Empty sound and empty channel id: the notification goes to the "default" channel.
		setNotification(11, "Silent", "", "");
		setNotification(12, "File", "/sdcard/ring.mp3", "news");
		// A file path and a raw resource name as the sound; both still post, which the titles
		// confirm.
		setNotification(13, "Raw", "chime", "news");
		AirHost.deliverDueAlarms(activity);

		assertEquals("default", shadowOf(notifications()).getNotification(11).getChannelId());
		assertEquals("File", shadowOf(notifications()).getNotification(12).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Raw", shadowOf(notifications()).getNotification(13).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void dismissNotificationAndDismissAll() throws Exception
	{
		setNotification(21, "A", "default", "news");
		setNotification(22, "B", "default", "news");
		setNotification(23, "C", "default", "news");
		AirHost.deliverDueAlarms(activity);
		assertEquals(3, shadowOf(notifications()).size());

		// dismissNotification takes the notification id 22, not the task id.
		host.command("dismissNotification", 22);
		assertNull(shadowOf(notifications()).getNotification(22));
		assertEquals(2, shadowOf(notifications()).size());

		host.command("dismissAll");
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void createNotificationChannelCreatesItAndMalformedJsonIsOnlyTraced() throws Exception
	{
		host.command("createNotificationChannel", "{\"id\":\"news\",\"name\":\"News\",\"importance\":4,\"rawSound\":\"chime\",\"lightColor\":\"#00FF00\","
				+ "\"groupId\":\"\",\"lockscreenVisibility\":1,\"desc\":\"Daily news\",\"isLightsEnabled\":true,"
				+ "\"isVibrationEnabled\":true,\"bypassDnd\":true,\"showBadge\":false,\"vibrationPattern\":[0,200,100]}");

		// importance 4 becomes IMPORTANCE_HIGH, rawSound "chime" becomes an android.resource URI
		// under raw, "#00FF00" becomes Color.GREEN, and an empty groupId leaves no group.
		NotificationChannel channel = notifications().getNotificationChannel("news");
		assertEquals("News", channel.getName().toString());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/raw/chime"), channel.getSound());
		assertEquals(Color.GREEN, channel.getLightColor());
		assertNull(channel.getGroup());
		assertEquals(1, channel.getLockscreenVisibility());
		assertEquals("Daily news", channel.getDescription());
		assertTrue(channel.shouldShowLights());
		assertTrue(channel.shouldVibrate());
		assertTrue(channel.canBypassDnd());
		assertFalse(channel.canShowBadge());
		assertArrayEquals(new long[] { 0, 200, 100 }, channel.getVibrationPattern());

		// Clearing the log first means the count below sees only the malformed call.
		ShadowLog.clear();
		host.command("createNotificationChannel", "{\"id\":\"broken\"");
		assertNull(notifications().getNotificationChannel("broken"));
		// Broken JSON creates no channel and writes exactly one log under the ANE_NAME tag.
		assertEquals(1, ShadowLog.getLogsForTag(MyExtension.ANE_NAME).size());
	}

	@Test
	public void bootReregistersEveryStoredNotificationAndKeepsItsRow() throws Exception
	{
		int first = setNotification(31, "A", "default", "news");
		int second = setNotification(32, "B", "default", "news");

		// a reboot clears every registered alarm
		ShadowAlarmManager.reset();
		activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling delivers the boot broadcast to its receiver.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(first, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
		// Boot keeps each row under its id, unlike a fired alarm, which deletes its row.
		assertEquals(first, db.getTaskByNotificationId(31).getId());
		assertEquals(second, db.getTaskByNotificationId(32).getId());

		// with the rows still there, unsetAll still reaches the rescheduled alarms
		host.command("unsetAll");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertNull(db.getTaskByID(second));
	}
}
