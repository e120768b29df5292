/*
 * Keeps one shared record of location data: latitude, longitude, accuracy, whole-number
 * coordinates and an address string. Callers reach it through getInstance and read or write fields
 * with plain getters and setters; nothing is computed or converted between fields.
 */
package com.jalrirex.bean;

import android.app.Activity;
import android.content.Context;

public class LocationInfo {
	private static LocationInfo instance = null;// 静态变量

	private Context context;// 上下文
	private double latitude = 0.0;// 纬度
	private double longitude = 0.0;// 经度
	private float accuracy = 0.0f;
	/**
	 * Kept apart from latitude and longitude; no setter updates the other pair.
	 */
	private int int_latitude = 0; //整型经纬度
	private int int_longitude = 0;
	private String strAddr = ""; //城市地址

	private LocationInfo() {
	}
	
	public String getStrAddr() {
		return strAddr;
	}

	public void setStrAddr(String strAddr) {
		this.strAddr = strAddr;
	}

	public int getInt_latitude() {
		return int_latitude;
	}

	public void setInt_latitude(int int_latitude) {
		this.int_latitude = int_latitude;
	}

	public int getInt_longitude() {
		return int_longitude;
	}

	public void setInt_longitude(int int_longitude) {
		this.int_longitude = int_longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		
	}

	public void setActivity(Activity activity) {
		this.context = activity;
	}

	public static LocationInfo getInstance() {// 获取全局变量的入口
		// Built on the first call only; later calls return the same object.
		if (instance == null) {
			instance = new LocationInfo();
		}
		return instance;
	}
}
