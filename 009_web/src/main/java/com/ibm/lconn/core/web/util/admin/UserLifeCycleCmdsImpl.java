package com.ibm.lconn.core.web.util.admin;

import com.ibm.connections.directory.services.DSProvider;
import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.lconn.core.web.util.resourcebundle.ResourceBundleHelper;
import com.ibm.lconn.lifecycle.callback.IUserCallback;
import com.ibm.lconn.lifecycle.data.IPerson;
import com.ibm.lconn.lifecycle.data.impl.PersonImpl;
import com.ibm.lconn.lifecycle.spi.IUserLifeCycleSpi;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.JMException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JMX MBEAN implementation of the user life cycle commands.
 * 
 * Works through the application's user life cycle Service Provider Interface (SPI) to read
 * and update the application's persons, and uses the directory service to look users up
 * by external id, email and login.
 * 
 * The only identifier of a user in the managed application db is the external id.
 * 
 * Sync-all and update-all commands run asynchronously; their actions are written to
 * a log file under ${SERVER_LOG_ROOT}.
 */
public class UserLifeCycleCmdsImpl implements UserLifeCycleCmdsImplMBean
{

  private static final Log LOGGER = LogFactory.getLog(UserLifeCycleCmdsImpl.class);
  private static ResourceBundleHelper _rbh = new ResourceBundleHelper("com.ibm.lconn.core.web.util.resources.LifeCycleMessages");              
  
  private IUserLifeCycleSpi _userLifeCycleSpi = null;					// The user lifecycle service provider interface.
  private String _componentName = null;									// the component being managed, e.g. profiles.
  /**
   * These counters are written by IUserCallbackImpl. Only the instance that a sync-all job creates
   * reports them, so the counts from single-user commands on this instance never reach a report.
   */
  private int _processedCount = 0;
  private int _inactivatedCount = 0;
  private int _fixedUpCount = 0;
  private int _ambiguousCount = 0;
  private int _refreshCount = 0;

  private enum ID_TYPE_ULC {EMAIL, LOGIN};
  /**
   * There is one worker for the whole class, so sync-all jobs from every instance run one at a
   * time in submission order. A second request waits behind a running one.
   */
  private static final ExecutorService _servicePool = Executors.newFixedThreadPool(1);
  
