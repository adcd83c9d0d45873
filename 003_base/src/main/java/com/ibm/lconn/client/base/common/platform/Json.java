/*
 * Holds parsed data as either a lazily created key map or a lazily created element list, and both
 * getters return null until something is added.
 */
package com.ibm.lconn.client.base.common.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Json {

	private Map _map = null;
	private List _list = null;
	
	public Json(){}
	
	public void addKey(String key, Object value){
		
		if (_map == null){
			_map = new HashMap();
		}
		
		// A repeated key turns its value into a list: adding "a" with 1 and then 2 stores [1, 2],
		// and a third value is appended to that list.
		if(_map.containsKey(key)){
			//Add this value to the existing list
			Object o = _map.get(key);
			if(o instanceof List) {
				((List) o).add(value);
			}else{
				//Convert the existing value to a list
				List list = new ArrayList();
				list.add(o);
				list.add(value);
				_map.put(key, list);
			}
		}else{
			_map.put(key, value);
		}
		
	}
	
	public void addElement(Object element){
		
		if (_list == null){
			_list = new ArrayList();
		}
		_list.add(element);
	}
	
	public Object get(String key){
		if (_map != null && _map.containsKey(key))
			return _map.get(key);
		else
			return null;
	}
	
	public Map getMap(){
		return _map;
	}
	
	public List getList(){
		return _list;
	}
}
