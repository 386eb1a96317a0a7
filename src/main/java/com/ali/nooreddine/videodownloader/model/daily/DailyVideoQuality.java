package com.ali.nooreddine.videodownloader.model.daily;

/**
 * One stream of a quality: its MIME type and URL, filled by Gson.
 */
public class DailyVideoQuality {

	private String type;
	private String url;

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
