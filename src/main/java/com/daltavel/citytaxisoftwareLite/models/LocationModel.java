/*
 * Holds one tracked point of a trip, with every value kept as a String except isSync. The seven
 * fields from lat to bearing are public and have only setters, so readers use them directly. The
 * other fields are private with getters and setters, except isSync, which has a setter only.
 */
package com.daltavel.citytaxisoftwareLite.models;

/**
 * One tracked point of a trip, as saved in periodicLocation. lat, lng, dist, creationDate,
 * accuracy, altitude and bearing are read as fields by LocationData.
 */
public class LocationModel {

	/**
	 * Coordinates are Strings, so callers format numbers when setting them and parse them when
	 * reading.
	 */
	public String lat;
	public String lng;
	public String dist;
	public String creationDate;
	public String accuracy;
	public String altitude;
	public String bearing;
	/**
	 * The only int field; it can be set but not read through this class.
	 */
	private int isSync;
	private String speed;
	private String extra;
	private String provider;
	private String time;
	private String journeyStatus;
	private String bookingID;
	/**
	 * Stored as a String, exactly as the caller passes it.
	 */
	private String startKM;

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public void setBearing(String bearing) {
		this.bearing = bearing;
	}

	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getJourneyStatus() {
		return journeyStatus;
	}

	public void setJourneyStatus(String journeyStatus) {
		this.journeyStatus = journeyStatus;
	}

	public String getBookingID() {
		return bookingID;
	}

	public void setBookingID(String bookingID) {
		this.bookingID = bookingID;
	}

	public String getStartKM() {
		return startKM;
	}

	public void setStartKM(String startKM) {
		this.startKM = startKM;
	}
}