  static final boolean TRACE_EXTENSIVE_CT_SWITCH = false;
  
/**
 * The SPI stays null, so syncMemberByExtIdCommon rejects every call made on such an instance.
 */
public UserLifeCycleCmdsImpl()
{
	// The default constructor has no properties.
}

/**
 * An empty or null app name becomes "unknownApp", which also names the log file.
 */
public UserLifeCycleCmdsImpl(IUserLifeCycleSpi userLifeCycleSpi, String appNameP)
{
  if (LOGGER.isDebugEnabled())
	  LOGGER.debug("entry: appNameP: " + appNameP);
	
  _userLifeCycleSpi = userLifeCycleSpi;									// identify the UserLifeCycle Service Provider, i.e. the application.

  if ((appNameP == null) || (appNameP.length() == 0))
	appNameP = "unknownApp";
  
  _componentName = appNameP;											// Retain the component name, e.g. the app name.
  
}

/*
 * syncMemberByExtIdExt
 * 
 * Store/Update the user and determine if the activation state of the user needs to be changed
 * (activated or inactivated), based on the directory service lookup of the user.
 * 
 */
public int syncMemberByExtIdExt(String memberUidP, HashMap map)
{
	// If there are parameters, then the new external id is the first initial parameter, therefore non-null and must have length.
	String newExtIdLcl = null;
	// Swaps are refused unless they are asked for explicitly.
	boolean allowExtIdSwapLcl = false;
	
	// If the argument exists, there is a new external id string to potentially modify the external id and this is the only address to try for user lifecycle.
	if (map.size() >= 1)
	{
		// The number of map entries decides which keys are read: one entry must be "newExtId", and
		// "allowExtIdSwap" is read only when there are exactly two. For example, a map holding
		// only "allowExtIdSwap" fails here, and with three entries the swap flag is ignored.
		newExtIdLcl = (String) map.get("newExtId");
		if ((newExtIdLcl == null) || (newExtIdLcl.length() == 0))
			wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty"))); // new external id arg must have length, even if it is not used.
	}
		
	// If the argument exists, it is a string boolean which specifies whether an external id swap is allowed.
	if (map.size() == 2)
	{
		String allowExtIdSwapStrLcl = (String) map.get("allowExtIdSwap");
		if ((allowExtIdSwapStrLcl == null) || (allowExtIdSwapStrLcl.length() == 0))
			wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty"))); // Boolean arg must have length.
		
		// Reduce the incoming string representation of a boolean to a boolean.
		allowExtIdSwapLcl = allowExtIdSwapStrLcl.equalsIgnoreCase("true");
	}
	
	return syncMemberByExtIdCommon(memberUidP, newExtIdLcl, allowExtIdSwapLcl);
}

/**
 * Result codes: 2 means the person was fixed up by email or logins, 3 means inactivated because
 * the directory has no entry, 4 means the directory entry is inactive and the person already was,
 * 6 means inactivated because the directory entry is inactive, 7 means activated or refreshed (and
 * moved to the new id if one was given), 8 means the new id was swapped with another stored
 * person, and 9 means the person was already active and the fix-up callback ran. Each failure
 * throws instead of returning a code.
 */
public int syncMemberByExtIdCommon(String extIdP, final String newExtIdP, final boolean allowExtIdSwapP)
{
	PersonImpl foundPersonLcl = null;
	PersonImpl newMbrLcl = null;
	DSObject foundDSObjectLcl = null;
	boolean bInputtedNewExtIdLcl = false;
	boolean bdoSwapExtIdLcl = false;
		
	if (LOGGER.isDebugEnabled())
		LOGGER.debug("entry");
	
	// If the UserLifeCycle SPI handle (spiHandle) was never initialized, exception with an arg.
	if (_userLifeCycleSpi == null)
	{
          if (LOGGER.isDebugEnabled())
	  	LOGGER.debug("_userLifeCycleSpi == null");
          wrapRuntimeException(
	      new IllegalArgumentException(_rbh.getString("error.IUserLifeCycleSpi.null", _componentName)));
	}
	
	// Null and zero length external ids are not allowed.
	if ((extIdP == null) || (extIdP.length() == 0))
	{
		wrapRuntimeException(
			new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	// Either this is a refresh (no new ext id) or an update (a valid new ext id).
	String extIdLcl = extIdP;
	if ((newExtIdP != null) && (!newExtIdP.equals("")))
	{
		// If for some reason the managing app attempted to reset the new external id to the current value, throw an exception.
		if (newExtIdP.equalsIgnoreCase(extIdP))
		{
			wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.externalId.args.the.same")));
		}
            
		// Determine if there is an existing person with the externalId that we want to change to.
		newMbrLcl = (PersonImpl) _userLifeCycleSpi.getPersonByExternalId(newExtIdP);
		if (newMbrLcl != null)
		{
			// If the store found a person with the new external id, then this is a potential swap.
			// No potential swap/error condition condition unless swaps are allowed.
			// Otherwise, exception indicating that the new external id is not allowed, and return.
			if (!allowExtIdSwapP)
			{
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("Error: existing new external id: " + newExtIdP);
                
				throw wrapRuntimeException(
					new RuntimeException(_rbh.getString("error.externalId.already.exists")));
			}
                
			// No error (yet).
			bdoSwapExtIdLcl = true;
		}
            
		// This is set whether or not a swap is pending. From here on, the directory is queried
		// with the new id.
		bInputtedNewExtIdLcl = true;

		// Starting now, always try to pull the update extId from the directory service.
		extIdLcl = newExtIdP;
	}

	// Run the external id against the store.
	foundPersonLcl = (PersonImpl) _userLifeCycleSpi.getPersonByExternalId(extIdP);
	if (foundPersonLcl == null)
	{
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("bogus external id: " + extIdP);

		throw wrapRuntimeException(
			new RuntimeException(_rbh.getString("error.externalId.not.found.in.app.table", extIdP)));
	}

	if (LOGGER.isDebugEnabled())
	{
		LOGGER.debug("internalId: " + foundPersonLcl.getInternalId());
		LOGGER.debug("state: " + foundPersonLcl.getState());
	}
	
	String emailLcl = null;
	Collection<String> loginsLcl = null;
	String displayNameLcl = null;
	DSProvider directoryServiceProviderLcl = DSProviderFactory.INSTANCE.getProfileProvider();

	try
	{
		// Always do an uncached lookup: invalidate the cache entry first.
		directoryServiceProviderLcl.invalidateDSObjectByExactIdMatch(extIdLcl, 0);
                
		foundDSObjectLcl = directoryServiceProviderLcl.searchUserByExactIdMatch(extIdLcl);
	}
	catch (DSException dsLcl)
	{
		throw wrapRuntimeException(
			(dsLcl.getCause() != null) ? dsLcl.getCause() : dsLcl);
	}
	if (foundDSObjectLcl == null)
	{
		// Public interface user desires to activate, however looked up new external id does not exist. Return exception.
		if (bInputtedNewExtIdLcl)
		{
			throw wrapRuntimeException(
				new RuntimeException(_rbh.getString("error.activating.old.but.new.does.not.exist")));
		}
			
		// Public interface user desires to inactivate, however existing stored user is already inactive. Return exception.
		if (foundPersonLcl.getState() == IPerson.State.INACTIVE)
		{
			throw wrapRuntimeException(
				new RuntimeException(_rbh.getString("error.inactivating.inactive.user")));
		}
		
		// Try to fix up the user by email/logins first.
		if (new IUserCallbackImpl(true, null, false, false, false, true).
			onPersonFix(foundPersonLcl))
		{
        	outputLogMessage(_rbh.getString("info.fixing.log", foundPersonLcl.getDisplayName(), foundPersonLcl.getExtId()));
		   // This method makes no state change on this path; the callback has already stored the
		   // fix-up.
		   return 2; 
		}
		   
		// Otherwise, the user is not in the directory service. Inactivate.
		emailLcl = "";
		loginsLcl = null;
		foundPersonLcl.setEmail(emailLcl);
		foundPersonLcl.setLogins(loginsLcl);

		foundPersonLcl.setState(IPerson.State.INACTIVE);
		_userLifeCycleSpi.updatePerson(foundPersonLcl);

		// Echo the activation/deactivation, if appropriate, to the current managing app log.
		outputLogMessage(_rbh.getString("info.deactivating.log", foundPersonLcl.getDisplayName(), foundPersonLcl.getExtId()));
		publishAuditEvent(foundPersonLcl, extIdP);

		// Inactivate, return new status.
                return 3;
	}        
            
	// Directory service has the user, but inactive.
	if (foundDSObjectLcl.is_inactive())
	{
		// If the directory service found the new external id and it is inactive, and new external id was specified, return exception.
		if (bInputtedNewExtIdLcl)
		{
			throw wrapRuntimeException(
				new RuntimeException(_rbh.getString("error.activating.new.is.inactive")));
		}

		// Already inactive on both sides, so nothing is written and no audit event is published.
		if (foundPersonLcl.getState() == IPerson.State.INACTIVE)
			return 4;   // already inactive, no change
		
		// Otherwise, attempt to inactivate.
		emailLcl = "";
		loginsLcl = null;
		foundPersonLcl.setEmail(emailLcl);
		foundPersonLcl.setLogins(loginsLcl);

		foundPersonLcl.setState(IPerson.State.INACTIVE);
		_userLifeCycleSpi.updatePerson(foundPersonLcl);

		// Echo the activation/deactivation, if appropriate, to the current managing app log.
		outputLogMessage(_rbh.getString("info.deactivating.log", foundPersonLcl.getDisplayName(), foundPersonLcl.getExtId()));
		publishAuditEvent(foundPersonLcl, extIdP);
            
		return 6;
	}
          
	// Directory service has the user as active. Call the fix up callback unless we are trying to activate the user.
	if ((!bInputtedNewExtIdLcl) && (foundPersonLcl.getState() == IPerson.State.ACTIVE))
	{
		new IUserCallbackImpl(true, null, false, false, false, true).
			onPersonFix(foundPersonLcl);
                
		return 9;   // member already active, fix-up callback has run
	}

	// For movers and new users, put the fetched directory service data into the user now.
	if (!bdoSwapExtIdLcl)
	{
		if (bInputtedNewExtIdLcl)
			foundPersonLcl.setExtId(newExtIdP);

		emailLcl = foundDSObjectLcl.get_email();
		loginsLcl = foundDSObjectLcl.get_login();
		displayNameLcl = foundDSObjectLcl.get_name();
            
		foundPersonLcl.setEmail(emailLcl);
		foundPersonLcl.setLogins(loginsLcl);
		foundPersonLcl.setDisplayName(displayNameLcl);

		foundPersonLcl.setState(IPerson.State.ACTIVE);
		_userLifeCycleSpi.updatePerson(foundPersonLcl);
            
		// Echo the activation/deactivation, if appropriate, to the current managing app log.
		outputLogMessage(_rbh.getString("info.activating.log", foundPersonLcl.getDisplayName(), foundPersonLcl.getExtId()));
		publishAuditEvent(foundPersonLcl, extIdP);
            
		return 7;
	}
        
	// The new external id is held by another stored user. Swap with the current user.
        
	// Move the other user out of the way of the new external id.
	newMbrLcl.setExtId(newExtIdP + "x");
	newMbrLcl.setEmail("");
	newMbrLcl.setLogins(null);

	newMbrLcl.setState(IPerson.State.INACTIVE);
	_userLifeCycleSpi.updatePerson(newMbrLcl);
        
	// Update the user data.
	foundPersonLcl.setExtId(newExtIdP);

	emailLcl = foundDSObjectLcl.get_email();
	loginsLcl = foundDSObjectLcl.get_login();
	displayNameLcl = foundDSObjectLcl.get_name();
        
	foundPersonLcl.setEmail(emailLcl);
	foundPersonLcl.setLogins(loginsLcl);
	foundPersonLcl.setDisplayName(displayNameLcl);
        
	foundPersonLcl.setState(IPerson.State.ACTIVE);
	_userLifeCycleSpi.updatePerson(foundPersonLcl);
        
	// Give the moved user the old external id.
	newMbrLcl.setExtId(extIdP);
	// The parked person ends inactive under the old id, so the old id stays in use in the store.
	_userLifeCycleSpi.updatePerson(newMbrLcl);
            
	// Echo the activation/deactivation, if appropriate, to the current managing app log.
	outputLogMessage(_rbh.getString("info.activating.log", foundPersonLcl.getDisplayName(), foundPersonLcl.getExtId()));
	// The audit event is published for the person now holding the new id, with the old id as its previous id.
	publishAuditEvent(foundPersonLcl, extIdP);
            
	return 8;       // activated new external id user, inactivated other user keeping external id
}


public String getMemberExtIdByEmail(String memberEmailP, String orgIdP)
{
	String extIdLcl = null;
	DSObject dsObjectLcl = null;
	String orgIdLcl = null;

	// Null and zero length email string are not allowed.
	if ((memberEmailP == null) || (memberEmailP.length() == 0))
	{
		wrapRuntimeException(
			new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	// Both null and "default" search with a null org id.
	if ((orgIdP != null) && (!orgIdP.equals("default")))
		orgIdLcl = orgIdP;
	
	DSProvider directoryServiceProviderLcl = DSProviderFactory.INSTANCE.getProfileProvider();
	try
	{
		dsObjectLcl = directoryServiceProviderLcl.searchUserByExactEmailMatch(memberEmailP, orgIdLcl);
	}
	catch (DSException dsLcl)
	{
		// A directory failure returns null, while a user that is not found throws
		// IllegalArgumentException, so callers can tell the two apart.
		if (LOGGER.isErrorEnabled())
			LOGGER.error(_rbh.getString("error.lookup.user.in.waltz.exception.email.login", _componentName,
				memberEmailP + " / Orgid: " + orgIdLcl));
		
		// Lookup failed; return null.
		extIdLcl = null;
		return extIdLcl;
	}
	
	if (dsObjectLcl == null)
	{
		throw new IllegalArgumentException(_rbh.getString("error.bad.address.email.or.login", memberEmailP + " / Orgid: " + orgIdLcl));
	}

	extIdLcl = dsObjectLcl.get_id();
	return extIdLcl;
}

public String getMemberExtIdByLogin(String memberLoginP)
{
	String extIdLcl = null;
	DSObject dsObjectLcl = null;
	
	// Null and zero length login string are not allowed.
	if ((memberLoginP == null) || (memberLoginP.length() == 0))
	{
		wrapRuntimeException(
			new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	DSProvider directoryServiceProviderLcl = DSProviderFactory.INSTANCE.getProfileProvider();
	try
	{
		dsObjectLcl = directoryServiceProviderLcl.searchUserByExactLoginUserIdMatch(memberLoginP);
	}
	catch (DSException dsLcl)
	{
		// A directory failure returns null, while a login that is not found throws
		// IllegalArgumentException.
		if (LOGGER.isErrorEnabled())
		LOGGER.error(_rbh.getString("error.lookup.user.in.waltz.exception.email.login",
				_componentName, memberLoginP));
		
		// Lookup failed; return null.
		extIdLcl = null;
		return extIdLcl;
	}
	
	if (dsObjectLcl == null)
	{
		throw new IllegalArgumentException(_rbh.getString("error.bad.address.email.or.login", memberLoginP));
	}

	extIdLcl = dsObjectLcl.get_id();
	return extIdLcl;
}

/**
 * This inactivates regardless of the directory, clearing the email to "" and the logins to null.
 * It returns 0 on success and throws when the id is not stored.
 */
public int inactivateMemberByExtId(String memberUidP)
{
	if ((memberUidP == null) || (memberUidP.length() == 0))
		wrapRuntimeException(
			new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));

	PersonImpl foundPersonLcl = (PersonImpl) _userLifeCycleSpi.getPersonByExternalId(memberUidP);
	if (foundPersonLcl == null)
	{
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("bogus external id: " + memberUidP);

		throw wrapRuntimeException(
			new RuntimeException(_rbh.getString("error.externalId.not.found.in.app.table", memberUidP)));
	}
		
	foundPersonLcl.setEmail("");
	foundPersonLcl.setLogins(null);

	foundPersonLcl.setState(IPerson.State.INACTIVE);
	_userLifeCycleSpi.updatePerson(foundPersonLcl);
	
	// Echo the activation/deactivation, if appropriate, to the current managing app log.
        outputLogMessage(_rbh.getString("info.deactivating.log", foundPersonLcl.getDisplayName(), foundPersonLcl.getExtId()));
	publishAuditEvent(foundPersonLcl, memberUidP);
     
	return 0;
}

/**
 * The person is found by email in the store, not in the directory. The audit event carries no old
 * external id.
 */
public int inactivateMemberByEmail(String memberEmailP)
{
	if ((memberEmailP == null) || (memberEmailP.length() == 0))
		wrapRuntimeException(
			new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));

	PersonImpl foundPersonLcl = (PersonImpl) _userLifeCycleSpi.getPersonByEmail(memberEmailP);
	if (foundPersonLcl == null)
	{
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("bogus email: " + memberEmailP);

		throw wrapRuntimeException(
			new RuntimeException(
				_rbh.getString("error.bad.address.email.or.login", memberEmailP)));
	}
	
	foundPersonLcl.setEmail("");
	foundPersonLcl.setLogins(null);

	foundPersonLcl.setState(IPerson.State.INACTIVE);
	_userLifeCycleSpi.updatePerson(foundPersonLcl);
	
	// Echo the activation/deactivation, if appropriate, to the current managing app log.
        outputLogMessage(_rbh.getString("info.deactivating.log", foundPersonLcl.getDisplayName(), foundPersonLcl.getExtId()));
	publishAuditEvent(foundPersonLcl, null);
      
	return 0;
}

public int inactivateMemberByLoginName(String memberLoginP)
{
	return 0;
}

/*
 * wrapRuntimeException
 * 
 * Throws an IllegalArgumentException as it is; otherwise returns a RuntimeException chain
 * carrying the messages of the exception and its causes.
 */
private final RuntimeException wrapRuntimeException(Throwable causeP)
{
	return wrapRuntimeException(causeP, false);
}

/**
 * A top-level call throws an IllegalArgumentException itself, so callers that ignore the return
 * value still stop there. For any other type, the caller must throw the returned value. Recursive
 * calls never throw, so an IllegalArgumentException deeper in the chain is converted like any
 * other cause.
 */
private final RuntimeException wrapRuntimeException(Throwable causeP, boolean recursiveCallP)
{
	if (!recursiveCallP && causeP instanceof IllegalArgumentException)
	{
		throw (IllegalArgumentException)causeP;
	}
	// Each cause becomes a plain RuntimeException that carries only its localized message. For
	// example, a DSException "a" caused by an IOException "b" becomes RuntimeException("a") caused
	// by RuntimeException("b"). The original exception types and stack traces are not kept.
	Throwable t = causeP.getCause();
	RuntimeException re = new RuntimeException(causeP.getLocalizedMessage(),
		(t == null) ? (t) : wrapRuntimeException(causeP.getCause(), true));
	re.setStackTrace(re.getStackTrace());
	return re;
}

/*
 * syncAllMembersByExtId
 * 
 * Run the ULC user/app callback for all users in the app.  Identify ambiguous, active,
 * and inactive users in the application, and create an output/report.
 * 
 */
public int syncAllMembersByExtId(String fixUpByLoginOrEmailP)
{
	// A full sync always inactivates and never previews, with single-line off by default and
	// multi-line output on.
	return syncAllMembersByExtIdCommon(fixUpByLoginOrEmailP, true, false, "false", "true");
}

public int previewSyncAllMembersByExtId(String fixUpByLoginOrEmailStrP, String verboseStrP, String multiLineStrP)
{
	return syncAllMembersByExtIdCommon(fixUpByLoginOrEmailStrP, true, true, verboseStrP, multiLineStrP);
}

/**
 * The argument checks throw IllegalArgumentException before anything is queued. After that, the
 * caller gets 0 and never sees errors from the job.
 */
public int syncAllMembersByExtIdCommon(String fixUpByLoginOrEmailStrP,
	boolean bInactivateP, boolean bPreviewP, String verboseStrP, String multiLineStrP)
{
	String logFileNameBaseLcl = null;
	
	if (LOGGER.isDebugEnabled())
		LOGGER.debug("Beginning execution of member id update");
	
	if ((fixUpByLoginOrEmailStrP == null) || (fixUpByLoginOrEmailStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((verboseStrP == null) || (verboseStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((multiLineStrP == null) || (multiLineStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	String expandedString = null;
	
	try
	{
		// If the log root cannot be expanded, the job still runs, but without a log file.
		expandedString = expandVariable("${SERVER_LOG_ROOT}");
	}
	catch (Exception ex)
	{
		expandedString = null;
        if (LOGGER.isDebugEnabled())
			LOGGER.debug("Ulc log output exception: 02: ex: " + ex);
        }
	logFileNameBaseLcl = expandedString;
    
    // run the sync on the service pool and return control to the caller
	_servicePool.execute(
		new MemberIdUpdateAllJob(_userLifeCycleSpi, _componentName, fixUpByLoginOrEmailStrP, logFileNameBaseLcl,
				bInactivateP,  bPreviewP,  verboseStrP, multiLineStrP));
    
    if (LOGGER.isDebugEnabled())
        LOGGER.debug("Returning control immediately from sync all");
    
     // the work runs asynchronously; the return value is always 0
    return(0);
}  

/**
 * This holds the command arguments so that the worker thread can build its own instance.
 */
static class MemberIdUpdateAllJob implements Runnable {
	IUserLifeCycleSpi _userLifeCycleSpiLocal = null;							// The user lifecycle service provider interface.
	String _componentNameLocal = null;								   // the component being managed, e.g. profiles.	
	String _fixUpByLoginOrEmailBoolStrLocal = null;
	String _logFileNameBaseLocal = null;
	boolean _bInactivate;
	boolean _bPreview;
	String _bVerboseBoolStrLocal = null;
	String _bMultiLineBoolStrLocal = null;
	
	MemberIdUpdateAllJob(IUserLifeCycleSpi spi, String cName, String fixUpStr, String logBase, boolean inact, boolean pre, String verbStr, String multiStr) {
		_userLifeCycleSpiLocal = spi;
		_componentNameLocal = cName;
		_fixUpByLoginOrEmailBoolStrLocal = fixUpStr;
		_logFileNameBaseLocal = logBase;
		_bInactivate = inact;
		_bPreview = pre;
		_bVerboseBoolStrLocal = verbStr;
		_bMultiLineBoolStrLocal = multiStr;
	}

	public void run() {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Instantiating UserLifeCycleCmdsImpl to sync all");
		
		// instantiate a UserLifeCycleCmdsImpl and then call the async method
		(new UserLifeCycleCmdsImpl(_userLifeCycleSpiLocal, _componentNameLocal)).
                syncAllMembersByExtIdAsync(_fixUpByLoginOrEmailBoolStrLocal, _logFileNameBaseLocal,
			_bInactivate,  _bPreview,  _bVerboseBoolStrLocal, _bMultiLineBoolStrLocal);
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Sync all completed on async thread");
	}
}       

/**
 * The flag strings are non-null here, because the public entry points have already rejected null
 * and empty values.
 */
private int syncAllMembersByExtIdAsync(String fixUpByLoginOrEmailStrP, String logFileNameBaseP,
	boolean bInactivateP, boolean bPreviewP, String verboseStrP, String multiLineStrP)
{
	if (LOGGER.isDebugEnabled())
	    LOGGER.debug("Beginning execution of internal member id update");
	
	// Simple flag for whether or not to fix up [by email or logins] OR log potential fix up if email/login lookup present an external id.	
	boolean bFixUpByLoginOrEmailB = fixUpByLoginOrEmailStrP.equalsIgnoreCase("true");
	boolean bVerboseB = verboseStrP.equalsIgnoreCase("true");
	boolean bMultiLineB = multiLineStrP.equalsIgnoreCase("true");

    // The totals are reset so that each report covers one run only.
    _processedCount = 0;
    _inactivatedCount = 0;
    _fixedUpCount = 0;
    _ambiguousCount = 0;
    _refreshCount = 0;
    
	BufferedWriter logWriterLcl = null;
	String logFileNameBaseLcl = logFileNameBaseP;
	File fileLcl = null;
	if (logFileNameBaseLcl != null)
    {
		// The file name joins the log root, "/", the component name and "UlcSyncCmd.log". For
		// example, a component "profiles" gives "<root>/profilesUlcSyncCmd.log", and a missing app
		// name gives "<root>/unknownAppUlcSyncCmd.log".
		String fileNameLcl = logFileNameBaseLcl + "/" + _componentName + "UlcSyncCmd.log";
		fileLcl = new File(fileNameLcl);
	    if (fileLcl != null)
	    {
	        // A missing file is created. An existing path that is not a regular file, or that
	        // cannot be both read and written, disables logging for the run.
	        if ((!fileLcl.exists()) || ((fileLcl.exists() &&
	                (!fileLcl.isFile() ||  (!fileLcl.canRead() || !fileLcl.canWrite())))))
	        {
	            if (!fileLcl.exists())
	            {
	            	try
	            	{
	            		fileLcl.createNewFile();
	            	}
	            	catch (Exception ex)
	            	{
	            		fileLcl = null;
	            		if (LOGGER.isDebugEnabled())
	            				LOGGER.debug("Ulc log output exception: create file: 01: ex: " + ex);
	            	}
	            }
	            else
	            	fileLcl = null;
	        }
	    }
	}
	if (LOGGER.isDebugEnabled())
		LOGGER.debug("Ulc log output filename, sync all: " + fileLcl);
    if (fileLcl != null)
    {
        try {
        	// The file is opened for appending in UTF-8, so every run adds to the same file.
        	logWriterLcl = new BufferedWriter(
        			new OutputStreamWriter(
        					new FileOutputStream(fileLcl, true), "UTF8"));
        	if (logWriterLcl != null)
        	{
        		// Each write builds its own formatter, so no SimpleDateFormat instance is shared
        		// between threads. Lines are prefixed "[yyyy-MM-dd HH:mm:ss] ".
        		SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		StringBuffer sbTimestampLcl = new StringBuffer();
        		sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));

        		logWriterLcl.newLine();
        		if (!bPreviewP)
        			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.starting.log"));
        		else
        			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + "Starting preview of external id synchronization");
        		logWriterLcl.newLine();
        		logWriterLcl.flush();
        	}
        } catch (Exception ex) {
        	if (LOGGER.isDebugEnabled())
        		LOGGER.debug("Ulc log output exception: 01: ex: " + ex);
        }
    }
    
	// Run the callback over all of the application's users.
	IUserCallbackImpl cb = new IUserCallbackImpl(bFixUpByLoginOrEmailB, logWriterLcl, bInactivateP, bPreviewP, bVerboseB, bMultiLineB);
	try
	{
		_userLifeCycleSpi.updateAllUsers(cb);
	}
	catch (RuntimeException ex)
	{
		if (logWriterLcl != null)
		{
			try { logWriterLcl.close(); } catch (Exception ex2) { }
		}
		throw ex;
	}
	
	// Write summary stats.
	if (logWriterLcl != null)
	{
		try
    	{
			SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		StringBuffer sbTimestampLcl = new StringBuffer();
  			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
            
    		logWriterLcl.newLine();
    		if (!bPreviewP)
    		{
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.processed.count", Integer.toString(_processedCount)));
    			logWriterLcl.newLine();
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.inactivated.count", Integer.toString(_inactivatedCount)));
    			logWriterLcl.newLine();
    			// The real-run report merges fix-ups and refreshes into one updated total, while
    			// the preview reports them separately.
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.updated.count", Integer.toString(_fixedUpCount + _refreshCount)));
    			logWriterLcl.newLine();
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.ambiguous.count", Integer.toString(_ambiguousCount)));
    		}
    		else
    		{
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + "The processed count is: " + Integer.toString(_processedCount));
    			logWriterLcl.newLine();
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + "The inactivated count is: " + Integer.toString(_inactivatedCount));
    			logWriterLcl.newLine();
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + "The updated/logged-action count is: " + Integer.toString(_fixedUpCount));
    			logWriterLcl.newLine();
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + "The refresh count is: " + Integer.toString(_refreshCount));
    			logWriterLcl.newLine();
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + "The ambiguous count is: " + Integer.toString(_ambiguousCount));
    		}
    		
			logWriterLcl.newLine();
			logWriterLcl.newLine();
    		if (!bPreviewP)
    		{
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.ending.log"));
    		}
    		else
    		{
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + "Ending preview of external id synchronization");
                logWriterLcl.newLine();	
    			// The last preview line is the number of persons acted on or flagged. For example,
    			// 2 inactivated, 3 fixed, 1 ambiguous and 4 refreshed give 10.
    			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + Integer.toString(_inactivatedCount + _fixedUpCount + _ambiguousCount + _refreshCount));
    		}

    		logWriterLcl.newLine();
    		logWriterLcl.newLine();
    		logWriterLcl.close();
    	}
    	catch (Exception ex)
    	{
    		if (LOGGER.isDebugEnabled())
    			LOGGER.debug("Ulc log output exception: 02: ex: " + ex);
    	}
	}
    return 0;
}


/**
 * This is an inner class, so every callback adds to the counters of the enclosing instance and
 * writes through its SPI. With preview on, nothing is written to the store, but the counts still
 * grow. A null writer means actions are counted and not logged. One instance handles one person at
 * a time, with no locking.
 */
public class IUserCallbackImpl implements IUserCallback
{
	private boolean _bFixUpByLoginOrEmail_OR_Log = false;
	private boolean _bInactivate = false;
	private boolean _bPreview = false;
	private boolean _bVerbose = false;
	private boolean _bMultiLine = true;
	private BufferedWriter _logWriter = null;
	
