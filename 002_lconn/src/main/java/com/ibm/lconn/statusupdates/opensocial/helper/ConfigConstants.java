/*
 * String keys shared by the helpers: SHARE and TEAM are the personality values that
 * MessageDlg.setPersonality and NameUtil.isValidName compare against, with TEAM as the default in
 * both.
 */
package com.ibm.lconn.statusupdates.opensocial.helper;

@SuppressWarnings("nls")
public class ConfigConstants {
	
    public static final String SYMPHONY= "SYMPHONY"; //$NON-NLS-1$
    public static final String NOTES= "NOTES"; //$NON-NLS-1$
    public static final String SAMETIME= "SAMETIME"; //$NON-NLS-1$
	
    public static final String SHARE_SERVICE_PERSONALITY = "SHARE"; //$NON-NLS-1$
    public static final String TEAM_SERVICE_PERSONALITY = "TEAM"; //$NON-NLS-1$
    public static final String CMIS_TRANSPORT = "CMIS"; //$NON-NLS-1$
    public static final String QCS_TRANSPORT = "QCS"; //$NON-NLS-1$
}
