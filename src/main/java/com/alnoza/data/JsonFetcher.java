package com.alnoza.data;

import com.evnonex.stickerlib.network.ImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking GET of a JSON object, for worker threads. The bytes come from ImageDownloader's
 * downloadBytes, which gives null when the fetch fails.
 */
public class JsonFetcher extends ImageDownloader {

	/**
	 * Throws JSONException when the fetch failed or the body is not a JSON object.
	 */
	public JSONObject fetch(String url) throws JSONException {
		byte[] bytes = downloadBytes(url);
		if (bytes == null) {
			throw new JSONException("Nothing fetched from " + url);
		}
		return new JSONObject(new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
	}
}
