/*
 * Holds one dialog field's result. Subclasses supply validation, reading of the live value and
 * display of a default, while the stored result holds what getResult returns.
 */
package com.ibm.lconn.statusupdates.ui.communities;

public class ResultObject {

	Object _result;
	public String _mapKey;

	public ResultObject(String mapKey) {
		_mapKey = mapKey;
	}
	
	public ResultObject(String mapKey, Object result) {
		_mapKey = mapKey;
		_result = result;
	}

	/**
	 * The base class accepts any value, reads no live value and ignores defaults.
	 */
	public boolean validateResult() {
		return true;
	}

	public Object getObjectResult() {
		return null;
	}

	public void setResult(Object result) {
		_result = result;
	}
	
	public Object getResult() {
		return _result;
	}
	
	public String getMapKey() {
		return _mapKey;
	}
	
	public void setMapKey(String key) {
		_mapKey = key;
	}
	
	public void setDefaultValue(Object defaultValue){
	}
}
