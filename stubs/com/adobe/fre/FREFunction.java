// Stand-in for the AIR runtime's interface of the same name, which can't be had outside AIR.
package com.adobe.fre;

/** A native function that ActionScript calls through its context. */
public interface FREFunction
{
	FREObject call(FREContext context, FREObject[] args);
}
