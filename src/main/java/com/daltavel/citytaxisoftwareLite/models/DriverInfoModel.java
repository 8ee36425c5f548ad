package com.daltavel.citytaxisoftwareLite.models;

/**
 * Answer of the driver code, GCM key, location and accuracy calls: a status with its message and
 * the organisation values that a valid driver code returns.
 */
public class DriverInfoModel {

	private int Status;
	private String StatusMessage;
	private String SenderId;
	private String OrgId;
	private String DomainName;
	private String Displacement;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getStatusMessage() {
		return StatusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		StatusMessage = statusMessage;
	}

	public String getSenderId() {
		return SenderId;
	}

	public void setSenderId(String senderId) {
		SenderId = senderId;
	}

	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String orgId) {
		OrgId = orgId;
	}

	public String getDomainName() {
		return DomainName;
	}

	public void setDomainName(String domainName) {
		DomainName = domainName;
	}

	public String getDisplacement() {
		return Displacement;
	}

	public void setDisplacement(String displacement) {
		Displacement = displacement;
	}
}
