package com.ixranex.localNotifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixranex.localNotifi.db.DB;
import com.ixranex.localNotifi.db.Task;

import java.util.List;

import org.json.JSONException;

/**
 * When the device is being shutdown or restarted by any reason, all the
 * pendingIntents will be destroyed by android system. This means, when device
 * reboots, if a notification had been alread registered, it will be destroyed
 * leaving your user lost in stop watching the time. So, we need to recover all
 * running pendingIntents. And this class will do this very job for us.
 *
 */
public class RebootRescheduleNotifications extends BroadcastReceiver {

    private DB _db;

    private void initDB(Context context) {
        _db = new DB(context);
        _db.open();
        List<Task> tasks = _db.getAllTasks();

        int len = tasks.size();
        for (int i = 0; i < len; i++) {
            // A JSONException from one task is swallowed, so the remaining tasks are still
            // rescheduled.
            try {
                toAnalyzeTask(tasks.get(i), context);
            } catch (JSONException e) {
            }
        }

        // Closed only after every task is processed, because each Alarm shares this DB.
        _db.close();
    }

    private void toAnalyzeTask(Task task, Context context) throws JSONException {
        Alarm newAlarm = new Alarm();
        newAlarm.setDB(_db);
        // Passes the stored task id, so no new row is created and the request code stays the same
        // as before.
        newAlarm.setAlarm(context, task.getId(), task.getTask());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only BOOT_COMPLETED triggers rescheduling. Any other action is ignored.
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            // Set the alarm here.
            initDB(context);
        }
    }
}
