/*
 * Holds one booking record as a flat, mutable bean. Coordinates, kilometre readings, dates, times
 * and money amounts are kept as text, and a few int fields hold ids, status codes and counters.
 * Each getter returns its field, and each setter overwrites it with no parsing, checking or
 * cross-field logic. Converting text to numbers and keeping related fields consistent is therefore
 * left to callers. Most fields are also public, so assigning them directly has the same effect as
 * calling their setters. Implementing Serializable lets an instance go through Java object
 * serialization, for example in an Android Bundle or Intent extra.
 */
package com.daltavel.citytaxisoftwareLite.models;

import java.io.Serializable;

/**
 * No constructor is declared, so a new instance starts with every String null except the night
 * waiting time, every int at 0 and isSelected false.
 */
public class BookingDataModel implements Serializable {

	/**
	 * Kept as a String rather than a boolean, so whatever marker the caller writes is returned
	 * unchanged; nothing here interprets it, and it reads null until set.
	 */
	private String isNightTariffAvailable;

	public String getIsNightTariffAvailable() {
		return isNightTariffAvailable;
	}

	public void setIsNightTariffAvailable(String isNightTariffAvailable) {
		this.isNightTariffAvailable = isNightTariffAvailable;
	}

	/**
	 * Another flag stored as text; like the night tariff flag it is returned exactly as written
	 * and is null until set.
	 */
	private String isKmManual;
	public String getIsKmManual() {
		return isKmManual;
	}

	public void setIsKmManual(String isKmManual) {
		this.isKmManual = isKmManual;
	}

	/**
	 * A kilometre reading kept as text; nothing here compares it with startkm or endkm or checks
	 * that it parses as a number.
	 */
	private String nightEndKm;
	public String getNightEndKm() {
		return nightEndKm;
	}

	public void setNightEndKm(String nightEndKm) {
		this.nightEndKm = nightEndKm;
	}


	private String nightStartTime;
	private String nightEndTime;
	/**
	 * Unlike every other String field, this one starts as "0", so a reader that parses it gets
	 * zero instead of failing on null when no value was ever set; calling the setter with null
	 * removes that default.
	 */
	private String nghtWaitngTime = "0";




   public String getNightStartTime()
    {
        return nightStartTime;
    }

    public void setNightStartTime(String nightStartTime)
    {
        this.nightStartTime = nightStartTime;
    }


    public String getNightEndTime()
    {
        return nightEndTime;
    }

    public void setNightEndTime(String nightEndTime)
    {
        this.nightEndTime = nightEndTime;
    }

    public String getNghtWaitngTime()
    {
        return nghtWaitngTime;
    }

    public void setNghtWaitngTime(String nghtWaitngTime)
    {
        this.nghtWaitngTime = nghtWaitngTime;
    }


	/**
	 * Capitalised public fields like this one, PNR and Name sit beside lower-case ones; each
	 * getter and setter maps to exactly one field, e.g. setVehicleName writes VehicleName and
	 * nothing else.
	 */
	public String VehicleName;

	public String getVehicleName() {
		return VehicleName;
	}

	public void setVehicleName(String vehicleName) {
		this.VehicleName = vehicleName;
	}
	/**
	 * grace (text) and GracePeriod (int, below) are separate fields; setting one never updates the
	 * other, and toString prints both.
	 */
	public String grace;
	public String getGrace() {
		return grace;
	}

	public void setGrace(String grace) {
		this.grace = grace;
	}
	
	public int GracePeriod;
	
	
	
	public int getGracePeriod() {
		return GracePeriod;
	}

	public void setGracePeriod(int gracePeriod) {
		this.GracePeriod = gracePeriod;
	}

	public String waitingTime;

	public String getWaitingTime() {
		return waitingTime;
	}

	public void setWaitingTime(String waitingTime1) {
		this.waitingTime = waitingTime1;
	}

	
	/**
	 * IdBooking is a String kept apart from the int BookingId further down; the two are never
	 * synchronised, so a caller must set whichever one its reader expects.
	 */
	public String IdBooking;
	public String getIdBooking() {
		return IdBooking;
	}

	public void setIdBooking(String idBooking) {
		IdBooking = idBooking;
	}

