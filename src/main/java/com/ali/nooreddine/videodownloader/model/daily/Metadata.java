/*
 * Holds a map of string keys to lists of DailyVideoQuality entries, with a plain getter and
 * setter.
 */
package com.ali.nooreddine.videodownloader.model.daily;

import java.util.HashMap;
import java.util.List;

public class Metadata {

	private HashMap<String, List<DailyVideoQuality>> qualities;

	public HashMap<String, List<DailyVideoQuality>> getQualities() {
		return qualities;
	}

	public void setQualities(HashMap<String, List<DailyVideoQuality>> qualities) {
		this.qualities = qualities;
	}
}
