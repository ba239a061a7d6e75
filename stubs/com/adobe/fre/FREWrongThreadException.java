// Stand-in for the AIR runtime's class of the same name, which can't be had outside AIR.
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
	public FREWrongThreadException() { }

	public FREWrongThreadException(String message) { super(message); }
}
