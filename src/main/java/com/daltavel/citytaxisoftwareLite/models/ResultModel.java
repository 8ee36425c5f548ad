/*
 * Holds a fare or trip result as a plain bean. Distances, durations, second counts, each charge
 * and discount, the net total and status values are all strings, stored and returned unchanged.
 * Nothing is summed or parsed here, so NetTotalAmount is whatever was set rather than a total of
 * the other amounts. Only responceStatus is public; every other field is reached through its
 * getter and setter.
 */
package com.daltavel.citytaxisoftwareLite.models;

public class ResultModel {
	/**
	 * No constructor is declared, so every field starts null.
	 */
	private String DiscountAmount;
	private String StartID;
	private String EndID;
	private String Distance;
	private String TotalHours;
	private String IsPointToPoint;
	private String Message;
	private String NetTotalAmount;
	private String ServiceChargesAmount;
	/**
	 * PayStatus and Status are strings here, while BookingDataModel keeps its PayStatus and Status
	 * as ints.
	 */
	private String PayStatus;
	private String Status;

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}
	
	public String getPayStatus() {
		return PayStatus;
	}

	public void setPayStatus(String payStatus) {
		PayStatus = payStatus;
	}
	/**
	 * Second counts and amounts are stored independently, and nothing here multiplies a count by a
	 * rate; setting WaitingSecondCount to 120 leaves WaitingAmount null until it is set too.
	 */
	private String WaitingAmount;
	private String RidingSecondCount;
	private String RidingAmount;
	private String StateTax;
	private String Parking;
	private String TollTax;
	private String RefreshAmount;
	private String WaitingSecondCount;
	
	public String getWaitingSecondCount() {
		return WaitingSecondCount;
	}

	public void setWaitingSecondCount(String waitingSecondCount) {
		WaitingSecondCount = waitingSecondCount;
	}
	public String getWaitingAmount() {
		return WaitingAmount;
	}

	public void setWaitingAmount(String waitingAmount) {
		WaitingAmount = waitingAmount;
	}
	public String getRidingSecondCount() {
		return RidingSecondCount;
	}

	public void setRidingSecondCount(String ridingSecondCount) {
		RidingSecondCount = ridingSecondCount;
	}
	public String getRidingAmount() {
		return RidingAmount;
	}

	public void setRidingAmount(String ridingAmount) {
		RidingAmount = ridingAmount;
	}
	public String getStateTax() {
		return StateTax;
	}

	public void setStateTax(String stateTax) {
		StateTax = stateTax;
	}
	public String getParking() {
		return Parking;
	}

	public void setParking(String parking) {
		Parking = parking;
	}
	public String getTollTax() {
		return TollTax;
	}

	public void setTollTax(String tollTax) {
		TollTax = tollTax;
	}
	public String getRefreshAmount() {
		return RefreshAmount;
	}

	public void setRefreshAmount(String refreshAmount) {
		RefreshAmount = refreshAmount;
	}
	public String getServiceChargesAmount() {
		return ServiceChargesAmount;
	}

	public void setServiceChargesAmount(String serviceChargesAmount) {
		ServiceChargesAmount = serviceChargesAmount;
	}
	public String getDiscountAmount() {
		return DiscountAmount;
	}

	public void setDiscountAmount(String discountAmount) {
		DiscountAmount = discountAmount;
	}
	public String getStartID() {
		return StartID;
	}

	public void setStartID(String startID) {
		StartID = startID;
	}
	public String getEndID() {
		return EndID;
	}

	public void setEndID(String endID) {
		EndID = endID;
	}
	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getTotalHours() {
		return TotalHours;
	}

	public void setTotalHours(String totalHours) {
		TotalHours = totalHours;
	}
	/**
	 * A flag kept as text and returned exactly as stored; this class does not interpret it.
	 */
	public String getIsPointToPoint() {
		return IsPointToPoint;
	}

	public void setIsPointToPoint(String isPointToPoint) {
		IsPointToPoint = isPointToPoint;
	}
	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
	
	/**
	 * Returns the stored net total only; with BaseFare 100 and TollTax 20 set it still returns
	 * null until setNetTotalAmount is called.
	 */
	public String getNetTotalAmount() {
		return NetTotalAmount;
	}

	public void setNetTotalAmount(String netTotalAmount) {
		NetTotalAmount = netTotalAmount;
	}
	/**
	 * Public, unlike the other fields, so it can also be assigned directly; the setter stores its
	 * argument as given.
	 */
	public String responceStatus;
	public String getResponceStatus() {
		return responceStatus;
	}

	public void setResponceStatus(String resultMessage) {
		this.responceStatus = resultMessage;
	}
	/**
	 * baseFare, tada and nightChargeAmount are text like every other amount, and none of them
	 * depends on another field.
	 */
	private String baseFare;
	private String tada;
	private String nightChargeAmount;

	/**
	 * The quantities extraKM and extraHour are stored apart from extraKMAmount and
	 * extraHourAmount; setting a quantity does not change its amount.
	 */
	private String extraKM;
	private String extraKMAmount;
	private String extraHour;
	private String extraHourAmount;

	public String getExtraKM() {
		return extraKM;
	}

	public void setExtraKM(String extraKM) {
		this.extraKM = extraKM;
	}

	public String getExtraKMAmount() {
		return extraKMAmount;
	}

	public void setExtraKMAmount(String extraKMAmount) {
		this.extraKMAmount = extraKMAmount;
	}

	public String getExtraHour() {
		return extraHour;
	}

	public void setExtraHour(String extraHour) {
		this.extraHour = extraHour;
	}

	public String getExtraHourAmount() {
		return extraHourAmount;
	}

	public void setExtraHourAmount(String extraHourAmount) {
		this.extraHourAmount = extraHourAmount;
	}

	public String getNightChargeAmount() {
		return nightChargeAmount;
	}

	public void setNightChargeAmount(String nightChargeAmount) {
		this.nightChargeAmount = nightChargeAmount;
	}

	public String getTada() {
		return tada;
	}

	public void setTada(String tada) {
		this.tada = tada;
	}

	public String getBaseFare() {
		return baseFare;
	}

	public void setBaseFare(String baseFare) {
		this.baseFare = baseFare;
	}
}
