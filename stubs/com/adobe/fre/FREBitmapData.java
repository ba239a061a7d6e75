// Stand-in for the AIR runtime's class of the same name, which can't be had outside AIR.
// An ActionScript BitmapData: width*height pixels of 4 bytes each, whose buffer is only
// reachable between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject
{
	private final int _width;
	private final int _height;
	private final ByteBuffer _bits;
	private boolean _acquired = false;

	protected FREBitmapData(int width, int height)
	{
		super(null);
		_width = width;
		_height = height;
		_bits = ByteBuffer.allocate(width * height * 4);
	}

	/** Every pixel takes fillColor's four bytes. */
	public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor)
			throws FREASErrorException, FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException
	{
		FREBitmapData bitmap = new FREBitmapData(width, height);
		for (int i = 0; i < width * height; i++)
		{
			bitmap._bits.put(fillColor[0]).put(fillColor[1]).put(fillColor[2]).put(transparent ? fillColor[3] : (byte) 0xFF);
		}
		bitmap._bits.rewind();
		return bitmap;
	}

	public void acquire() throws FREInvalidObjectException, FREWrongThreadException
	{
		if (_acquired) throw new IllegalStateException("already acquired");
		_acquired = true;
	}

	public void release() throws FREInvalidObjectException, FREWrongThreadException
	{
		if (!_acquired) throw new IllegalStateException("not acquired");
		_acquired = false;
	}

	public int getWidth() throws FREInvalidObjectException, FREWrongThreadException
	{
		return _width;
	}

	public int getHeight() throws FREInvalidObjectException, FREWrongThreadException
	{
		return _height;
	}

	public ByteBuffer getBits() throws FREInvalidObjectException, FREWrongThreadException
	{
		if (!_acquired) throw new IllegalStateException("getBits outside acquire and release");
		_bits.rewind();
		return _bits;
	}
}