	// set when the member was fixed up by email/logins
	private boolean _fixedMember = false;

	// Simple flag for whether or not to fix up [by email or logins] OR log potential fix up if email/login lookup present an external id.	
	public IUserCallbackImpl(boolean bFixUpByLoginOrEmail_OR_LogP, BufferedWriter outputP, boolean bInactivateP, boolean bPreviewP, boolean bVerboseP, boolean bMultiLineP)
	{
		_bFixUpByLoginOrEmail_OR_Log = bFixUpByLoginOrEmail_OR_LogP;
		_logWriter = outputP;
		_bInactivate = bInactivateP;
		_bPreview = bPreviewP;
		_bVerbose = bVerboseP;
		_bMultiLine = bMultiLineP;
	}
	
	/*
	 * public callback to interested clients.
	 */
	public boolean onPersonFix(IPerson personP)
	{
		// initialze
		_fixedMember = false;
		
		// onPerson sets _fixedMember only on the fix-up paths, so it has to be cleared first for a
		// reused callback.
		onPerson(personP);
		
		// whether the member was fixed up
		return(_fixedMember);
	}
	
	/*
	 * Checks one application person against the directory service and refreshes, fixes up,
	 * activates or inactivates it, writing the actions to the log.
	 */
    public void onPerson(IPerson persona)
    {
        PersonImpl peep = (PersonImpl)persona;
        DSObject dsMbrLcl = null;
        _processedCount++;

        // Always do an uncached lookup: invalidate the cache entry first.
        DSProvider directoryServiceProviderLcl = DSProviderFactory.INSTANCE.getProfileProvider();
        try
        {
        	directoryServiceProviderLcl.invalidateDSObjectByExactIdMatch(peep.getExtId(), 0);
        	dsMbrLcl = directoryServiceProviderLcl.searchUserByExactIdMatch(peep.getExtId());
        }
        catch (DSException ex)
        {
        	if (LOGGER.isErrorEnabled())
        		LOGGER.error(_rbh.getString("error.lookup.user.in.waltz.exception", _componentName, peep.getExtId(), peep.getDisplayName()));
        	
        	// On a directory failure the person is skipped entirely and counted only as processed.
        	if (_logWriter != null)
        	{
        		SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		StringBuffer sbTimestampLcl = new StringBuffer();
      			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));

                try {
                	_logWriter.newLine();
                	if (!_bPreview)
                		_logWriter.write("[" + sbTimestampLcl.toString() + "] " +
                				_rbh.getString("error.directory.service.exception", peep.getDisplayName(), peep.getExtId()));
                	else
                		_logWriter.write("[" + sbTimestampLcl.toString() + "] " +
                				"DSex ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + " lookup failed due to directory service exception: ");
    				_logWriter.newLine();
                	_logWriter.flush();
                } catch (Exception ex2) {
                	if (LOGGER.isDebugEnabled())
                		LOGGER.debug("Ulc log output exception: ds exception: ex: " + ex2);
                }
        	}

        	// The directory service lookup failed; skip this person.
        	return;
        }
        
