/*
 * Keys under which dialog fields register their ResultObjects in DisplayData and are read back
 * with getResult.
 */
package com.ibm.lconn.statusupdates.ui.communities;

public class DlgConst {

	public static String ACTIVITYK = "ACTIVITY";
	public static String ACTIVITYIDK = "ACTIVITYID";
	public static String ACTTAGSK = "ACTTAGS";
	public static String PARENTIDK = "PARENTID";
	public static String SHAREWITHK = "SHAREWITH";
	public static String READERSK = "READERS";
	public static String OWNERSK = "OWNERS";
	public static String TAGSK = "TAGS";
	public static String NAMEK = "NAME";
	/**
	 * Holds the same string as NAMEK, so both keys address one entry in a map.
	 */
	public static String TASKK = "NAME";
	public static String DESCRIPTIONK = "DESCRIPTION";
	public static String MESSAGEK = "MESSAGE";
	public static String DUEDATEK = "DUEDATE";
	public static String PRIVATEK = "PRIVATE";
	public static String FILEPATHK = "FILEPATH";
	public static String LINKK = "LINK";
	public static String ACTIVITYPICKK = "PICKACTIVITY";
	public static String NEWACTIVITYK = "NEWACTIVITY";
	public static String NEWACTNODEK = "NEWACTNODE";
	/**
	 * Key used by the community picker in CommunityDialog.
	 */
	public static String COMMUNITYPICKK = "PICKCOMMUNITY";
	public static String CHATTRANSCTIPTK = "CHATTRANSCTIPT";
	public static String PRIORITYK = "PRIORITY";
	public static String ISPUBLICK = "ISPUBLIC";
}
