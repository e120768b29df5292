package com.jalrirex.bean;

/** One section of the personal center grid: its name and icon URL. */
public class PersonalGridInfo {
	private String name;
	private String imagesURL;

	public PersonalGridInfo(String name, String imagesURL) {
		this.name = name;
		this.imagesURL = imagesURL;
	}

	public String getName() {
		return name;
	}

	public String getImagesURL() {
		return imagesURL;
	}
}
