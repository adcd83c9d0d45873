package com.ibm.lconn.statusupdates;

import com.ibm.lconn.statusupdates.ui.StatusUpdatrUI;

import java.util.ArrayList;

/**
 * @see com.ibm.lconn.statusupdates.StatusUpdatr
 * Represents a status updatr extension -- services that are updated when the Set My Status
 * dialog's post button is pushed. These extensions are identified as services that support
 * the updating of one or more statuses.
 */
public class StatusUpdatrExtension {

	private String id;
	/**
	 * The name is the sort and uniqueness key used by the activator's extension set.
	 */
	private String name;
	/**
	 * Null until set, including when the class could not be created.
	 */
	private StatusUpdatr updatr;
	private StatusUpdatrUI updatrUI;
	private ArrayList feeds;
	private StatusUpdatrAuth updatrAuth; 
	
	/**
	 * @param id the extension id
	 * @param name the extension name
	 */
	public StatusUpdatrExtension(String id, String name){
		this.id = id;
		this.name = name;
	}
	
	/**
	 * @param statusUpdatr sets the status updatr
	 */
	public void setStatusUpdatr(StatusUpdatr statusUpdatr){
		updatr = statusUpdatr;
	}
	
	/**
	 * @param statusUpdatrUI the status updatr UI
	 */
	public void setStatusUpdatrUI(StatusUpdatrUI statusUpdatrUI){
		updatrUI = statusUpdatrUI;
	}
	
	/**
	 * @return the status updatr
	 */
	public StatusUpdatr getStatusUpdatr(){
		return updatr;
	}

	/**
	 * @return the status updatr UI or null if there is none
	 */
	public StatusUpdatrUI getStatusUpdatrUI(){
		return updatrUI;
	}

	/**
	 * @return the unique extension id supplied
	 */
	public String getId(){
		return id;
	}
	
	/**
	 * @return the extension name
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Adds the specified feedr
	 * @param feedr the feedr to add
	 */
	public void addFeedr(StatusUpdatrFeedr feedr){
		// The list is created on the first add, so an extension without feedrs holds none.
		if (feeds == null){
			feeds = new ArrayList();
		}
		// Duplicates are kept; the same feedr added twice appears twice.
		feeds.add(feedr);
	}

	/**
	 * @return the statusUpdatrFeedr's added
	 */
	public StatusUpdatrFeedr [] getFeedrs(){
		// Returns null, not an empty array, when no feedr was ever added.
		if (feeds == null){
			return null;
		}
		return (StatusUpdatrFeedr[]) feeds.toArray(new StatusUpdatrFeedr[feeds.size()]);
	}
	
	
	/**
	 * @param statusUpdatrAuth sets the status updatr auth
	 */
	public void setStatusUpdatrAuth(StatusUpdatrAuth statusUpdatrAuth){
		this.updatrAuth = statusUpdatrAuth;
	}
	
	/**
	 * @return the status updatr auth or null if there is none
	 */
	public StatusUpdatrAuth getStatusUpdatrAuth(){
		return updatrAuth;
	}	
}