        if (dsMbrLcl != null)
        {	
            // Directory service reports the user inactive; inactivate.
            if (dsMbrLcl.is_inactive())
            {
            	// Inactivation takes the display name from the directory but clears the email to
            	// "" and the logins to null.
            	if (!_bPreview)
            	{
                    peep.setEmail("");
                    peep.setLogins(null);
                    peep.setDisplayName(dsMbrLcl.get_name());
                    peep.setState(IPerson.State.INACTIVE);

                    // If the store update fails, the method returns before the audit event and
                    // before counting.
                    if (!userLifeCycleSpiUpdatePerson(peep))
                    	return;

                    publishAuditEvent(peep, null);
            	}
                	
                if (_logWriter != null)
                {
            		SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            		StringBuffer sbTimestampLcl = new StringBuffer();
          			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
            			
                	try
                	{
                		_logWriter.newLine();
                		if (!_bPreview)
                			_logWriter.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.member.inactivated.log", peep.getDisplayName(), peep.getExtId(), (String) peep.getInternalId()));
                		else
                			_logWriter.write("[" + sbTimestampLcl.toString() + "] " + "InAc ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + " would have been inactivated. " + " ^_");
        				_logWriter.newLine();
        				
        				_logWriter.flush();
                	}
                	catch (Exception ex)
                	{
                		if (LOGGER.isDebugEnabled())
                			LOGGER.debug("Ulc log output exception: inactivating user: ex: " + ex);
                	}
                }
                	
                // A directory entry marked inactive is applied and counted even if the stored
                // person is already inactive.
                _inactivatedCount++;
           }
            else if (peep.getState() == IPerson.State.INACTIVE)
            {
            	// Reactivation depends on the inactivate flag. When it is off, an inactive person
            	// whose directory entry is active stays inactive and is not counted.
            	if (!_bInactivate)
            	{
                    if (_logWriter != null)
                    {
                    	if (_bPreview)
                    	{
                    		SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    		StringBuffer sbTimestampLcl = new StringBuffer();
                  			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
                  			
                    		try
                    		{
	                    		_logWriter.newLine();
	                    		_logWriter.write("[" + sbTimestampLcl.toString() + "] " + "AcSk ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + " would have activation skipped because activation is disabled.");
	        					_logWriter.newLine();
	        					
	        					_logWriter.flush();
                    		}
                    		catch (Exception ex)
                    		{
                    			if (LOGGER.isDebugEnabled())
                    				LOGGER.debug("Ulc log output exception: 11: ex: " + ex);
                    		}
                    	}
                    }
                             	
                	// Activation is disabled; leave the person inactive.
                	return;
            	}
            	else
            	{
            		if (!_bPreview)
            		{
                    	peep.setEmail(dsMbrLcl.get_email());
                    	peep.setLogins(dsMbrLcl.get_login());
                    	peep.setDisplayName(dsMbrLcl.get_name());
                        peep.setState(IPerson.State.ACTIVE);
                            
                        if (!userLifeCycleSpiUpdatePerson(peep))
                        	return;
                            
                        publishAuditEvent(peep, null);
            		}
           
                    if (_logWriter != null)
                    {
                    	SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                		StringBuffer sbTimestampLcl = new StringBuffer();
              			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
              			
                    	try {		
                    		_logWriter.newLine();
	                		if (!_bPreview)
	                			_logWriter.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.activating.log", peep.getDisplayName(), peep.getExtId()));
	                		else
	                			_logWriter.write("[" + sbTimestampLcl.toString() + "] " + "Actv ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + " would have been activated: ");
		    				_logWriter.newLine();
							
							_logWriter.flush();
		    			} catch (Exception ex) {
                    		if (LOGGER.isDebugEnabled())
                    			LOGGER.debug("Ulc log output exception: 11: ex: " + ex);
		    			}
                    }
                    	
                    // Reactivations are counted with the fix-ups, in _fixedUpCount.
                    _fixedUpCount++;
            	}
           }
            else
            {
            	boolean bLoginNotEqual = false;
            	
            	boolean bMissingSignificantData = false;

            	List<String> dsMbrLoginsLcl = null;
            	String dsMbrEmailLcl = null;
            	String dsMbrDisplayNameLcl = null;
            	
                dsMbrLoginsLcl = dsMbrLcl.get_login();
                dsMbrEmailLcl = dsMbrLcl.get_email();
                dsMbrDisplayNameLcl = dsMbrLcl.get_name();
                
                // The display names differ when both are set and not equal, or when exactly one is
                // null. For example, a null name against "Ann" counts as a difference, and null
                // against null does not.
                if (((dsMbrDisplayNameLcl != null) && (peep.getDisplayName() != null) && !(peep.getDisplayName().equals(dsMbrDisplayNameLcl))) ||
                	((peep.getDisplayName() == null) && (dsMbrDisplayNameLcl != null)) ||
                	((dsMbrDisplayNameLcl == null) && (peep.getDisplayName() != null)))
            	{
                  	// differences in one are the same as differences in the other.
            		bMissingSignificantData = true;
            	}               
            
            	// Email is compared only when the names matched, and logins only when nothing
            	// differed yet. So bLoginNotEqual stays false whenever an earlier difference was
            	// found.
            	if (!bMissingSignificantData)
            	{
	                String maybeTmpMbrEmailLcl = dsMbrEmailLcl;
	                String persMbrEmailLcl = peep.getEmail();
	                String dsEmlLclLcl = null;
	                String pmEmlLclLcl = null;
	                
	            	// treat a null email as empty so that the comparison works.
	                if (maybeTmpMbrEmailLcl != null)
	                	dsEmlLclLcl = maybeTmpMbrEmailLcl.toLowerCase(java.util.Locale.US);
	                else
	                {
	                	// A null directory email becomes "", so a refresh stores "" and the log
	                	// prints "" rather than null.
	                	dsMbrEmailLcl = "";
	                	dsEmlLclLcl = "";
	                }
	
	                if (persMbrEmailLcl != null)
	                	pmEmlLclLcl = persMbrEmailLcl.toLowerCase(java.util.Locale.US);
	                else
	                	pmEmlLclLcl = "";
	
	                // differences in one are the same as differences in the other.
	                if (!pmEmlLclLcl.equals(dsEmlLclLcl))
		            	bMissingSignificantData = true;
            	}
            	
            	if (!bMissingSignificantData)
            	{       
	                // members count but not order.
	            	Collection<String> tmpMbrLoginsLcl = peep.getLogins();
	            	bLoginNotEqual = bLoginListMismatch(tmpMbrLoginsLcl, dsMbrLoginsLcl);
            	}
	
            	bMissingSignificantData |= bLoginNotEqual;
	           	if (bMissingSignificantData)
	        	{
		           	String sMaybePreviewPrefix = null;
		           	if (!_bPreview)
	            	{
	            		// Missing significant data, set user data from the registry.
	            		peep.setEmail(dsMbrEmailLcl);
	            		peep.setLogins(dsMbrLoginsLcl);
	            		peep.setDisplayName(dsMbrDisplayNameLcl);
	            		peep.setState(IPerson.State.ACTIVE);
	            			
	            		if (!userLifeCycleSpiUpdatePerson(peep))
	            			return;
	            			
	            		publishAuditEvent(peep, null);
	            		// After one real refresh, multi-line output stays on for the rest of the
	            		// run, for every later entry this callback writes.
	            		_bMultiLine = true;
	            		sMaybePreviewPrefix = " was refreshed: ";
	            	}
		           	else
		           		sMaybePreviewPrefix = " would have been refreshed: ";
                	
                    if (_logWriter != null)
                    {
                    	SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        StringBuffer sbTimestampLcl = new StringBuffer();
              			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));

                        try {
                        	_logWriter.newLine();
                        	String sTempLcl = "[" + sbTimestampLcl.toString() + "] ";
                    		_logWriter.write(sTempLcl + "Refr ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + sMaybePreviewPrefix);
    		        		if (_bMultiLine)
    		        			_logWriter.newLine();
    		        		else
    		        			sTempLcl = "";
    		        		
    	        			// Write the person's current values.
                    		_logWriter.write(sTempLcl + " Existing values: " +
    	        				"Display name: " + peep.getDisplayName() + "  " +
    	        				"Email: " + peep.getEmail() + "  " +
    	        				"Logins: " + peep.getLogins());
    	        			if (_bMultiLine)
    	        				_logWriter.newLine();
                    		
    	        			// Write the directory service values.
                    		_logWriter.write(sTempLcl + " Updated values: " + 
	        					"Display name: " + dsMbrDisplayNameLcl + "  " +
	        					"Email: " + dsMbrEmailLcl + "  " +
	        					"Logins: " + dsMbrLoginsLcl);
                    				
            				_logWriter.newLine();
    						
    						_logWriter.flush();
    						
    						// The refresh count grows only when a writer exists and this write
    						// succeeds.
    						_refreshCount++;
    		        	} catch (Exception ex) {
                    		if (LOGGER.isDebugEnabled())
                    			LOGGER.debug("Ulc log output exception: refresh preview: ex: " + ex);
    					}
                    }
	        	}
	        	else
	        	{
                    // An active person that needs no change is logged only in a verbose preview.
                    if (_logWriter != null)
                    {
                    	if (_bPreview)
                    	{
                    		if (_bVerbose)
                    		{
		                    	SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                		StringBuffer sbTimestampLcl = new StringBuffer();
		              			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
		                		
		                		try {
		                			_logWriter.newLine();
			        				_logWriter.write("[" + sbTimestampLcl.toString() + "] " + "OkAc ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + " is active, would not be refreshed.");
		    						_logWriter.newLine();
		    						
		    						_logWriter.flush();
		                		} catch (Exception ex) {
		                			if (LOGGER.isDebugEnabled())
		                				LOGGER.debug("Ulc log output exception: ds exception: ex: " + ex);
		                		}
                    		}
                    	}
                    }
	        	}
            }
        }
        else if (peep.getState() == IPerson.State.INACTIVE)
        {
        	if (_logWriter != null)
        	{
	        	if (_bPreview)
	        	{
	            	if (_bVerbose)
	            	{
		    			SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        		StringBuffer sbTimestampLcl = new StringBuffer();
		      			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
		        			
		        		try {
		        			_logWriter.newLine();
		        			_logWriter.write("[" + sbTimestampLcl.toString() + "] " + "OkIn ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + "is inactive, would not have been refreshed");
		    				_logWriter.newLine();
		    				
		    				_logWriter.flush();
		        		} catch (Exception ex) {
		        			if (LOGGER.isDebugEnabled())
		        				LOGGER.debug("Ulc log output exception: ds exception: ex: " + ex);
		        		}
	            	}
	        	}
        	}
        	
        	// Not in the directory service and already inactive; nothing to do.
        	return;

        }
        else
    	{
        	// Active with user data not found in the directory service. Look the user up by logins and email.

            // Directory service entities found per login.
    		DSObject[] dsMbrViaLoginLcl = null;

            // The directory service entity found by the logins.
    		dsMbrLcl = null;
 
            // The directory service entity found by the email.
    		DSObject dsMbrViaEmailLcl = null;
 
            // The new external id to put into the person.
        	String lifecycleMayBeNewIdLcl = null;

        	// The email to look up in the directory service.
        	String userLifeCycleEmailToLookup = null;

        	// The person's logins to look up in the directory service.
    		ArrayList<String> alfLcl = null;
			int loginElementsLeftInAlfLcl = 0;
			int iLoginIdx = 0;

			Collection<String> persLoginsLcl = peep.getLogins();
            if (persLoginsLcl != null)
            {
				loginElementsLeftInAlfLcl = persLoginsLcl.size();
				alfLcl = new ArrayList<String>(persLoginsLcl);
            	// This array runs parallel to alfLcl: slot i holds the directory entry for login
            	// i, or null for no match.
            	dsMbrViaLoginLcl = new DSObject[loginElementsLeftInAlfLcl+1];
            }
            
            // Do a waltz lookup on each login.
    		int nonNullMatches = 0;
    		DSObject directoryObjectLcl = null;
    		for (iLoginIdx = 0; iLoginIdx < loginElementsLeftInAlfLcl; iLoginIdx++)
    		{
    			try
    			{
    				String loginStringLcl = (String) alfLcl.get(iLoginIdx);
    	    		directoryObjectLcl = directoryServiceProviderLcl.searchUserByExactLoginUserIdMatch(loginStringLcl);
    			}
    			catch (DSException dsLcl)
	        	{
		        	if (LOGGER.isErrorEnabled())
		        		LOGGER.error(_rbh.getString("error.lookup.user.in.waltz.exception", _componentName, ((String)alfLcl.get(iLoginIdx)), peep.getDisplayName()));
		        	
		        	// A directory failure on one login is treated as no match for that login, and
		        	// the remaining logins are still looked up.
		        	directoryObjectLcl = null;
	        	}

	        	if (directoryObjectLcl == null)
	        	{
	            	// null indicates "no match"
	            	dsMbrViaLoginLcl[iLoginIdx] = null;
	            	continue;
	        	}

	        	// Note the occurence of login-matched non-null directory service ids.
	        	nonNullMatches++;
	        	
	        	dsMbrViaLoginLcl[iLoginIdx] = directoryObjectLcl;
	        	
	        	// With a single match, this entry is the answer. With several, it holds the last
	        	// match until the check below replaces it.
	        	dsMbrLcl = dsMbrViaLoginLcl[iLoginIdx];
    		}
            
            // With several login matches, every non-null match must name the same directory id.
            // For example, ids [X, no match, X] continue, while [X, no match, Y] are ambiguous at
            // the third login and the person is left unchanged.
            if (nonNullMatches > 1)
            {
                // Several logins matched; they must all match the same directory entity.
                dsMbrLcl = null;
                
                for (iLoginIdx = 0; iLoginIdx < loginElementsLeftInAlfLcl; iLoginIdx++)
                {
                	boolean bNewLoginMatchesPrev = true;
                	if (dsMbrLcl == null)
                	{
                		// Leading slots with no match leave the reference null, so the first
                		// non-null match becomes the id the later ones are compared with.
                		dsMbrLcl = dsMbrViaLoginLcl[iLoginIdx];
                	}
                	else
                	{
                		// The login lookup resulted in a new dsMbr not referenced by a previous login?
                		if (dsMbrViaLoginLcl[iLoginIdx] == null)
                			continue;
                		
                		// That's ambiguous - distinct dsMbr's found for distinct application-assigned logins?
            			bNewLoginMatchesPrev = ((dsMbrLcl.get_id()).equals(dsMbrViaLoginLcl[iLoginIdx].get_id()));
            			if (!bNewLoginMatchesPrev)
            			{
                            if (_logWriter != null)
                            {
                            	SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    			StringBuffer sbTimestampLcl = new StringBuffer();
                      			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
                      				
                            	try {
                            		_logWriter.newLine();
                            		if (!_bPreview)
                            			_logWriter.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.member.ambiguous.log", "dummy", ((String)alfLcl.get(iLoginIdx)), peep.getDisplayName()));
                            		else
                            			_logWriter.write("[" + sbTimestampLcl.toString() + "] " +
                            				"AmLg ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + " would not be updated, login: " +
                            				((String)alfLcl.get(iLoginIdx)) + "is/are ambiguous.");
                    				_logWriter.newLine();
                    				
                    				_logWriter.flush();
	    				} catch (Exception ex) {
	                    		if (LOGGER.isDebugEnabled())
	                    			LOGGER.debug("Ulc log output exception: 12: ex: " + ex);
							}
                            }

                            // The person is counted as ambiguous and returned from before the
                            // email lookup, with no change stored.
                            _ambiguousCount++;
            				return;
                		}
                	}
            	}
                
                // Reached here, the logins do not reference two distinct directory entities.
            }

            // Do a waltz lookup on the user's email.
            userLifeCycleEmailToLookup = peep.getEmail();
            
            try
            {
            	if ((userLifeCycleEmailToLookup != null) && (userLifeCycleEmailToLookup.length() > 0))
            		dsMbrViaEmailLcl = 
            			directoryServiceProviderLcl.searchUserByExactEmailMatch(userLifeCycleEmailToLookup);
            }
            catch (DSException dsLcl)
            {
            	// A directory failure on the email abandons the person unchanged. This differs
            	// from a login failure, which only counts as no match.
            	if (LOGGER.isErrorEnabled())
            		LOGGER.error(_rbh.getString("error.lookup.user.in.waltz.exception", _componentName, userLifeCycleEmailToLookup, peep.getDisplayName()));

            	// DS problem, get out.
            	return;
            }
            
            // What do we have from email and logins?
            if ((dsMbrLcl == null) && (dsMbrViaEmailLcl == null))
            {
            	// not found by logins or email
            }
            else if (dsMbrLcl == null) //  not found by logins, the email lookup resolves a possible replacement user id
            {
            	dsMbrLcl = dsMbrViaEmailLcl;
            }
            else if (dsMbrViaEmailLcl == null) // found by logins only; keep that user
            {
            	;
            }
            else
            {
            	// If the login and email matches name different directory ids, the person is
            	// ambiguous and is not updated. If they name the same id, the login match is kept.
            	if (!dsMbrViaEmailLcl.get_id().equals(dsMbrLcl.get_id()))
	            {
                    // Two distinct dsMbr's found for: distinct application-assigned email, distinct application-assigned logins?
					SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        		StringBuffer sbTimestampLcl = new StringBuffer();
	      			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
	        			
					if (_logWriter != null)
                    {
                		try
                		{
                			_logWriter.newLine();
                			
                    		if (!_bPreview)
                    			_logWriter.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.member.ambiguous.log", "dummy", userLifeCycleEmailToLookup, peep.getDisplayName()));
                    		else
								{
                    			String sTempLcl = "[" + sbTimestampLcl.toString() + "] ";
                    			_logWriter.write(sTempLcl +
                    				"AmEm ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + " has ambiguous email/logins,");
        		        		if (_bMultiLine)
        		        			_logWriter.newLine();
        		        		else
        							sTempLcl = "";
        		        		
        		        		_logWriter.write(sTempLcl + " and would not be updated, email: " + userLifeCycleEmailToLookup + "  logins: " + peep.getLogins());
								}
        							
							_logWriter.newLine();
    							
    						_logWriter.flush();
                		} catch (Exception ex) {
                    		if (LOGGER.isDebugEnabled())
                    			LOGGER.debug("Ulc log output exception: 13: ex: " + ex);
						}
                    }
	               
                    _ambiguousCount++;
	            	return;
                }

            	// Logins and email found the same directory service user.
            }

            // A directory service user was found by logins and/or email.
            if (dsMbrLcl != null)
            {
            	String lifecycleOldExtIdLcl = null;
            	
            	// With fix-up off, a match found by logins or email is only warned about and
            	// logged. It is still added to _fixedUpCount and still marks the person as fixed.
            	if (_bFixUpByLoginOrEmail_OR_Log)
            	{
        			// Do the fixup to the user data.
        			lifecycleMayBeNewIdLcl = dsMbrLcl.get_id();
        			// The old id is kept before it is overwritten, because both the audit event
        			// and the log line report it.
        			lifecycleOldExtIdLcl = peep.getExtId();
        			
        			if (!_bPreview)
        			{
        				// Fix-up replaces the external id and the email, name and logins with the
        				// directory values. The state is left as it was, which is active in this
        				// branch.
        				peep.setExtId(lifecycleMayBeNewIdLcl);
        				peep.setEmail(dsMbrLcl.get_email());
        				peep.setDisplayName(dsMbrLcl.get_name());
        				peep.setLogins(dsMbrLcl.get_login());

        				// Update the user.
        				if (!userLifeCycleSpiUpdatePerson(peep))
                            return;

                        publishAuditEvent(peep, lifecycleOldExtIdLcl);
        			}
        			
                    if (_logWriter != null)
                    {
                    	SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                		StringBuffer sbTimestampLcl = new StringBuffer();
              			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
                  				
                        try {
                        	_logWriter.newLine();
                        	if (!_bPreview)
                            	_logWriter.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.member.updated.log", peep.getDisplayName(), lifecycleOldExtIdLcl, (String)peep.getInternalId(), dsMbrLcl.get_id()));
                        	else
                        	{
	                        	String sTempLcl = "[" + sbTimestampLcl.toString() + "] ";
	        	        		_logWriter.write(sTempLcl +
	        	        			"UpDt ExtId: " + lifecycleOldExtIdLcl + " Name: " + peep.getDisplayName() + " has a superseded external id,");
	        	        		if (_bMultiLine)
	        	        			_logWriter.newLine();
	        	        		else
	        	        			sTempLcl = "";

	        	        		_logWriter.write(sTempLcl + " and would have been updated: " +
	        	            		" New ExtId: " + dsMbrLcl.get_id());
	        	        		if (_bMultiLine)
	        	        			_logWriter.newLine();
	            				
	        	        		_logWriter.write(sTempLcl + " Additional application possibly-stale member data: " +
	            					"Email: " + peep.getEmail() + "   Logins: " + peep.getLogins() + "   ");
	        	        		if (_bMultiLine)
	        	        			_logWriter.newLine();
	            				
	        	        		_logWriter.write(sTempLcl + " Directory service basic user data: " +
        							"Display name: " + dsMbrLcl.get_name() + "  Update External id: " + dsMbrLcl.get_id() + "   ");
	        	        		if (_bMultiLine)
	        	        			_logWriter.newLine();
	            				
	        	        		_logWriter.write(sTempLcl + " Directory service email and logins:   " +
        							"Email: " + dsMbrLcl.get_email() + "   Logins: " + dsMbrLcl.get_login());
							}
        					_logWriter.newLine();
        					
        					_logWriter.flush();
        				} catch (Exception ex) {
                    		if (LOGGER.isDebugEnabled())
                    			LOGGER.debug("Ulc log output exception: 14: ex: " + ex);
        				}
                    }
                            
                    _fixedUpCount++;
                    _fixedMember = true;
            	}
            	else
				{
        			if (LOGGER.isWarnEnabled())
        				LOGGER.warn(_rbh.getString("warn.member.not.updated", peep.getDisplayName(), peep.getExtId(), (String)peep.getInternalId()));
            		
                    if (_logWriter != null)
                    {
                    	SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                		StringBuffer sbTimestampLcl = new StringBuffer();
              			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));

                        try {
                        	_logWriter.newLine();
                        	if (!_bPreview)
                            	_logWriter.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("warn.member.not.updated.log", peep.getDisplayName(), peep.getExtId(), (String)peep.getInternalId(), dsMbrLcl.get_id()));
                        	else
                        	{
	                        	String sTempLcl = "[" + sbTimestampLcl.toString() + "] ";
	        	        		_logWriter.write(sTempLcl +
	        	        			"NUpD ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + " has a superseded external id which was found by email/logins,");
	        	        		if (_bMultiLine)
	        	        			_logWriter.newLine();
	        	        		else
	        	        			sTempLcl = "";

	        	        		_logWriter.write(sTempLcl + " but would NOT have been updated: " +
	        	            		" New ExtId would have been: " + dsMbrLcl.get_id());
	        	        		if (_bMultiLine)
	        	        			_logWriter.newLine();
	            				
	        	        		_logWriter.write(sTempLcl + " Additional application possibly-stale member data: " +
	            					"Email: " + peep.getEmail() + "   Logins: " + peep.getLogins() + "   ");
	        	        		if (_bMultiLine)
	        	        			_logWriter.newLine();
	            				
	        	        		_logWriter.write(sTempLcl + " Directory service basic user data: " +
        							"Display name: " + dsMbrLcl.get_name() + "  Update External id: " + dsMbrLcl.get_id() + "   ");
	        	        		if (_bMultiLine)
	        	        			_logWriter.newLine();
	            				
	        	        		_logWriter.write(sTempLcl + " Directory service email and logins:   " +
        							"Email: " + dsMbrLcl.get_email() + "   Logins: " + dsMbrLcl.get_login());
							}
        					_logWriter.newLine();
        					
        					_logWriter.flush();
        				} catch (Exception ex) {
                    		if (LOGGER.isDebugEnabled())
                    			LOGGER.debug("Ulc log output exception: 15: ex: " + ex);
        				}
                    }

                    _fixedUpCount++;
                    _fixedMember = true;
                }
            }
            else if (_bInactivate)
        	{
       			// Inactivation is done only when _bInactivate is set. Otherwise the person is just
       			// logged as one that would be inactivated, and is not counted.
       			if (!_bPreview)
       			{
	            	// The dsMbr can't be found.  Inactivate.
                    peep.setEmail("");
                    peep.setLogins(null);
                    peep.setState(IPerson.State.INACTIVE);
                    
                    if (!userLifeCycleSpiUpdatePerson(peep))
                    	return;
                    
                    publishAuditEvent(peep, null);
       			}
               
                if (_logWriter != null)
                {
                	SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                	StringBuffer sbTimestampLcl = new StringBuffer();
                	sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
                            		
                    try {
                    	_logWriter.newLine();
                    	if (!_bPreview)
                    		_logWriter.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.member.inactivated.log", peep.getDisplayName(), peep.getExtId(), (String)peep.getInternalId()));
                    	else
                    		_logWriter.write("[" + sbTimestampLcl.toString() + "] " +
                    			"InAc ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + " would have been inactivated" + " __");
        				_logWriter.newLine();
        				
        				_logWriter.flush();
        			} catch (Exception ex) {
                    	if (LOGGER.isDebugEnabled())
                    		LOGGER.debug("Ulc log output exception: 16: ex: " + ex);
        			}
                }
                    
                // This is counted in preview too, so preview totals match what a real run would
                // do.
                _inactivatedCount++;
           }
           else
           {
                if (_logWriter != null)
                {
                	SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            		StringBuffer sbTimestampLcl = new StringBuffer();
              		sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
            			
                    try {
                    	_logWriter.newLine();
                    	if (!_bPreview)
                    		_logWriter.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.member.would.inactivate.log", peep.getDisplayName(), peep.getExtId(), (String)peep.getInternalId()));
                    	else
                    		_logWriter.write("[" + sbTimestampLcl.toString() + "] " +
                    			"InAc ExtId: " + peep.getExtId() + " Name: " + peep.getDisplayName() + " would have been inactivated execpt inactivate is disabled" + " _");
        				_logWriter.newLine();
        				
        				_logWriter.flush();
        			} catch (Exception ex) {
                    	if (LOGGER.isDebugEnabled())
                    		LOGGER.debug("Ulc log output exception: 17: ex: " + ex);
        			}
                }
           }
        }

        return;
    }


	/**
	 * Throwable is caught so that one failing person does not end a whole run. Returning false
	 * tells callers to skip the audit event and the counting.
	 */
	public boolean userLifeCycleSpiUpdatePerson(PersonImpl peep)
	{
		try {
			_userLifeCycleSpi.updatePerson(peep);
		} catch (Throwable ex) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(ex.getMessage(), ex);
            
			if (_logWriter != null)
            {
            	SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	StringBuffer sbTimestampLcl = new StringBuffer();
          		sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
            
            	try {
            		_logWriter.newLine();
	        		_logWriter.write("[" + sbTimestampLcl.toString() + "] " + ex.getMessage());
	 				_logWriter.newLine();
	 				
	 				_logWriter.flush();
	        	} catch (Exception ex2) {
	            	if (LOGGER.isDebugEnabled())
	            		LOGGER.debug("Ulc log output exception: 15: ex: " + ex2);
	        	}
            }

            return(false);
		}
            
        return(true);
	}

}

public void updateMemberExtIdByEmail(String emailAddressP)
{
	if ((emailAddressP == null) || (emailAddressP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	updateMemberExtIdByEmail(emailAddressP, "false");
	return;
}

public void updateMemberExtIdByEmail(String emailAddressP, String fixupStrP)
{
	if ((emailAddressP == null) || (emailAddressP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((fixupStrP == null) || (fixupStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	// Turn the incoming string into a boolean.
	boolean fixupBLcl = fixupStrP.equalsIgnoreCase("true");
	
	updateMemberExtIdSingle(emailAddressP, UserLifeCycleCmdsImpl.ID_TYPE_ULC.EMAIL,
			fixupBLcl, false, false, true);
	return;
}

public void previewUpdateMemberExtIdByEmail(String emailAddressP)
{
	if ((emailAddressP == null) || (emailAddressP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	previewUpdateMemberExtIdByEmail(emailAddressP, "false", "false", "true");
	return;
}

public void previewUpdateMemberExtIdByEmail(String emailAddressP, String fixupStrP,
	String inactivateStrP, String multiLineStrP)
{
	if ((emailAddressP == null) || (emailAddressP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((fixupStrP == null) || (fixupStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((inactivateStrP == null) || (inactivateStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	if ((multiLineStrP == null) || (multiLineStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	// Turn the incoming string into a boolean.
	boolean fixupBLcl = fixupStrP.equalsIgnoreCase("true");
	boolean inactivateBLcl = inactivateStrP.equalsIgnoreCase("true");
	boolean multiLineBLcl = multiLineStrP.equalsIgnoreCase("true");
	
	updateMemberExtIdSingle(emailAddressP, UserLifeCycleCmdsImpl.ID_TYPE_ULC.EMAIL,
			fixupBLcl, true, inactivateBLcl, multiLineBLcl);
	return;
}

public void updateMemberExtIdByLoginName(String loginNameP)
{
	if ((loginNameP == null) || (loginNameP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	updateMemberExtIdByLoginName(loginNameP, "false");
	return;
}

public void updateMemberExtIdByLoginName(String loginNameP, String fixupStrP)
{
	if ((loginNameP == null) || (loginNameP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((fixupStrP == null) || (fixupStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	// Turn the incoming string into a boolean.
	boolean fixupBLcl = fixupStrP.equalsIgnoreCase("true");
	
	updateMemberExtIdSingle(loginNameP, UserLifeCycleCmdsImpl.ID_TYPE_ULC.LOGIN, fixupBLcl, false, false, true);
	return;
}

public void previewUpdateMemberExtIdByLoginName(String loginNameP)
{
	if ((loginNameP == null) || (loginNameP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	previewUpdateMemberExtIdByLoginName(loginNameP, "false", "false", "true");
	return;
}

public void previewUpdateMemberExtIdByLoginName(String loginNameP, String fixupStrP,
	String inactivateStrP, String multiLineStrP)
{
	if ((loginNameP == null) || (loginNameP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((fixupStrP == null) || (fixupStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((inactivateStrP == null) || (inactivateStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	if ((multiLineStrP == null) || (multiLineStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	
	// Turn the incoming string into a boolean.
	boolean fixupBLcl = fixupStrP.equalsIgnoreCase("true");
	boolean inactivateBLcl = inactivateStrP.equalsIgnoreCase("true");
	boolean multiLineBLcl = multiLineStrP.equalsIgnoreCase("true");
	
	updateMemberExtIdSingle(loginNameP, UserLifeCycleCmdsImpl.ID_TYPE_ULC.LOGIN,
			fixupBLcl, true, inactivateBLcl, multiLineBLcl);
	return;
}

/* Same as batch, with single entry.
 */
private void updateMemberExtIdSingle(String idP,
	UserLifeCycleCmdsImpl.ID_TYPE_ULC idTypeP, boolean fixupBP,
	boolean previewBP, boolean inactivateBP, boolean multiLineBP)
{
	// A single id goes through the batch path as a one-element set, which makes a failed lookup
	// throw.
	HashSet<String> set = new HashSet<String>();
	set.add(idP);
	updateMemberExtIdCommon(set, idTypeP, fixupBP,
			previewBP, inactivateBP, multiLineBP);
	return;
}

public void updateMemberExtIdBatchByEmail(HashSet set)
{
	if (set == null)
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	updateMemberExtIdBatchByEmail(set, "false");
	return;
}

public void updateMemberExtIdBatchByEmail(HashSet set, String fixupStrP)
{
	if (set == null)
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((fixupStrP == null) || (fixupStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	// Turn the incoming string into a boolean.
	boolean fixupBLcl = fixupStrP.equalsIgnoreCase("true");
	
	updateMemberExtIdCommon(set, UserLifeCycleCmdsImpl.ID_TYPE_ULC.EMAIL,
		fixupBLcl, false, false, true);
	return;
}

public void previewUpdateMemberExtIdBatchByEmail(HashSet set)
{
	if (set == null)
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	previewUpdateMemberExtIdBatchByEmail(set, "false", "false", "true");
	return;
}

public void previewUpdateMemberExtIdBatchByEmail(HashSet set, String fixupStrP,
	String inactivateStrP, String multiLineStrP)
{
	if (set == null)
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((fixupStrP == null) || (fixupStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	if ((inactivateStrP == null) || (inactivateStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	if ((multiLineStrP == null) || (multiLineStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	// Turn the incoming string into a boolean.
	boolean fixupBLcl = fixupStrP.equalsIgnoreCase("true");
	boolean inactivateBLcl = inactivateStrP.equalsIgnoreCase("true");
	boolean multiLineBLcl = multiLineStrP.equalsIgnoreCase("true");
	
	updateMemberExtIdCommon(set, UserLifeCycleCmdsImpl.ID_TYPE_ULC.EMAIL,
		fixupBLcl, true, inactivateBLcl, multiLineBLcl);
	return;
}

public void updateMemberExtIdBatchByLoginName(HashSet set)
{
	if (set == null)
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	updateMemberExtIdBatchByLoginName(set, "false");
	return;
}

public void updateMemberExtIdBatchByLoginName(HashSet set, String fixupStrP)
{
	if (set == null)
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((fixupStrP == null) || (fixupStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	// Turn the incoming string into a boolean.
	boolean fixupBLcl = fixupStrP.equalsIgnoreCase("true");

	updateMemberExtIdCommon(set, UserLifeCycleCmdsImpl.ID_TYPE_ULC.LOGIN,
		fixupBLcl, false, false, true);
	return;
}

public void previewUpdateMemberExtIdBatchByLoginName(HashSet set)
{
	if (set == null)
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	previewUpdateMemberExtIdBatchByLoginName(set, "false", "false", "true");
	return;
}

public void previewUpdateMemberExtIdBatchByLoginName(HashSet set, String fixupStrP,
	String inactivateStrP, String multiLineStrP)
{
	if (set == null)
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((fixupStrP == null) || (fixupStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	if ((inactivateStrP == null) || (inactivateStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	if ((multiLineStrP == null) || (multiLineStrP.length() == 0))
	{
		wrapRuntimeException(
				new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}

	// Turn the incoming string into a boolean.
	boolean fixupBLcl = fixupStrP.equalsIgnoreCase("true");
	boolean inactivateBLcl = inactivateStrP.equalsIgnoreCase("true");
	boolean multiLineBLcl = multiLineStrP.equalsIgnoreCase("true");
	
	updateMemberExtIdCommon(set, UserLifeCycleCmdsImpl.ID_TYPE_ULC.LOGIN,
		fixupBLcl, true, inactivateBLcl, multiLineBLcl);
	return;
}

/**
 * The log file is appended to and is closed at the end. A failed lookup is logged and the loop
 * goes on. Only a run with a single entry throws for a failed lookup.
 */
private void updateMemberExtIdCommon(HashSet set, UserLifeCycleCmdsImpl.ID_TYPE_ULC idTypeP, boolean fixupBP,
	boolean previewBP, boolean inactivateFlagBP, boolean multiLineBP)
{
	if (LOGGER.isDebugEnabled())
		LOGGER.debug("entry");
	
	Iterator it = null;
	
	// default for single runs.
	boolean fixUpByLoginOrEmail = true;
	
	IUserCallbackImpl cb = null;
	// The size is taken before the loop and decides later whether a lookup failure is thrown.
	int setSize = set.size();
	
	// Arm single or batch operations with a ULC failure log.
	String logFileNameBaseLcl = getlogFileName();
	BufferedWriter logWriterLcl = getBufferedWriter(logFileNameBaseLcl);
	
    try
    {
	    if (logWriterLcl != null)
	    {
	    	SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	StringBuffer sbTimestampLcl = new StringBuffer();
	  		sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
	    		
	    	logWriterLcl.newLine();
	    	logWriterLcl.newLine();
	    	logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.starting.by.login.or.email.log"));
	    	logWriterLcl.newLine();
	    	logWriterLcl.flush();
	    }
    } catch (Exception ex) {
    	// If the header cannot be written, logging is off for the rest of this run.
    	if (logWriterLcl != null)
    	{
    		try { logWriterLcl.close(); } catch (Exception ex2) { }
    	}
    	logWriterLcl = null;
    	if (LOGGER.isDebugEnabled())
    		LOGGER.debug("Ulc log output exception: 03: ex: " + ex);
    }
	
    cb = new IUserCallbackImpl(fixupBP, logWriterLcl, inactivateFlagBP, previewBP, false, multiLineBP);
	IPerson person = null;
	String emailOrLoginLcl = null;
	
	boolean bIdLookupOperationsFailed = false; // an id was not found.
	String singleIdLcl = null;
	
	// Loop over all input email/login addresses.
	for (it = set.iterator(); it.hasNext(); /* */)
	{
		// The set must hold only Strings, because any other element throws ClassCastException
		// here.
		emailOrLoginLcl = (String) it.next();
		{
			// This block gets a person from the persons db.
			if (idTypeP == UserLifeCycleCmdsImpl.ID_TYPE_ULC.EMAIL)
				person = _userLifeCycleSpi.getPersonByEmail(emailOrLoginLcl);
			else
				person = _userLifeCycleSpi.getPersonByLogin(emailOrLoginLcl);
		}

		// Each found person goes through the callback, which publishes any audit event. A missing
		// person sets the failure flag and is logged.
		if (person != null)
		{
			// Check and update the person, writing the actions to the log.
			cb.onPerson(person);
			
			continue;
		}

		// Bad email/login address lookup.
		bIdLookupOperationsFailed = true;
		singleIdLcl = emailOrLoginLcl;
		
		String warnMessage = null;
		if (idTypeP == UserLifeCycleCmdsImpl.ID_TYPE_ULC.EMAIL)
			warnMessage = _rbh.getString("error.bad.address.in.list.email", emailOrLoginLcl);
		else
			warnMessage = _rbh.getString("error.bad.address.in.list.login", emailOrLoginLcl);

		if (logWriterLcl != null)
		{
			try {
				SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				StringBuffer sbTimestampLcl = new StringBuffer();
		  		sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
		    		
		    	logWriterLcl.newLine();
		    	logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + warnMessage);
		    	logWriterLcl.flush();
	    	} catch (Exception ex) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("Ulc log output exception: 04: ex: " + ex);
			}
		}
	}
	
	if (logWriterLcl != null)
	{
		try {
			SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			StringBuffer sbTimestampLcl = new StringBuffer();
			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));
    		
			logWriterLcl.newLine();
			logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + _rbh.getString("info.ending.by.login.or.email.log"));
			logWriterLcl.close();
    	} catch (Exception ex) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("Ulc log output exception: 04: ex: " + ex);
		}
	}
	
	// A single-entry run reports the failed lookup to the caller. A larger batch leaves it in the
	// log file only.
	if (bIdLookupOperationsFailed && (setSize == 1))
	{
		// The message is the localized string describing a single failed login or email address lookup.
		throw new IllegalArgumentException(_rbh.getString("error.bad.address.email.or.login", singleIdLcl));
	}
	
	return;
}

public void updateAllMemberExtIdsByLoginName()
{
	syncAllMembersByExtIdCommon("true", false, false, "false", "true");
	return;
}

/*
 * public void updateAllMemberExtIdsByLoginName()
 * 
 * Run the ULC user/app callback for all users in the app.  Identify ambiguous, active,
 * and inactive users in the application, and creates an output/report under the server log root.
 * 
 */
public void updateAllMemberExtIdsByLoginName(String fixUpByLoginOrEmailP)
{
	if ((fixUpByLoginOrEmailP == null) || (fixUpByLoginOrEmailP.length() == 0))
	{
		wrapRuntimeException(
			new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	syncAllMembersByExtIdCommon(fixUpByLoginOrEmailP, false,
		false, "false", "true");
	return;
}

public void previewUpdateAllMemberExtIdsByLoginName()
{
	syncAllMembersByExtIdCommon("true", false, true, "false", "true");
	return;
}

/*
 * public void previewUpdateAllMemberExtIdsByLoginName()
 * 
 * Run the ULC user/app callback for all users in the app without changing them.  Identify ambiguous, active,
 * and inactive users in the application, and creates an output/report under the server log root.
 * 
 */
public void previewUpdateAllMemberExtIdsByLoginName(String fixUpByLoginOrEmailP,
	String verboseP, String multiLineP)
{
	if ((fixUpByLoginOrEmailP == null) || (fixUpByLoginOrEmailP.length() == 0))
	{
		wrapRuntimeException(
			new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((verboseP == null) || (verboseP.length() == 0))
	{
		wrapRuntimeException(
			new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	if ((multiLineP == null) || (multiLineP.length() == 0))
	{
		wrapRuntimeException(
			new IllegalArgumentException(_rbh.getString("error.arg.null.or.empty")));
	}
	
	syncAllMembersByExtIdCommon(fixUpByLoginOrEmailP, false,
		true, verboseP, multiLineP);
	return;
}

/**
 * Every message opens the file, appends one timestamped line and closes it again. If no log file
 * is available, the message is dropped.
 */
private void outputLogMessage(String messageP)
{
	BufferedWriter logWriterLcl = null;
	String logFileNameBaseLcl = getlogFileName();

	logWriterLcl = getBufferedWriter(logFileNameBaseLcl);
	if (logWriterLcl != null)
	{
		try
    	{
    		SimpleDateFormat sdfLcl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		StringBuffer sbTimestampLcl = new StringBuffer();
  			sdfLcl.format(new java.util.Date(), sbTimestampLcl, new FieldPosition(0));

    		logWriterLcl.newLine();
    		logWriterLcl.write("[" + sbTimestampLcl.toString() + "] " + messageP);
    		logWriterLcl.close();
    	} catch (Exception ex) {
	    	if (LOGGER.isDebugEnabled())
	    		LOGGER.debug("Ulc log output exception: 05: ex: " + ex);
    	}
    }

}

/**
 * This returns null when the path is null, when the file cannot be created, or when an existing
 * path is not a writable regular file. Output is appended in UTF-8.
 */
private BufferedWriter getBufferedWriter(String parameterP)
{
	BufferedWriter logWriterLcl = null;
	
	File fileLcl = null;
	
	if (parameterP == null)
		return(null);
	
	fileLcl = new File(parameterP);
    if (fileLcl != null)
    {
        if ((!fileLcl.exists()) || ((fileLcl.exists() &&
                (!fileLcl.isFile() ||  (!fileLcl.canRead() || !fileLcl.canWrite())))))
        {
            if (!fileLcl.exists())
            {
            	try
            	{
            		fileLcl.createNewFile();
            	}
            	catch (Exception ex)
            	{
            		fileLcl = null;
            		if (LOGGER.isDebugEnabled())
            				LOGGER.debug("Ulc log output exception: expand variable: 02: ex: " + ex);
            	}
            }
            else
            	fileLcl = null;
        }
    }
	if (LOGGER.isDebugEnabled())
		LOGGER.debug("Ulc log output filename, sync one,list: " + fileLcl);
    if (fileLcl != null)
    {
        try {
        	logWriterLcl = new BufferedWriter(
        			new OutputStreamWriter(
        					new FileOutputStream(fileLcl, true), "UTF8"));
        } catch (Exception ex) {
        	logWriterLcl = null;
        	if (LOGGER.isDebugEnabled())
        		LOGGER.debug("Ulc log output exception: 20: ex: " + ex);
        }
    }
    
	return(logWriterLcl);
}

/*
 * Returns the full pathname of the log file name to be used for output.
 */
private String getlogFileName()
{
	// The full name is the expanded log root, "/", the component name and this literal, or null
	// when the root could not be expanded.
	final String componentLiteralExpandLcl = "UlcSyncCmd.log";
	
	// Returns the log root, or null.
	String logFileNameBaseLcl = getlogFileNameBase();
	String logFileNameLcl = null;
	
	// If a log file root is non null, then expand it to the full path and file name
	if (logFileNameBaseLcl != null)
		logFileNameLcl = logFileNameBaseLcl + "/" + _componentName +
			componentLiteralExpandLcl;
	
	return(logFileNameLcl);
}

/*
 * Returns the expanded ${SERVER_LOG_ROOT} of the current server, but not the file name and extension.
 */
private String getlogFileNameBase()
{
	final String rootLiteralLcl = "${SERVER_LOG_ROOT}";
	
	String expandedString = null;
	
	try
	{
		expandedString = expandVariable(rootLiteralLcl);
	}
	catch (Exception ex)
	{
		// Any failure, including a missing AdminOperations MBean, yields null and turns file
		// logging off.
		expandedString = null;
        if (LOGGER.isDebugEnabled())
			LOGGER.debug("Ulc log output exception: expand variable: 01: ex: " + ex);
	}
	
	return(expandedString);
}

/*
 * Expands a WebSphere variable through the AdminOperations MBean of the current process.
 */
private String expandVariable(String partialMbeanP)
	throws JMException
{
    // The variable is expanded by the AdminOperations MBean of the process this code runs in,
    // through the WebSphere AdminService.
    AdminService adminTmpLcl = AdminServiceFactory.getAdminService();
    
    // Find the name of the current process.
    String processNameLcl = adminTmpLcl.getProcessName();

    // Find the AdminOperations MBean of this process.
    ObjectName objectIdOptionsLcl = new ObjectName("*:*,type=AdminOperations,process=" + processNameLcl);
    Set s = adminTmpLcl.queryNames(objectIdOptionsLcl, null);

    // Assumption: the set has cardinality 1.
    objectIdOptionsLcl = (ObjectName)s.iterator().next();

    // The expandVariable operation takes a single String, so the signature array names
    // java.lang.String.
    String fileNameLcl = (String)adminTmpLcl.invoke(objectIdOptionsLcl, "expandVariable",
        new Object[] { partialMbeanP },
        new String[] { "java.lang.String" });
    return(fileNameLcl);
}

/*
 * bLoginListMismatch
 * 
 * Implement this by comparing lengths of the input multisets then looking (naively) for existence of one multiset
 * in another. This approach is appropriate, as the sizes are expected to be relatively small (a few elements),
 * and sorts may cause thrashing in the implementation (thrash level impact determined by the size of the set objects).
 */
private boolean bLoginListMismatch(Collection persoLoginsP, List dsLoginsP)
{
	// Peel off the first two cases which are generated by null lists.
	if ((dsLoginsP == null) && (persoLoginsP != null))
		return(true);
	
	// Null only on one side counts as a mismatch, and null on both sides counts as equal.
	if ((dsLoginsP != null) && (persoLoginsP == null))
		return(true);
	
	// Broaden the equality test: both lists could coexist inside registry and persondb, still be unequivalent as lists.
	if ((dsLoginsP != null) && (persoLoginsP != null))
	{
		// Lists of different sizes never match.
		if (dsLoginsP.size() != persoLoginsP.size())
			return(true);
		
		String nextLoginLcl = null;
		for (int i = 0; i < dsLoginsP.size(); i++)
		{
			// Each directory login is looked up in the person's collection, both lowercased and as it
			// is. The sizes are already known to match, so [a, b] against [b, a] counts as
			// equal.
			nextLoginLcl = ((String)dsLoginsP.get(i)).toLowerCase();
			if (!persoLoginsP.contains(nextLoginLcl) && !persoLoginsP.contains(dsLoginsP.get(i)))
				return(true);
		}
	}
	
	return(false);
}

/**
 * Every audit event is tagged with this instance's component name.
 */
private void publishAuditEvent(IPerson personParm, String oldExtIdParm)
{
	UserLifeCycleAuditHelper.publishEvent(_componentName, personParm, oldExtIdParm);
}

}
