/*
 * Carries rollup item details, all held by DefaultItemDetails, and converts them to and from a
 * flat map of strings under "_er_rollup_" keys. Counts and the last-update time are written as
 * decimal strings. Tags and author people are written as JSON string sets, and author groups as a
 * JSON set read back as DefaultGroupMember leaves. Scope and content type go by enum name. The map
 * constructor and serialize share these key names, so a map written by serialize can be read back
 * by the map constructor, except that a missing content type becomes NONE.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.GroupMember;
import com.ibm.lconn.events.internal.RollupDetails;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultRollupDetails extends DefaultItemDetails implements RollupDetails {

	
	/**
	 * Each non-map constructor only forwards its arguments to the matching DefaultItemDetails
	 * constructor.
	 */
	public DefaultRollupDetails(String uuid, String name, String htmlPath,
			String atomPath, String externalItemURL, String objectType,
			Set<String> tags, Integer numberComments,
			Integer numberRecommendations, EventConstants.Scope scope, String pictureURL,
			Date lastUpdate, Set<String> authorPeople, 
			Set<GroupMember> authorGroup) {
		super(uuid, name, htmlPath, atomPath, externalItemURL, objectType, tags,
				numberComments, numberRecommendations, scope, pictureURL,
				lastUpdate, authorPeople, authorGroup);
	}



	public DefaultRollupDetails(String uuid, String name, String htmlPath,
			String atomPath, String externalItemURL, String objectType,
			Set<String> tags, Integer numberComments,
			Integer numberRecommendations, EventConstants.Scope scope, String pictureURL,
			Date lastUpdate) {
		super(uuid, name, htmlPath, atomPath, externalItemURL, objectType, tags,
				numberComments, numberRecommendations, scope, pictureURL,
				lastUpdate);
	}



	public DefaultRollupDetails(String uuid, String name, String htmlPath,
			String atomPath, String externalItemURL, String objectType) {
		super(uuid, name, htmlPath, atomPath, externalItemURL, objectType);
	}



	public DefaultRollupDetails(String uuid, String name, String htmlPath,
			String atomPath, String externalItemURL) {
		super(uuid, name, htmlPath, atomPath, externalItemURL);
	}



	public DefaultRollupDetails(Map<String, String> rollupProperties) {
		// Identity and paths go first through the six-argument constructor, and the optional
		// values follow through setters. A missing id, name, path or object type key passes null.
		this(rollupProperties.get("_er_rollup_id"),
             rollupProperties.get("_er_rollup_name"),
             rollupProperties.get("_er_rollup_html_path"),
             rollupProperties.get("_er_rollup_atom_path"),
		     rollupProperties.get("_er_rollup_external_url"),
		     rollupProperties.get("_er_rollup_object_type"));		

		// A present count must be a decimal integer: "12" gives 12, while "twelve" throws
		// NumberFormatException.
		if(rollupProperties.get("_er_rollup_number_comments") != null)
			setNumberComments(Integer.parseInt(rollupProperties.get("_er_rollup_number_comments")));
		if(rollupProperties.get("_er_rollup_number_recommendations") != null)
			setNumberRecommendations(Integer.parseInt(rollupProperties.get("_er_rollup_number_recommendations")));
		
		setTags(expandJSONStringToStringSet(rollupProperties.get("_er_rollup_tags")));
		
		setPictureURL(rollupProperties.get("_er_rollup_picture_url"));
		
		// valueOf needs the exact constant name; an unknown name throws IllegalArgumentException.
		if(rollupProperties.get("_er_rollup_scope") != null)
			setScope(EventConstants.Scope.valueOf(rollupProperties.get("_er_rollup_scope")));
		
		// The value is milliseconds since the epoch, so "86400000" gives a Date one day after the
		// epoch. A non-numeric value throws NumberFormatException.
		if(rollupProperties.get("_er_rollup_last_update") != null)
			setLastUpdate(new Date(Long.parseLong(rollupProperties.get("_er_rollup_last_update"))));

		setAuthorPeople(expandJSONStringToStringSet(rollupProperties.get("_er_rollup_author_people")));
		
		// The raw Set cast drops the helper's generic type so the result can be passed to
		// setAuthorGroup.
		setAuthorGroup((Set) expandJSONStringToLeafSet(rollupProperties.get("_er_rollup_author_group"), DefaultGroupMember.class));


		String content = rollupProperties.get("_er_rollup_content");

		EventConstants.ContentType contentType = null;
		String contentTypeString = rollupProperties.get("_er_rollup_content_type");
		
		// A missing content type falls back to NONE, so setContent always gets a non-null type
		// even when the content string is absent.
		if(contentTypeString != null)
			contentType = EventConstants.ContentType.valueOf(contentTypeString);
		else
			contentType = EventConstants.ContentType.NONE;
		
		setContent(content, contentType);
		
		setContentLanguage(rollupProperties.get("_er_rollup_content_language"));
	}



	/**
	 * Writes the same keys the map constructor reads. A null value is either stored as null or
	 * left out, and the constructor treats both alike, since get returns null in each case.
	 */
	public Map<String, String> serialize() {
		// The capacity is only a sizing hint; the map grows as needed for the seventeen possible
		// keys.
		Map<String, String> props = new HashMap<String, String>(10);
		
		props.put("_er_rollup_id", getUuid());
		props.put("_er_rollup_name", getName());
		props.put("_er_rollup_html_path", getHTMLPath());
		props.put("_er_rollup_atom_path", getAtomPath());
		props.put("_er_rollup_external_url", getExternalItemURL());
		props.put("_er_rollup_object_type", getObjectType());

		if(getNumberComments() != null)
			props.put("_er_rollup_number_comments", getNumberComments().toString());
		else
			props.put("_er_rollup_number_comments", null);
				
		if(getNumberRecommendations() != null)
			props.put("_er_rollup_number_recommendations", getNumberRecommendations().toString());
		else
			props.put("_er_rollup_number_recommendations", null);
		
		if(getScope() != null)
			props.put("_er_rollup_scope", getScope().toString());
		
		props.put("_er_rollup_tags", flattenStringSetToJSONString(getTags()));
		props.put("_er_rollup_picture_url", getPictureURL());
		
		// Written as epoch milliseconds, so the constructor's Long.parseLong rebuilds the same
		// instant.
		if(getLastUpdate() != null)
			props.put("_er_rollup_last_update", Long.toString(getLastUpdate().getTime()));

		props.put("_er_rollup_author_people", flattenStringSetToJSONString(getAuthorPeople()));
		
		props.put("_er_rollup_author_group", flattenLeafSetToJSONString(getAuthorGroup()));

		props.put("_er_rollup_content", getContent());
		
		props.put("_er_rollup_content_language", getContentLanguage());
		
		// Left out when null, which the map constructor then reads back as NONE rather than null.
		if(getContentType() != null)
			props.put("_er_rollup_content_type", getContentType().toString());
		
		return props;
	}

}
