package com.ali.nooreddine.videodownloader.model.daily;

/**
 * Root of the player config of a DailyMotion embed page, filled by Gson.
 */
public class DailyVideoResponse {

	private Metadata metadata;

	public Metadata getMetadata() {
		return metadata;
	}
}
