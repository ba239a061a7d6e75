package com.dravevel.alarmManager;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Started by a fired alarm whose toWakeUp is set while the screen is off: its window turns the
 * screen on, above the lock screen, and the activity finishes once that window is attached.
 */
public class WakeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		finish();
	}
}
