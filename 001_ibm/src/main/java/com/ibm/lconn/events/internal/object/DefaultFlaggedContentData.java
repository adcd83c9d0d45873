/*
 * Holds a flag category, a flag count and a set of flagged categories, and converts them to and
 * from a map of strings keyed by the flagged constants. serialize writes all three keys, with the
 * set flattened to a JSON string, and the map constructor reads them back.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.FlaggedContentData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultFlaggedContentData extends JSONAwareEventObject implements FlaggedContentData, EventObjectNodeSerializer {
	
	private String flagCategory = null; 
	/**
	 * -1 marks a count that was never set or was absent from the map.
	 */
	private int flagCount = -1;
	private Set<String> flaggedCategories = null;
	
	protected DefaultFlaggedContentData() {
		super();
	}
	
	protected DefaultFlaggedContentData(Map<String, String> map) {
		super();
		
		this.flagCategory = map.get(DefaultEventMapConstants.ER_FLAGGED_CATEGORY);
		
		// catch null pointers, just incase
		String sFlagCount = map.get(DefaultEventMapConstants.ER_FLAGGED_COUNT);
		if (sFlagCount != null) {
			// Throws NumberFormatException if the stored count is not a decimal integer.
			this.flagCount = Integer.parseInt(sFlagCount);
		}
		
		// The set is expanded only when the map holds exactly three entries, as serialize
		// produces; otherwise flaggedCategories stays null.
		if (map.size() == 3) {
			// have all values
			this.flaggedCategories = expandJSONStringToStringSet(map.get(DefaultEventMapConstants.ER_FLAGGED_CATEGORIES));
		}
	}

	@Override
	public String getFlagCategory() {
		return this.flagCategory;
	}

	@Override
	public Set<String> getFlaggedCategories() {
		return this.flaggedCategories;
	}

	@Override
	public int getFlaggedCount() {
		return this.flagCount;
	}

	@Override
	public void setFlagCategory(String category) {
		this.flagCategory = category;		
	}
	
	@Override
	public void setFlaggedCategories(Set<String> categories) {
		this.flaggedCategories = categories;
	}

	@Override
	public void setFlaggedCount(int flagCount) {
		this.flagCount = flagCount;
	}

	@Override
	public Map<String, String> serialize() {
		Map<String,String> map = new HashMap<String,String>(3);
		map.put(DefaultEventMapConstants.ER_FLAGGED_CATEGORY, this.flagCategory);
		// The count is stored as text, so an unset count round-trips as "-1".
		map.put(DefaultEventMapConstants.ER_FLAGGED_COUNT, Integer.toString(this.flagCount));
		map.put(DefaultEventMapConstants.ER_FLAGGED_CATEGORIES, flattenStringSetToJSONString(this.flaggedCategories));
		
		return map;
	}

}
