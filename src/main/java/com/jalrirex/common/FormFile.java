package com.jalrirex.common;

/**
 * A file part of a multipart upload: its file name, bytes, form field and content type.
 */
public class FormFile {
	private String filname;
	private byte[] data;
	private String formname;
	private String contentType = "application/octet-stream";

	public FormFile(String filname, byte[] data, String formname, String contentType) {
		this.filname = filname;
		this.data = data;
		this.formname = formname;
		if (contentType != null)
			this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public byte[] getData() {
		return data;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}
}
