// Stand-in for the vendor's shared AIR helper library, which can't be had here. It writes traces
// to the log and is the licence check: it always refuses (no demo extension and no registered
// extension), so the extension stays in its demo mode.
package com.ixranex.dependency.overrideAir;

import android.util.Log;

public class MyExtension
{
	public static void toTrace(String aneName, String className, String msg)
	{
		Log.i(aneName, className + ": " + msg);
	}

	public static boolean hasAnyDemoAne()
	{
		return false;
	}

	public static boolean isAneRegistered(String aneName)
	{
		return false;
	}
}
