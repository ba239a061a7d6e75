// Stand-in for the AIR runtime's class of the same name, which can't be had outside AIR.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception
{
	public FRETypeMismatchException() { }

	public FRETypeMismatchException(String message) { super(message); }
}
