/*
 * Global, mutable device-type setting; it starts as DEVICE_TABLET.
 */
package com.belnevel.mediaapp;

public class DeviceConfig
{
	public static int DEVICE_TABLET = 1;
	public static int DEVICE_STB = 2;

	public static int device = DEVICE_TABLET;
}
