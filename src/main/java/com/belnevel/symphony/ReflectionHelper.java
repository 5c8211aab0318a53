/*
 * Reads and writes fields by name through reflection, searching the object's runtime class and
 * then each superclass in turn. This reaches private and inherited fields. Each public method
 * catches every exception and prints the stack trace. If the name is not found, a write does
 * nothing and getField returns null.
 */
package com.belnevel.symphony;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class ReflectionHelper
{

	public static void setField(Object obj, String name, int value)
	{
		try
		{
			Class<? extends Object> clazz = obj.getClass();
			Field f = getDeclaredField(clazz, name);
			if (f != null)
			{
				// Turning off access checks lets private fields be written. Without it, set would
				// throw IllegalAccessException.
				f.setAccessible(true);
				f.setInt(obj, value);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void setField(Object obj, String name, long value)
	{
		try
		{
			Class<? extends Object> clazz = obj.getClass();
			Field f = getDeclaredField(clazz, name);
			if (f != null)
			{
				f.setAccessible(true);
				f.setLong(obj, value);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void setField(Object obj, String name, Object value)
	{

		try
		{
			Class<? extends Object> clazz = obj.getClass();
			Field f = getDeclaredField(clazz, name);
			if (f != null)
			{
				f.setAccessible(true);
				f.set(obj, value);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static Object getField(Object obj, String name)
	{

		// A null obj throws NullPointerException inside the try, so the caller gets null, just as
		// for an unknown field.
		try
		{
			Class<? extends Object> clazz = obj.getClass();
			Field f = getDeclaredField(clazz, name);
			if (f != null)
			{
				f.setAccessible(true);
				return f.get(obj);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	private static Field getDeclaredField(Class<?> clazz, String name)
	{
		// Recursion ends here once getSuperclass returns null above Object, or at once for an
		// empty name.
		if (clazz == null || TextUtils.isEmpty(name))
			return null;
		try
		{
			return clazz.getDeclaredField(name);
		} catch (NoSuchFieldException e)
		{
			// Example: if the field is declared only in the parent, the lookup on the child
			// throws, and the retry on the parent finds it.
			return getDeclaredField(clazz.getSuperclass(), name);
		}
	}
}