	public String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message1) {
		this.message = message1;
	}

	/**
	 * Reads noOfBooking, which is declared a few lines below; Java lets methods refer to fields
	 * declared later in the class.
	 */
	public String getNoOfBooking() {
		return noOfBooking;
	}

	public void setNoOfBooking(String noOfBooking) {
		this.noOfBooking = noOfBooking;
	}

	private String locationName;
	/**
	 * noOfBooking, locationId and locationName are the three values CustomBaseAdapter writes into
	 * each list row.
	 */
	public String noOfBooking;
	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String locationId;
	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String Amount;

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}
	/**
	 * PayStatus is an int here but a String in ResultModel, so copying it between the two classes
	 * needs an explicit conversion.
	 */
	public int PayStatus;
	public int getPayStatus() {
		return PayStatus;
	}

	public void setPayStatus(int payStatus) {
		PayStatus = payStatus;
	}
	/**
	 * Defaults to 0 like the other int fields, so an unset instance cannot be told apart from one
	 * explicitly set to 0.
	 */
	public int TrackMode;
   
	public int getTrackMode() {
		return TrackMode;
	}

	public void setTrackMode(int trackMode) {
		TrackMode = trackMode;
	}
	public String toll;

	public String getToll() {
		return toll;
	}

	public void setToll(String toll) {
		this.toll = toll;
	}

	public String state;
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String parking;

	public String getParking() {
		return parking;
	}

	public void setParking(String parking) {
		this.parking = parking;
	}
	public String refresh;

	public String getRefresh() {
		return refresh;
	}

	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}
	/**
	 * startkm, endkm and totalkm are independent strings; totalkm is not computed here, so setting
	 * startkm to 100 and endkm to 130 leaves totalkm null until a caller stores 30 itself.
	 */
	public String startkm;

	public String getStartkm() {
		return startkm;
	}

	public void setStartkm(String startkm) {
		this.startkm = startkm;
	}
	public String endkm;
	public String getEndkm() {
		return endkm;
	}

	public void setEndkm(String endkm) {
		this.endkm = endkm;
	}
	public String totalkm;

	public String getTotalkm() {
		return totalkm;
	}

	public void setTotalkm(String totalkm) {
		this.totalkm = totalkm;
	}

	/**
	 * The same holds for startdate, enddate and totaldate and for the three time fields below: the
	 * total is whatever the caller stores.
	 */
	public String startdate;
	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String enddate;

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String totaldate;

	public String getTotaldate() {
		return totaldate;
	}

	public void setTotaldate(String totaldate) {
		this.totaldate = totaldate;
	}
	public String starttime;

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String endtime;


	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String totaltime;

	public String getTotaltime() {
		return totaltime;
	}

	public void setTotaltime(String totaltime) {
		this.totaltime = totaltime;
	}
	/**
	 * The getter is isSelected and the setter setSelected, following the JavaBeans naming for
	 * boolean properties; the field is public too and starts false.
	 */
	public boolean isSelected=false;
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	/**
	 * Coordinates are strings, so any map or distance use must parse them first, and each reads
	 * null until set.
	 */
	public String PickupLat;
	public String PickUpLng;
	public String DropLat;
	public String DropLng;

	public String getPickupLat() {
		return PickupLat;
	}

	public void setPickupLat(String pickupLat) {
		PickupLat = pickupLat;
	}

	public String getPickUpLng() {
		return PickUpLng;
	}

	public void setPickUpLng(String pickUpLng) {
		PickUpLng = pickUpLng;
	}

	public String getDropLat() {
		return DropLat;
	}

	public void setDropLat(String dropLat) {
		DropLat = dropLat;
	}

	public String getDropLng() {
		return DropLng;
	}

	public void setDropLng(String dropLng) {
		DropLng = dropLng;
	}
	
	/**
	 * DropDate and DropTime are independent of DateOut, TimeOut, PickDate and PickUpTime; none of
	 * these is derived from another.
	 */
	public String DropDate;
	public String DropTime;

	public String getDropDate() {
		return DropDate;
	}

	public void setDropDate(String dropDate) {
		DropDate = dropDate;
	}

	public String getDropTime() {
		return DropTime;
	}

	public void setDropTime(String dropTime) {
		DropTime = dropTime;
	}
	public int RowNumber;

	public int getRowNumber() {
		return RowNumber;
	}

	public void setRowNumber(int rowNumber) {
		RowNumber = rowNumber;
	}
	public int BookingId;

	public int getBookingId() {
		return BookingId;
	}

	public void setBookingId(int bookingId) {
		BookingId = bookingId;
	}
	/**
	 * An int code with default 0; this class attaches no meaning to any value.
	 */
	public int Status;
	
	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}
	public String PNR;

	public String getPNR() {
		return PNR;
	}

	public void setPNR(String pNR) {
		PNR = pNR;
	}

	public String Name;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String CompanyName;

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String CompanyUserName;

	public String getCompanyUserName() {
		return CompanyUserName;
	}

	public void setCompanyUserName(String companyUserName) {
		CompanyUserName = companyUserName;
	}

	public String CompanyUserMobile;

	public String getCompanyUserMobile() {
		return CompanyUserMobile;
	}

	public void setCompanyUserMobile(String companyUserMobile) {
		CompanyUserMobile = companyUserMobile;
	}

	public String Mobile;

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String BookTypeName;

	public String getBookTypeName() {
		return BookTypeName;
	}

	public void setBookTypeName(String bookTypeName) {
		BookTypeName = bookTypeName;
	}

	public String PickDate;

	public String getPickDate() {
		return PickDate;
	}

	public void setPickDate(String pickDate) {
		PickDate = pickDate;
	}

	public String PickUpTime;

	public String getPickUpTime() {
		return PickUpTime;
	}

	public void setPickUpTime(String pickUpTime) {
		PickUpTime = pickUpTime;
	}

	public String PickupAdd;

	public String getPickupAdd() {
		return PickupAdd;
	}

	public void setPickupAdd(String pickupAdd) {
		PickupAdd = pickupAdd;
	}

	public String PickupLandmark;

	public String getPickupLandmark() {
		return PickupLandmark;
	}

	public void setPickupLandmark(String pickupLandmark) {
		PickupLandmark = pickupLandmark;
	}

	public String Instructions;

	public String getInstructions() {
		return Instructions;
	}

	public void setInstructions(String instructions) {
		Instructions = instructions;
	}

	/**
	 * DateOut and TimeOut are stored apart from the pickup and drop date and time fields and are
	 * not checked against them.
	 */
	public String DateOut;
	public String getDateOut() {
		return DateOut;
	}

	public void setDateOut(String dateOut) {
		DateOut = dateOut;
	}
	public String TimeOut;


	public String getTimeOut() {
		return TimeOut;
	}

	public void setTimeOut(String timeOut) {
		TimeOut = timeOut;
	}
	public String DropAdd;

	public String getDropAdd() {
		return DropAdd;
	}

	public void setDropAdd(String dropAdd) {
		DropAdd = dropAdd;
	}
	public String DropLandmark;

	public String getDropLandmark() {
		return DropLandmark;
	}

	public void setDropLandmark(String dropLandmark) {
		DropLandmark = dropLandmark;
	}

	@Override
	public String toString() {
		// Concatenation prints null fields as "null" and ints as digits, so a fresh instance shows
		// RowNumber=0, PNR=null, nghtWaitngTime=0 and isSelected=false; a field added to the class
		// appears here only if it is added to this expression by hand.
		return "BookingDataModel [RowNumber=" + RowNumber + ", GracePeriod=" + GracePeriod + ", BookingId=" + BookingId
				+ ", IdBooking=" + IdBooking + ", Status=" + Status + ", PNR=" + PNR + ", message=" + message
				+ ", Name=" + Name + ", CompanyName=" + CompanyName + ", CompanyUserName=" + CompanyUserName
				+ ", CompanyUserMobile=" + CompanyUserMobile + ", Mobile=" + Mobile + ", BookTypeName=" + BookTypeName
				+ ", PickDate=" + PickDate + ", PickUpTime=" + PickUpTime + ", PickupAdd=" + PickupAdd
				+ ", PickupLandmark=" + PickupLandmark + ", Instructions=" + Instructions + ", DateOut=" + DateOut
				+ ", TimeOut=" + TimeOut + ", DropAdd=" + DropAdd + ", DropLandmark=" + DropLandmark + ", DropTime="
				+ DropTime + ", DropDate=" + DropDate + ", PickupLat=" + PickupLat + ", PickUpLng=" + PickUpLng
				+ ", DropLat=" + DropLat + ", DropLng=" + DropLng + ", toll=" + toll + ", state=" + state + ", parking="
				+ parking + ", refresh=" + refresh + ", startkm=" + startkm + ", endkm=" + endkm + ", totalkm="
				+ totalkm + ", startdate=" + startdate + ", enddate=" + enddate + ", totaldate=" + totaldate
				+ ", starttime=" + starttime + ", endtime=" + endtime + ", totaltime=" + totaltime + ", TrackMode="
				+ TrackMode + ", Amount=" + Amount + ", PayStatus=" + PayStatus + ", locationId=" + locationId
				+ ", noOfBooking=" + noOfBooking + ", waitingTime=" + waitingTime + ", grace=" + grace
				+ ", VehicleName=" + VehicleName + ", nightStartTime=" + nightStartTime + ", nightEndTime="
				+ nightEndTime + ", nghtWaitngTime=" + nghtWaitngTime + ", isKmManual=" + isKmManual + ", nightEndKm="
				+ nightEndKm + ", isNightTariffAvailable=" + isNightTariffAvailable + ", locationName=" + locationName
				+ ", isSelected=" + isSelected + "]";
	}

	
}
