package com.ibm.lconn.statusupdates;

/**
 * @see com.ibm.lconn.statusupdates.StatusUpdatrExtension
 * Represents a status updatr -- a service that is updated when the Set My Status
 * dialog's post button is pushed.
 */
public interface StatusUpdatr {

	/**
	 * Sets the status of the service.
	 * @param status the entry to post to the service
	 * @return true if the update succeeded or attempted. false if no attempts were made,
	 * i.e., the status updatr was not enabled.
	 */
	public boolean setStatus(String status);
	
	/**
	 * @return true if the status updatr is enabled, false otherwise.
	 */
	public boolean isEnabled();
}
