/*
 * Drives both extensions through AirHost against one Robolectric Activity, then reads back what
 * Android and ActionScript received. Every alarm and notification is set before deliverDueAlarms
 * runs, and the cancel and unset calls happen before delivery too, so their effect shows in what
 * gets posted. Status events are read before the contexts are disposed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays AIR's part for both extensions, with Robolectric as Android: loads each extension, hands
 * its context an Activity and calls "command" as ActionScript would, then delivers the alarms that
 * came due and prints what happened. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample
{
	@Test
	public void run() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// One minute ahead, so each alarm lies in the future when set; all of them share this
		// time.
		long time = System.currentTimeMillis() + 60000;

		AirHost alarms = new AirHost(activity, new com.dravevel.alarmManager.MyExtension());
		// Starts with a comma because it is appended to the values array right after the
		// setContentText entry.
		String touch = ",{\"name\":\"touchAction\",\"params\":[[{\"target\":0,\"type\":1,\"url\":\"https://example.org\"}]]}";
		// The returned FREObject holds the new alarm's id, read with getAsInt.
		int notification = alarms.command("set", "{\"type\":\"Alarm_Notification\",\"time\":" + time + ",\"values\":["
				+ "{\"name\":\"setID\",\"params\":[1]},{\"name\":\"setContentTitle\",\"params\":[\"Alarm\"]},"
				+ "{\"name\":\"setContentText\",\"params\":[\"Wake up\"]}" + touch + "]}").getAsInt();
		int toast = alarms.command("set", "{\"type\":\"Alarm_ShowToast\",\"time\":" + time + ",\"values\":[{\"name\":\"setMessage\",\"params\":[\"Tea is ready\"]}]}").getAsInt();
		int dispatch = alarms.command("set", "{\"type\":\"Alarm_SimpleDispatch\",\"time\":" + time + ",\"values\":[{\"name\":\"setMessage\",\"params\":[\"level up\"]}]}").getAsInt();
		// Set only to be cancelled on the next line with the id it returned.
		int cancelled = alarms.command("set", "{\"type\":\"Alarm_ShowToast\",\"time\":" + time + ",\"values\":[{\"name\":\"setMessage\",\"params\":[\"never shown\"]}]}").getAsInt();
		alarms.command("cancel", cancelled);
		System.out.println("alarmManager: set ids " + notification + ", " + toast + ", " + dispatch + "; cancelled " + cancelled);

		AirHost notifi = new AirHost(activity, new com.ixranex.localNotifi.MyExtension());
		notifi.command("appActive", false);
		notifi.command("isTestVersion");
		System.out.println("localNotifi: isTestVersion dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// A format template where %d is the notification id and the two %s are payload and title;
		// for example, 2, "news", "News" yields notificationId 2 with payload "news".
		String json = "{\"notificationId\":%d,\"payload\":\"%s\",\"title\":\"%s\",\"msg\":\"Open me\",\"time\":" + time + ",\"sound\":\"default\",\"vibrate\":true,\"channelId\":\"\"}";
		int news = notifi.command("setNotification", String.format(json, 2, "news", "News")).getAsInt();
		int unset = notifi.command("setNotification", String.format(json, 3, "gone", "Gone")).getAsInt();
		notifi.command("unsetNotification", unset);
		System.out.println("localNotifi: set id " + news + "; unset " + unset);

		// Android's part: the alarms come due and each reaches a new instance of its receiver
		AirHost.deliverDueAlarms(activity);

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric's shadow lists the notifications posted through this manager, after
		// delivery.
		for (Notification n : shadowOf(manager).getAllNotifications())
		{
			System.out.println("notification posted: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// Only the text of the most recent toast is available here.
		System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());
		// getStatusEvents returns a copy of the {code, level} pairs in the order they were
		// dispatched.
		for (String[] event : alarms.context.getStatusEvents()) System.out.println("alarmManager event to ActionScript: " + event[0] + " " + event[1]);
		for (String[] event : notifi.context.getStatusEvents()) System.out.println("localNotifi event to ActionScript: " + event[0] + " " + event[1]);

		// Disposed last, once the events and notifications have been read.
		alarms.context.dispose();
		notifi.context.dispose();
	}
}
