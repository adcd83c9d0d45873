package com.ibm.lconn.events.internal.object;

import com.ibm.ventura.util.ResourceBundleHelper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

@SuppressWarnings("restriction")
public class JSONAwareEventObject {
	
	private static final String CLASS_NAME = JSONAwareEventObject.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);	 
	private static final ResourceBundleHelper bundle = new ResourceBundleHelper(JSONAwareEventObject.class);

	
	private static final String NULL  = "_null_";
	private static final String EMPTY = "_empty_";
	
	/**
	 * This is the separator written between elements: closing quote, comma, opening quote.
	 */
	private static Pattern jsonObjectSplit = Pattern.compile("\",\"");
	/**
	 * Separates a key from its value inside one map entry.
	 */
	private static Pattern jsonNVSplit = Pattern.compile("\":\"");
	
	
    /**
     * To create a flat JSON string to be saved to database from List. For DB, 
     * we use JSON, but we keep the API POJO object with fields as list.
     * 
     * @param list 
     * The list from where the json string will be generated
     * 
     * @return flattened JSON string from List
     */
	protected String flattenStringListToJSONString(List<String> list) {
		// Null stays null and an empty list becomes "{}", mirroring how the expand methods read
		// them back.
		if (list == null) {
			return null;
		} else if (list.size() == 0) {
			return "{}";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		boolean atLeastOne = false;
		// Null and empty elements are kept as placeholders, so they come back as null and "" after
		// expanding.
		for (String id : list) {
			buffer.append("\"");
			buffer.append(getStringValue(id));
			buffer.append("\",");
			atLeastOne = true;
		}
		if (atLeastOne) {
			// Overwrite the trailing comma with the closing brace. For example, ["a","b"] gives
			// {"a","b"}.
			buffer.setCharAt(buffer.length() - 1, '}');
		} else {
			buffer.append("}");
		}
		return buffer.toString();
	}
	
    /**
     * To create a list from a JSON string. For DB, we use JSON, but we want the
     * API POJO object to have a list rather than json string.
     * The string is split on "," rather than on plain commas so values containing commas stay whole.
     * @param jsonStr the json string
     * @return list
     */
	protected List<String> expandJSONStringToStringList(String jsonStr) {
		List<String> list = null;
		// Null or blank input gives null, but "{}" gives an empty list. Callers can tell "never
		// stored" apart from "stored empty".
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		} else if (jsonStr.equals("{}")) {
			list = new ArrayList<String>();
		} else if (jsonStr.charAt(0) == '{' && jsonStr.charAt(jsonStr.length() - 1) == '}') {
			list = new ArrayList<String>();
			// Strip the opening {" and closing "} so that only the separators between elements
			// remain. For example, {"a","b"} becomes a","b and splits into a and b.
			String[] ids = jsonObjectSplit.split(jsonStr.substring(2, jsonStr.length() - 2));
			for (String id : ids) {
				list.add(inflateStringValue(id));
			}
		} else {
			// Anything not wrapped in braces is logged and rejected with IllegalArgumentException.
			String msg = bundle.getString("error.not.json.string", jsonStr);
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.logp(Level.SEVERE, CLASS_NAME, "expandJSONStringToStringList", msg);
			throw new IllegalArgumentException(msg);
		}	
		return list;
	}
	
    
    /**
     * To create a flat JSON string to be saved to database from Map. For DB, 
     * we use JSON, but we keep the API POJO object with fields as Map.
     * 
     * @param map 
     * The Map from where the json string will be generated
     * 
     * @return flattened JSON string from Map
     */
	protected String flattenStringMapToJSONString(Map<String,String> map) {
		if (map == null) {
			return null;
		} else if (map.size() == 0) {
			return "{}";
		}
	   	StringBuffer buffer = new StringBuffer();
	   	buffer.append("{");
	   	for (String key : map.keySet()) {
	   		String value = map.get(key);
	   		// A null map value is stored as the empty placeholder, so it reads back as "" rather
	   		// than null.
	   		if (value == null) {  value = ""; }
	   		buffer.append("\"");
			buffer.append(getStringValue(key));
			buffer.append("\":\"");
			buffer.append(getStringValue(value));
			buffer.append("\",");
	   	}
		// The map is non-empty here, so there is always a trailing comma to replace.
		buffer.setCharAt(buffer.length() - 1, '}');
	   	return buffer.toString();
	}
	
   
    /**
     * To create a map from a JSON string. For DB, we use JSON, but we want the
     * API POJO object to have a Map rather than json string.
     * 
     * @param jsonStr the json string
     * 
     * @return Map
     */
	protected Map<String,String> expandJSONStringToStringMap(String jsonStr) {
		Map<String,String> map = null;
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		} else if (jsonStr.equals("{}")) {
			map = new HashMap<String,String>();
		} else if (jsonStr.charAt(0) == '{' && jsonStr.charAt(jsonStr.length() - 1) == '}') {
			map = new HashMap<String,String>();
			String[] ids = jsonObjectSplit.split(jsonStr.substring(2, jsonStr.length() - 2));
			for (String id : ids) {
	   			// Each entry looks like key":"value after the outer split.
	   			String keyValue[] = jsonNVSplit.split(id);
				map.put(inflateStringValue(keyValue[0]), inflateStringValue(keyValue[1]));
			}
		} else {
			String msg = bundle.getString("error.not.json.string", jsonStr);
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.logp(Level.SEVERE, CLASS_NAME, "expandJSONStringToStringMap", msg);
			throw new IllegalArgumentException(msg);
		}
		return map;
	}
	
    /**
     * To create a flat JSON string to be saved to database from a Set. For DB, 
     * we use JSON, but we keep the API POJO object with fields as list.
     * Null and empty elements are skipped.
     * 
     * @param set 
     * The Set from where the json string will be generated
     * 
     * @return flattened JSON string from Set
     */
	protected String flattenStringSetToJSONString(Collection<String> set) {
		if (set == null) {
			return null;
		} else if (set.size() == 0) {
			return "{}";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		boolean atLeastOne = false;
		for (String id : set) {
			// Skipped elements mean a non-empty set can still produce "{}".
			if (id != null && !id.equals("")) {
				buffer.append("\"");
				buffer.append(getStringValue(id));
				buffer.append("\",");
				atLeastOne = true;
			}
		}
		if (atLeastOne) {
			buffer.setCharAt(buffer.length() - 1, '}');
		} else {
			buffer.append("}");
		}
		return buffer.toString();
	}
	
    /**
     * To create a set from a JSON string. For DB, we use JSON, but we want the
     * API POJO object to have a Set rather than json string.
     * 
     * @param jsonStr the json string
     * 
     * @return Set
     */
	protected Set<String> expandJSONStringToStringSet(String jsonStr) {
		Set<String> set = null;
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		} else if (jsonStr.equals("{}")) {
			set = new HashSet<String>();
		} else if (jsonStr.charAt(0) == '{' && jsonStr.charAt(jsonStr.length() - 1) == '}') {
			// Duplicate stored elements collapse into one.
			set = new HashSet<String>();
			String[] ids = jsonObjectSplit.split(jsonStr.substring(2, jsonStr.length() - 2));
			for (String id : ids) {
				set.add(inflateStringValue(id));
			}
		} else {
			String msg = bundle.getString("error.not.json.string", jsonStr);
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.logp(Level.SEVERE, CLASS_NAME, "expandJSONStringToStringSet", msg);
			throw new IllegalArgumentException(msg);
		}	
		return set;
	}
	
	/*
	 * Escapes an element value; null and empty values get placeholders.
	 */
	private String getStringValue(String str) {
		if (str == null) {
			return NULL;
		} else if (str.equals("")) {
			return EMPTY;
		} else {
			return StringEscapeUtils.escapeJavaScript(str);
		}
	}
	
	
	/*
	 * Unescapes an element value, turning the placeholders back into null and empty values.
	 */
	private String inflateStringValue(String str) {
		if (str == null || str.equals(NULL)) {
			return null;
		} else if (str.equals(EMPTY)) {
			return "";
		} else {
			return StringEscapeUtils.unescapeJavaScript(str);
		}
	}
    
    /**
     * To create a flat JSON string to be saved to database from a set of EventObjectLeafSerializer. For DB, 
     * we use JSON, but we keep the API POJO object with fields as list.
     * 
     * @param set
     * The Set from where the json string will be generated
     * 
     * @return flattened JSON string from Set, or null if the set is null or empty
     */
	protected String flattenLeafSetToJSONString(Set<? extends EventObjectLeafSerializer> set) {
		String jsonStr = null;
		if (set != null && set.size() > 0) {
			List<String> stringList = new ArrayList<String>(set.size());
			for (EventObjectLeafSerializer oLeaf : set) {
				stringList.add(oLeaf.serialize());
			}
			jsonStr = flattenStringListToJSONString(stringList);
		}
		return jsonStr;
	}
    
    /**
     * To create a set of a class belonging to EventObjectLeafSerializer. For DB, we use JSON, but we want the
     * API POJO object to have a Set rather than json string.
     * 
     * @param jsonValue the json string
     * @param cls the leaf class, which needs a constructor taking LeafData
     * 
     * @return Set
     */
	protected Set<? extends EventObjectLeafSerializer> expandJSONStringToLeafSet(
																             String jsonValue, 
																             Class<? extends EventObjectLeafSerializer> cls) {
		// Stays null for null or blank input, or when the leaf class has no LeafData constructor;
		// that failure is logged.
		Set<EventObjectLeafSerializer> outSet = null;
		try {
			Constructor<? extends EventObjectLeafSerializer> iConstructor = 
					cls.getDeclaredConstructor(LeafData.class);
			List<LeafData> inList = expandJSONStringToLeafData(jsonValue);
			if (inList != null) {
				outSet = new HashSet<EventObjectLeafSerializer>(inList.size());
				for (LeafData leafData : inList) {
					try {
						// An element whose constructor throws is logged and skipped, so the
						// remaining elements are still returned.
						outSet.add(iConstructor.newInstance(leafData));
					} catch (Exception e) {
						if (LOGGER.isLoggable(Level.SEVERE))
							LOGGER.logp(Level.SEVERE, CLASS_NAME, "createSetFromJSONString", e.getMessage(), e);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.logp(Level.SEVERE, CLASS_NAME, "createSetFromJSONString", e.getMessage(), e);
		}
		return outSet;
	}
	
	/**
	 * Wraps each expanded string element, which may be null, in a LeafData for the leaf
	 * constructors.
	 */
	private List<LeafData> expandJSONStringToLeafData(String jsonStr) {
		List<LeafData> outList = null;
		List<String> inList = expandJSONStringToStringList(jsonStr);
		if (inList != null) {
			outList = new ArrayList<LeafData>();
			for (String idStr : inList) {
				outList.add(new LeafData(idStr));
			}
		}
		return outList;
	}
}
