package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * AIR's part, for the example and the tests: loads an extension, hands its context the Activity
 * and calls "command" as ActionScript would. Android's part: delivers the alarms that came due.
 */
public class AirHost
{
	public final Activity activity;
	public final FREContext context;

	public AirHost(Activity activity, FREExtension extension)
	{
		this.activity = activity;
		extension.initialize();
		context = extension.createContext(null);
		context.setActivity(activity);
	}

	/** Each argument goes to ActionScript as a String, int or Boolean. */
	public FREObject command(Object... args) throws Exception
	{
		FREObject[] as3 = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] instanceof Integer) as3[i] = FREObject.newObject((Integer) args[i]);
			else if (args[i] instanceof Boolean) as3[i] = FREObject.newObject((Boolean) args[i]);
			else as3[i] = FREObject.newObject((String) args[i]);
		}
		return context.getFunctions().get("command").call(context, as3);
	}

	/**
	 * Every alarm that came due is delivered, once, to a new instance of the receiver that its
	 * intent names, as Android does.
	 */
	public static void deliverDueAlarms(Context context) throws Exception
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
		{
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			alarmManager.cancel(alarm.operation);
			((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(context.getApplicationContext(), intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
