package com.jalrirex.bean;

/** One doctor of a hospital's detail grid. */
public class NearHospitalGridInfo {
	private String doctorName;

	public NearHospitalGridInfo(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorName() {
		return doctorName;
	}
}
