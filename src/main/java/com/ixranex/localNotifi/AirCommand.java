/*
 * Receives every ActionScript call for this extension through one FREFunction entry point. It
 * reads the command name from the first argument and routes it to a Manager, which is created on
 * the first call together with the cached Activity. Only setNotification returns a value to
 * ActionScript, the task id from Manager.set; every other command returns null. The appActive
 * command writes the static APP_ACTIVE flag, which Alarm.doYourTask reads to choose between
 * posting a notification and dispatching an event. dispose closes the Manager's database.
 */
package com.ixranex.localNotifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.alarmManager.Conversions;

import org.json.JSONException;

public class AirCommand implements FREFunction
{

    private Activity _activity;
    private Manager _manager;
    /**
     * Static so that Alarm receivers can read it. It stays null until the first appActive command,
     * and Alarm treats null as not active.
     */
    public static Boolean APP_ACTIVE;

    /**
     * isDialogCalled becomes true once the dialog is shown, and isDialogClicked once OK is
     * pressed.
     */
    private boolean isDialogCalled = false;
    private boolean isDialogClicked = false;

    /**
     * Each constant name must match the command string sent from ActionScript exactly, because
     * call resolves it with valueOf.
     */
    private enum commands
    {
        isTestVersion,
        appActive,
        setNotification, unsetNotification, unsetAll,
        dismissNotification, dismissAll, createNotificationChannel
    }

    public AirCommand()
    {

    }

    private void showTestVersionDialog()
    {
        /*
         * if any DEMO ANE is registered, do nothing
         */
        if (com.ixranex.dependency.overrideAir.MyExtension.hasAnyDemoAne()) return;

        /*
         * if you are using the FULL ANE, then do nothing
         */
        if (com.ixranex.dependency.overrideAir.MyExtension.isAneRegistered(MyExtension.ANE_NAME)) return;

        // Built on the cached Activity, so the dialog relies on call having set _activity first.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_activity);

        alertDialogBuilder.setTitle("DEMO ANE!");

        alertDialogBuilder.setMessage("The library '" + MyExtension.ANE_NAME + "' is not registered!");

        // Not cancelable, so the dialog closes only through the OK button.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, int id)
            {
                dialog.dismiss();
                isDialogClicked = true;
            }
        });

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        isDialogCalled = true;
    }

    private void toTrace(String msg)
    {
        com.ixranex.dependency.overrideAir.MyExtension.toTrace(MyExtension.ANE_NAME, this.getClass().getSimpleName(), msg);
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
        // args[0] is always the command name; what the remaining args hold depends on the command.
        String command = Conversions.AS3toJavaString(args[0]);

        // The Activity and Manager are made once, on the first call, and later calls reuse them,
        // so the Manager's DB stays open until dispose.
        if (_activity == null) _activity = context.getActivity();
        if (_manager == null) _manager = new Manager(_activity);

        // valueOf throws IllegalArgumentException for a string that matches no constant, and
        // nothing here catches it.
        switch (commands.valueOf(command))
        {
            /*
             * shows a warning dialog if this ANE is not registered
             */
            case isTestVersion:
                showTestVersionDialog();
                break;

            case appActive:
                APP_ACTIVE = Conversions.AS3toJavaBoolean(args[1]);
                break;

            case setNotification:
                // Manager.set creates a new task row for this JSON and returns its id, converted
                // back for ActionScript.
                return Conversions.JavatoAS3Integer(_manager.set(Conversions.AS3toJavaString(args[1])));

            case unsetNotification:
                // Alarm.cancelAlarm uses this integer as the task id, which is the value
                // setNotification returned, not the notificationId inside the task JSON.
                _manager.unset(Conversions.AS3toJavaInteger(args[1]));
                break;

            case unsetAll:
                _manager.unsetAll();
                break;

            case dismissNotification:
                _manager.dismiss(Conversions.AS3toJavaInteger(args[1]));
                break;

            case dismissAll:
                _manager.dismissAll();
                break;

            case createNotificationChannel:
                try
                {
                    // A malformed channel description raises JSONException, which is traced here
                    // instead of reaching ActionScript.
                    _manager.createNotificationChannel(Conversions.AS3toJavaString(args[1]));
                } catch (JSONException e)
                {
                    toTrace(e.getMessage());
                }
                break;
        }

        return null;
    }
}
