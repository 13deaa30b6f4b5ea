/*
 * Holds latitude, longitude and address as process-wide static strings, each starting out empty.
 */
package com.bm.teacher.lbs;

public class AddressManager {
	public static String lat="";
	public static String lng="";
	public static String address="";
}
