// Stand-in for the AIR runtime's class of the same name, which can't be had outside AIR.
// It holds an ActionScript value as a Java object: String, Integer, Double or Boolean.
package com.adobe.fre;

public class FREObject
{
	private final Object _value;

	protected FREObject(Object value)
	{
		_value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	private <T> T valueAs(Class<T> type) throws FRETypeMismatchException
	{
		if (!type.isInstance(_value)) throw new FRETypeMismatchException("not a " + type.getSimpleName() + ": " + _value);
		return type.cast(_value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return valueAs(String.class);
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return valueAs(Integer.class);
	}

	/** An ActionScript int is a Number too. */
	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return valueAs(Number.class).doubleValue();
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return valueAs(Boolean.class);
	}
}
