// Stand-in for the AIR runtime's class of the same name, which can't be had outside AIR.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception
{
	public FREInvalidObjectException() { }

	public FREInvalidObjectException(String message) { super(message); }
}
