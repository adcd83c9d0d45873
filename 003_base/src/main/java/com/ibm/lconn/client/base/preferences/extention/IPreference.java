/*
 * Declares what a preference contributor supplies: getType reports one of the two codes below, and
 * the other methods save, load, show and migrate account connection settings.
 */
package com.ibm.lconn.client.base.preferences.extention;

import com.ibm.lconn.client.base.common.platform.AccountData;

import java.util.HashMap;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public interface IPreference
{
	/**
	 * Interface fields are implicitly public static final, so these act as the type codes getType
	 * can return.
	 */
	public int NOTES = 0;
	public int SAMETIME = 1;
	
	public int getType();  
	
	public void advdPerformOK(String EditCServer);
	
  public boolean performOkay(String ServerURL,String AccountName,String User,String Credentials);
  public HashMap getConnectionSettingFromStore();
  public String advdGetAuthType();

  
  public boolean isCredentialDisabled();
  
  public boolean displayControlOffline(Control group,Text ServerURL);

  
  public void upgradeAccounts();

  
  public void updateAccounts(AccountData aData);
  
}
