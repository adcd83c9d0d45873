package com.ibm.lconn.statusupdates.opensocial.model;

/*
 * UserAndCommId class to store unique user and community id
 * to avoid resending the id to server to get username and communtiy name
 * uses IdList class to store the unique record
 * 
 */
public class UserAndCommId {
	private static UserAndCommId _idStore = null;
	public static IdList _list = null;

	/**
	 * _list is created together with the instance on the first call, so add and get need
	 * getInstance to have run first.
	 */
	public static UserAndCommId getInstance() {

		if (_idStore == null) {
			_idStore = new UserAndCommId();

			_list = new IdList();
		}
		return _idStore;
	}

	/**
	 * Null and empty ids are skipped, and repeats are not filtered here.
	 */
	public void add(String id) {
		if(id != null && !id.isEmpty()) {
			_list.add(id);
		}
	}

	/**
	 * For example, with "ABC" stored, get("abc") returns "ABC"; without a match the argument comes
	 * back unchanged.
	 */
	public String get(String id) {
		String inMemoryId = _list.containsid(id);
		if(inMemoryId.equals("")) {
			return id;
		} else {
			return inMemoryId;
		}
	}
}
