package com.jalrirex.bean;

import java.util.List;
import java.util.Map;

/**
 * Shared holder of the places the map shows; each map has "name", "geolat", "geolong", "iconurl", "phone".
 */
public class CoordinateInfo {
	private static CoordinateInfo instance = null;
	private List<Map<String, String>> coordinate_list;

	private CoordinateInfo() {
	}

	public static synchronized CoordinateInfo getInstance() {
		if (instance == null)
			instance = new CoordinateInfo();
		return instance;
	}

	public List<Map<String, String>> getCoordinate_list() {
		return coordinate_list;
	}

	public void setCoordinate_list(List<Map<String, String>> coordinate_list) {
		this.coordinate_list = coordinate_list;
	}
}
