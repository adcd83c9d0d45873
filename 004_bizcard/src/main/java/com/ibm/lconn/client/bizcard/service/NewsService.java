/*
 * A singleton service for the "news" account: it builds the server, auth and search URLs from
 * account properties, supplies credentials, and opens a stream to a given URL. Before most
 * lookups, createAccountsIfNeeded loads the service map once per process when no news account
 * exists yet. Server URLs come from the "news_ssl" account when SSL is in use and from "news"
 * otherwise. Credentials come from a parent account when one is set. Failures are logged and
 * reported as null.
 */
package com.ibm.lconn.client.bizcard.service;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.bizcard.Activator;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.NetworkClient;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;
import com.ibm.socnet.client.base.preferences.ServiceFeedUtil;
import com.ibm.socnet.client.base.service.ServiceBase;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class NewsService extends ServiceBase {

  /**
   * Shared by the whole process and set before the map is loaded, so loading is tried at most once
   * even if the account is still missing afterwards.
   */
  private static boolean CHILD_CREATED = false;
  private AccountsHelper _accountsHelper;

  /**
   * The constructor is private; callers get the single instance through getInstance().
   */
  private NewsService() {
    super("news");
  }

  public InputStream getPeopleIFollowBuzz(String url) {
    AccountsHelper.getDefault();
    AccountsHelper.getAccount("news");
    this.createAccountsIfNeeded();
    try {
      // The opened stream is returned to the caller unread; any failure below falls through to the
      // null return.
      NetworkClient client = new NetworkUrlClient();
      return client.getInputStream(url);
    } catch (FeedException fe) {
      // Walks the whole cause chain; each ConnectException whose message starts with "Connection
      // refused: connect" logs a warning naming the url.
      Throwable cause = fe.getCause();
      while (cause != null) {

        if (cause instanceof ConnectException) {
          ConnectException conn = (ConnectException) cause;
          String ex = conn.getMessage();
          if (ex.startsWith("Connection refused: connect")) {
            Logger logger = Activator.getLogger();
            LogRecord record = new LogRecord(Level.WARNING, "error.contacting.profile.server");
            record.setResourceBundle(logger.getResourceBundle());
            record
                .setMessage("Can not connect to News server check your server name, user name, and password for " + url);
            logger.log(record);
          }
        }
        cause = cause.getCause();
      }

    } catch (NullPointerException fe) {
      // Same cause-chain walk as above, followed by a FINE record carrying the exception and the
      // url.
      Throwable cause = fe.getCause();
      while (cause != null) {

        if (cause instanceof ConnectException) {
          ConnectException conn = (ConnectException) cause;
          String ex = conn.getMessage();
          if (ex.startsWith("Connection refused: connect")) {
            Logger logger = Activator.getLogger();
            LogRecord record = new LogRecord(Level.WARNING, "error.contacting.profile.server");
            record.setResourceBundle(logger.getResourceBundle());
            record
                .setMessage("Can not connect to profiles server check your server name, user name, and password for " + url);
            logger.log(record);
          }
        }
        cause = cause.getCause();
      }
      Logger logger = Activator.getLogger();
      if (logger.isLoggable(Level.FINE)) {
        LogRecord record = new LogRecord(Level.FINE, "err.getting.profile");
        record.setResourceBundle(logger.getResourceBundle());
        record.setThrown(fe);
        record.setParameters(new Object[] { url });
        logger.log(record);
      }

    } catch (Exception e) {
      // Any other failure is logged at FINE only, with the url as parameter.
      Logger logger = Activator.getLogger();
      if (logger.isLoggable(Level.FINE)) {
        LogRecord record = new LogRecord(Level.FINE, "err.getting.profile");
        record.setResourceBundle(logger.getResourceBundle());
        record.setThrown(e);
        record.setParameters(new Object[] { url });
        logger.log(record);
      }

    }

    // Reached only after a caught failure.
    return null;
  }

  private void createAccountsIfNeeded() {
    // Loads the map only when initialization has run, no load has been tried yet, and no "news"
    // account is available.
    if (com.ibm.socnet.client.base.Activator.INIT_EXEC && !CHILD_CREATED
        && !AccountsHelper.isAccoutAvailable("news")) {
      CHILD_CREATED = true;
      ServiceFeedUtil.loadServiceMap();
    }
  }

  /**
   * Create and return the query url for the specified emailId on news
   */
  public String getQueryUrl(String emailId) {

    // get base url
    String baseUrl = this.getBaseUrl();
    // Without a configured account there is nothing to search.
    if (baseUrl == null) {
      return null;
    }

    String encoded = null;
    try {
      encoded = URLEncoder.encode(emailId, "UTF-8");

    } catch (UnsupportedEncodingException e) {
      Logger logger = Activator.getLogger();
      if (logger.isLoggable(Level.FINE)) {
        LogRecord record = new LogRecord(Level.FINE, "err.getting.profile");
        record.setResourceBundle(logger.getResourceBundle());
        record.setThrown(e);
        record.setParameters(new Object[] { baseUrl });
        logger.log(record);
      }

      return null;
    }

    // Result is the base URL, then the simple-search path, then searchFor set to the encoded
    // email, then searchBy=email.
    StringBuilder sb = new StringBuilder(baseUrl);
    sb.append("/html/simpleSearch.do?searchFor="); //$NON-NLS-1$
    sb.append(encoded);
    sb.append("&searchBy=email");

    return sb.toString();
  }

  public static NewsService getInstance() {
    return instance;
  }

  /**
   * Created when the class loads; getInstance() always returns this one object.
   */
  private static NewsService instance = new NewsService();

  @Override
  public String getBaseUrl() {
    this.createAccountsIfNeeded();
    // The SSL setting chooses between the "news_ssl" and "news" accounts.
    Account account = AccountsHelper.getAccount((AccountsHelper.useSSL()) ? "news_ssl" : "news");
    if (account == null) {
      return null;
    }
    String serverUrl = account.getProperty("server");

    serverUrl = AccountsHelper.adjustApiEndpoint(serverUrl);
    return serverUrl;
  }

  public String getAuthUrl() {
    this.createAccountsIfNeeded();
    Account account = AccountsHelper.getAccount((AccountsHelper.useSSL()) ? "news_ssl" : "news");
    if (account == null) {
      return null;
    }
    // Same account choice as getBaseUrl, but reads the "authserver" property.
    String serverUrl = account.getProperty("authserver");

    serverUrl = AccountsHelper.adjustApiEndpoint(serverUrl);
    return serverUrl;
  }

  /**
   * Return the Authorization url if available, otherwise use base url
   */
  @Override
  public String getServiceMonitorUrl() {
    this.createAccountsIfNeeded();
    String serverUrl = this.getAuthUrl();
    // A null or blank auth URL falls back to the base URL.
    if (serverUrl == null || serverUrl.trim().equals("")) {
      serverUrl = this.getBaseUrl();
    }
    return serverUrl;
  }

  public String getUserName() {
    this.createAccountsIfNeeded();
    AccountsHelper.getDefault();
    // Unlike the URL getters, this always reads the plain "news" account, whatever the SSL
    // setting.
    Account account = AccountsHelper.getAccount("news");

    if (account == null) {
      return null;
    }

    String userName = account.getProperty("username");

    // When the account has a parent, the parent's user name replaces the account's own.
    if (account.getParent() != null) {
      Account parent = AccountsManagerFactory.getAccountsManager().getAccount(account.getParent());
      userName = parent.getProperty("username");
    }
    return userName;
  }

  public char[] getPassword() {
    this.createAccountsIfNeeded();
    AccountsHelper.getDefault();
    Account account = AccountsHelper.getAccount("news");

    if (account == null) {
      return null;
    }

    char[] pw = account.getAccountPassword();

    // A parent account's password replaces the account's own, matching getUserName.
    if (account.getParent() != null) {
      Account parent = AccountsManagerFactory.getAccountsManager().getAccount(account.getParent());
      pw = parent.getAccountPassword();
    }
    return pw;
  }

  /**
   * Setting the base url is not supported; this method does nothing.
   */
  public void setBaseUrl(String baseUrl) {
  }

  /**
   * Skips the call when FINE logging is off.
   */
  private void logFine(String msg) {
    Logger logger = Activator.getLogger();
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(msg);
    }
  }
}
