// Stand-in for the AIR runtime's class of the same name, which can't be had outside AIR.
package com.adobe.fre;

public class FREASErrorException extends Exception
{
	public FREASErrorException() { }

	public FREASErrorException(String message) { super(message); }
}
