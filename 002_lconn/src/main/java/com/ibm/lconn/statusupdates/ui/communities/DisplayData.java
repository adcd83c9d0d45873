/*
 * Holds the data a dialog collects: a map of ResultObjects keyed by DlgConst names, plus an
 * optional map of default values. In dialog mode, validateAllResults checks each field,
 * setResultsMap copies each field's live value into its stored result, and getResult then reads
 * it. Outside dialog mode, getResult answers from the default values instead.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DisplayData {

	private int _returnCode;
	private Map _resultMap;		// an map of ResultObject 
	private Map _defaultValueMap;
	protected boolean _isDialog;
	private String _userRole;
	private String _userName;
	private String _ownerDisplayName;
	private String _ownerEmail;

	public DisplayData() {
		_resultMap = new HashMap();
		_defaultValueMap = null;
		_isDialog = true;
	}

	public DisplayData(boolean isDialog) {
		_resultMap = new HashMap();
		_defaultValueMap = null;
		_isDialog = isDialog;
	}

	public int getReturnCode() {
		return _returnCode;
	}

	public void setReturnCode(int returnCode) {
		_returnCode = returnCode;
	}

	public void addToResultMap(String key, ResultObject resultObject) {
		_resultMap.put(key, resultObject);
	}
	
	public boolean validateAllResults() {
		boolean b = true;
		
		// Runs every validator without stopping at the first failure, so each invalid field
		// reports its own error; with a HashMap the order of those reports is unspecified.
		for (Iterator it = _resultMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry)it.next();
			ResultObject ro = (ResultObject)me.getValue();
			if (!ro.validateResult()) b = false;
		}
		
		return b;
	}
	
	// get Object result and put in simple result
	public void setResultsMap() {
		for (Iterator it = _resultMap.entrySet().iterator(); it.hasNext();) {
			ResultObject ro = (ResultObject)((Map.Entry)it.next()).getValue();
			ro.setResult(ro.getObjectResult());
		}
	}

	public Object getResult(String key) {		
		// In dialog mode a missing key yields null, and the default values are not consulted.
		if (_isDialog && (_resultMap != null)) {
			ResultObject ro = (ResultObject)_resultMap.get(key);
			if (ro != null) return ro.getResult();
		}
		
		if ((_defaultValueMap != null) && (!_isDialog)) {
			return _defaultValueMap.get(key);
		}
		
		return null;
	}
	
	public Map getResultMap() {
		return _resultMap;
	}
	
	public void setDefaultValue(String key, Object value) {
		// Null values are dropped, and the map is created on first use.
		if (value == null) return;
		if (_defaultValueMap == null) {
			_defaultValueMap = new HashMap();
		}
		_defaultValueMap.put(key, value);
	}

	public Object getDefaultValue(String key) {
		if (key == null) return null;
		Object retValue = null;
		if (_defaultValueMap != null) {
			retValue = _defaultValueMap.get(key);
		}
		return retValue;
	}
	
	public Map getDefaultValues() {
		return _defaultValueMap;
	}
	
	/**
	 * Passes each default to the ResultObject under the same key, which decides how to show it.
	 * Keys without a ResultObject are ignored, and nothing is stored in the default map.
	 */
	public void setDefaultValues(Map defaultValues) {
		for (Iterator iter = defaultValues.entrySet().iterator(); iter.hasNext();) {
			Map.Entry mapEntry = (Map.Entry)iter.next();
			Object key = mapEntry.getKey();
			Object value = mapEntry.getValue();
			ResultObject ro = (ResultObject)_resultMap.get(key);
			if (ro != null) ro.setDefaultValue(value);
		}
	}
	
	/**
	 * Stores a fixed value as a plain ResultObject, replacing any object already under that key.
	 */
	public void setValue(String key, Object value) {
		ResultObject ro = new ResultObject(key, value);
		addToResultMap(key, ro);
	}
	
	public String getUserRole() {
		return _userRole;
	}
	
	protected String getUserName() {
		// An empty or missing name is replaced with Default User, and the replacement is kept.
		if (_userName == null || _userName.equals("")) {
			_userName = "Default User";
		}
		return _userName;
	}
}
