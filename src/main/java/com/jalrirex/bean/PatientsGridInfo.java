package com.jalrirex.bean;

/** One patient card: the user's name, disease and picture URL. */
public class PatientsGridInfo {
	private String userName;
	private String diseaseName;
	private String strImg;

	public PatientsGridInfo(String userName, String diseaseName, String strImg) {
		this.userName = userName;
		this.diseaseName = diseaseName;
		this.strImg = strImg;
	}

	public String getUserName() {
		return userName;
	}

	public String getDiseaseName() {
		return diseaseName;
	}

	public String getStrImg() {
		return strImg;
	}
}
