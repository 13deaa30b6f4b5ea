/*
 * Stand-in for Baidu's location SDK (see LocationClient): an address as public fields, taken from
 * android.location.Address; a part the geocoder leaves out is "".
 */
package com.baidu.location;

public class Address {

	public final String province;
	public final String city;
	public final String district;
	public final String street;
	public final String streetNumber;

	Address(android.location.Address a) {
		province = text(a.getAdminArea());
		city = text(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
		district = text(a.getSubLocality());
		street = text(a.getThoroughfare());
		streetNumber = text(a.getSubThoroughfare());
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
