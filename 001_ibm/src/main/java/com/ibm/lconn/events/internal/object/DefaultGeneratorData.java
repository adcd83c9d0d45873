/*
 * Copies the four generator strings from the event map and writes them back under the same keys in
 * serialize. An absent key becomes a null field, which is written back as a null value.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.GeneratorData;

import java.util.HashMap;
import java.util.Map;

/**
 * The application that generated an event, stored under the "_er_generator_*" keys.
 */
public class DefaultGeneratorData implements GeneratorData {

	private String id;
	private String displayName;
	private String imageURL;
	private String url;

	protected DefaultGeneratorData(Map<String, String> map) {
		this.id = map.get("_er_generator_id");
		this.displayName = map.get("_er_generator_display_name");
		this.imageURL = map.get("_er_generator_image_url");
		this.url = map.get("_er_generator_url");
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getImageURL() {
		return this.imageURL;
	}

	public void setImageURL(String imageLocation) {
		this.imageURL = imageLocation;
	}

	public String getURL() {
		return this.url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Unlike the other event objects, this one puts only plain strings, with no JSON flattening,
	 * because none of its fields is a nested object.
	 */
	public Map<String, String> serialize() {
		Map<String, String> props = new HashMap<String, String>(4);
		props.put("_er_generator_id", this.id);
		props.put("_er_generator_display_name", this.displayName);
		props.put("_er_generator_image_url", this.imageURL);
		props.put("_er_generator_url", this.url);
		return props;
	}
}
