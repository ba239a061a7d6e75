/*
 * Converts values between ActionScript objects wrapped as FREObject and Java types, in both
 * directions: arrays of ints or strings, bitmaps, booleans, doubles, ints and strings. All methods
 * are static and share no state. Most converters catch the FRE exceptions and return a fallback
 * value (null, false, or a partly filled array or list) instead of throwing, so callers must check
 * the result. The wrong-thread handlers mean a failed call made on a thread that is not the FRE
 * caller's thread yields that fallback.
 */
package com.dravevel.alarmManager;

import android.graphics.Bitmap;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Conversions
{	
	/** ***************************
	 *  AS3 to JAVA
	 * *************************** */
	
	public static ArrayList<Integer> AS3toJavaArray_type_Integer(FREObject obj)
	{
		// The cast is outside the try, so an argument that is not an array throws
		// ClassCastException to the caller.
		FREArray as3Array = (FREArray) obj;
		ArrayList<Integer> myArray = new ArrayList<Integer>();
		
		try
		{
			// An element that is not an int is added as null, because AS3toJavaInteger catches the
			// mismatch; an FRE failure while reading stops the loop and returns the elements
			// converted so far.
			for (int i = 0; i < as3Array.getLength(); i++)
			{
				myArray.add(AS3toJavaInteger(as3Array.getObjectAt(i)));
			}
		}
		catch (FREInvalidObjectException e) { }
		catch (FREWrongThreadException e) { }

		return myArray;
	}
	
	public static ArrayList<String> AS3toJavaArray_type_String(FREObject obj)
	{
		FREArray as3Array = (FREArray) obj;
		ArrayList<String> myArray = new ArrayList<String>();
		
		try
		{
			// Works like the integer version: a non-string element becomes null, and a read
			// failure returns the partial list.
			for (int i = 0; i < as3Array.getLength(); i++)
			{
				myArray.add(AS3toJavaString(as3Array.getObjectAt(i)));
			}
		}
		catch (FREInvalidObjectException e) { }
		catch (FREWrongThreadException e) { }
		
		return myArray;
	}

	public static Bitmap AS3toJavaBitmap(FREObject obj)
	{
		// Stays null if the cast or any FRE call fails, so the caller receives null.
		Bitmap bitmap = null;
		
		try
		{
			FREBitmapData rawData = (FREBitmapData) obj;
			// The bitmap data must be acquired before its width, height or pixels can be read, and
			// released afterwards.
			rawData.acquire();
			
			int w = rawData.getWidth();
			int h = rawData.getHeight();
			
			rawData.release();
			rawData.acquire();

			ByteBuffer bb = rawData.getBits();
			// ARGB_8888 stores 4 bytes per pixel, so the buffer must hold w*h*4 bytes; for
			// example, a 10x2 bitmap needs 80 bytes.
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(bb);

			rawData.release();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		} catch (Exception e) { }
		
		return bitmap;
	}

	public static Boolean AS3toJavaBoolean(FREObject obj)
	{
		// Defaults to false, so a failed read cannot be told apart from a real false value.
		Boolean val = false;
		
		try
		{
			val = obj.getAsBool();
		}
		catch (IllegalStateException e) { }
		catch (FRETypeMismatchException e) { }
		catch (FREInvalidObjectException e) { }
		catch (FREWrongThreadException e) { }
		
		return val;
	}

	public static Double AS3toJavaDouble(FREObject obj)
	{
		// Unlike the Boolean converter, a failed read returns null.
		Double val = null;
		
		try
		{
			val = obj.getAsDouble();
		}
		catch (IllegalStateException e) { }
		catch (FRETypeMismatchException e) { }
		catch (FREInvalidObjectException e) { }
		catch (FREWrongThreadException e) { }
		
		return val;
	}

	public static Integer AS3toJavaInteger(FREObject obj)
	{
		Integer val = null;
		
		try
		{
			val = obj.getAsInt();
		}
		catch (IllegalStateException e) { }
		catch (FRETypeMismatchException e) { }
		catch (FREInvalidObjectException e) { }
		catch (FREWrongThreadException e) { }
		
		return val;
	}

	public static String AS3toJavaString(FREObject obj)
	{
		String val = null;
		
		try
		{
			val = obj.getAsString();
		}
		catch (IllegalStateException e) { }
		catch (FRETypeMismatchException e) { }
		catch (FREInvalidObjectException e) { }
		catch (FREWrongThreadException e) { }
		
		return val;
	}










	/** ***************************
	 *  JAVA to AS3
	 *  ************************** */

	public static FREArray JavatoAS3Array_type_String(ArrayList<String> varJavaArray)
	{
		// A null list throws NullPointerException here, before any FRE call is made.
		int size = varJavaArray.size();
		FREArray myArray = null;
		
		try
		{
			myArray = FREArray.newArray(size);
		}
		catch (IllegalStateException e) { return null; }
		catch (FREASErrorException e) { return null; }
		catch (FREWrongThreadException e) { return null; }

		for (int i = 0; i < size; i++)
		{
			try
			{
				FREObject obj = FREObject.newObject(varJavaArray.get(i));
				// A value that fails to convert leaves that index unset, and the loop moves on to
				// the next one.
				myArray.setObjectAt(i, obj);
			}
			catch (FREInvalidObjectException e) { }
			catch (FRETypeMismatchException e) { }
			// stop filling but still hand back what was converted so far
			catch (IllegalStateException e) { break; }
			catch (FREWrongThreadException e) { break; }
		}

		return myArray;
	}
	
	public static FREObject JavatoAS3Boolean(Boolean val)
	{
		FREObject obj = null;
		
		try
		{
			// A null argument throws NullPointerException, which is not caught.
			obj = FREObject.newObject(val.booleanValue());
		}
		catch (FREWrongThreadException e) { obj = null; }
		
		return obj;
	}
	
	public static FREObject JavatoAS3Double(double val)
	{
		FREObject obj = null;
		
		try
		{
			obj = FREObject.newObject(val);
		}
		catch (FREWrongThreadException e) { obj = null; }
		
		return obj;
	}
	
	public static FREObject JavatoAS3Integer(int val)
	{
		FREObject obj = null;
		
		try
		{
			obj = FREObject.newObject(val);
		}
		catch (FREWrongThreadException e) { obj = null; }
		
		return obj;
	}
	
	public static FREObject JavatoAS3String(String val)
	{
		FREObject obj = null;
		
		try
		{
			obj = FREObject.newObject(val);
		}
		catch (FREWrongThreadException e) { obj = null; }
		
		return obj;
	}
	
	public static FREBitmapData javaToAs3Bitmap(Bitmap bmp)
	{
		FREBitmapData fre_bmp = null;
		
		try 
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

			Byte[] transparentColor = new Byte[4];
			transparentColor[0] = 15;
			transparentColor[1] = 15;
			transparentColor[2] = 15;
			transparentColor[3] = 15;
			
			// The new bitmap data has the same size as the source and has transparency enabled.
			fre_bmp = FREBitmapData.newBitmapData(bmp.getWidth(), bmp.getHeight(), true, transparentColor);
			fre_bmp.acquire();
			ByteBuffer buffer = fre_bmp.getBits();
			// The pixels are written into the acquired buffer in the Bitmap's own in-memory
			// format, with no channel reordering.
			bmp.copyPixelsToBuffer(buffer);
			fre_bmp.release();
		}
		catch (Exception e) { }
		
		return fre_bmp;
	}
}
