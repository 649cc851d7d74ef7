/* Stand-in for the Velrora AR SDK (not served): a geometry's place on earth; the stand-in uses latitude and longitude only. */
package com.velrora.sdk.jni;

public class LLACoordinate {

	private final double latitude;
	private final double longitude;

	public LLACoordinate(double latitude, double longitude, double altitude, double accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
