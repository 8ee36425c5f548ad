/*
 * Plain holder of one driver's profile: the server's Status and Message plus the driver's
 * identity, contact and licence fields, filled through setters. Every field has a getter and a
 * setter except IMNo, which is public and has only a setter, so readers use the field directly.
 */
package com.daltavel.citytaxisoftwareLite.models;

/**
 * The driver's profile as the SMS verification returns it and the user table keeps it. IMNo is
 * read as a field by CodeVerification.
 */
public class DriverProfileModel {

	/**
	 * Status and Message carry the server's result next to the profile values.
	 */
	private int Status;
	private String Message;
	private String Name;
	private String DriverID;
	private String Address;
	private String AlternateMobileNo;
	private String MobileNo;
	/**
	 * Public and without a getter, so it is read as a field; making it private needs a getter for
	 * those readers.
	 */
	public String IMNo;
	private String PanNo;
	private String DLNo;
	private String DLExpiryDate;
	/**
	 * Held as a single String, exactly as set.
	 */
	private String DriverImages;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDriverID() {
		return DriverID;
	}

	public void setDriverID(String driverID) {
		DriverID = driverID;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getAlternateMobileNo() {
		return AlternateMobileNo;
	}

	public void setAlternateMobileNo(String alternateMobileNo) {
		AlternateMobileNo = alternateMobileNo;
	}

	public String getMobileNo() {
		return MobileNo;
	}

	public void setMobileNo(String mobileNo) {
		MobileNo = mobileNo;
	}

	public void setIMNo(String iMNo) {
		IMNo = iMNo;
	}

	public String getPanNo() {
		return PanNo;
	}

	public void setPanNo(String panNo) {
		PanNo = panNo;
	}

	public String getDLNo() {
		return DLNo;
	}

	public void setDLNo(String dLNo) {
		DLNo = dLNo;
	}

	public String getDLExpiryDate() {
		return DLExpiryDate;
	}

	public void setDLExpiryDate(String dLExpiryDate) {
		DLExpiryDate = dLExpiryDate;
	}

	public String getDriverImages() {
		return DriverImages;
	}

	public void setDriverImages(String driverImages) {
		DriverImages = driverImages;
	}
}
