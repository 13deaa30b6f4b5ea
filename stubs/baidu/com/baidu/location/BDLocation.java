/* Stand-in for Baidu's location SDK (see LocationClient): one located position and its address. */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private Address address;

	BDLocation(double latitude, double longitude, Address address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address, or null when the geocoder gave none. */
	public Address getAddress() {
		return address;
	}

	public String getCity() {
		return address == null ? null : address.city;
	}

	@Override
	public String toString() {
		return "BDLocation [" + latitude + ", " + longitude + ", " + getCity() + "]";
	}
}
