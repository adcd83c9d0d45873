// Stand-in for the desktop host's accounts manager: accounts persist one file each in the folder
// "accounts" of the host's state folder.
package com.ibm.rcp.accounts;

import com.ibm.rcp.internal.util.HostState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class AccountsManager {
	private final Map<String, Properties> stored = new LinkedHashMap<>();
	private File folder;

	protected AccountsManager() {
	}

	private synchronized Map<String, Properties> store() {
		File f = new File(HostState.folder(), "accounts");
		if (!f.equals(folder)) {
			folder = f;
			stored.clear();
			f.mkdirs();
			File[] files = f.listFiles((d, n) -> n.endsWith(".properties"));
			for (File file : files == null ? new File[0] : files) {
				Properties p = new Properties();
				try (InputStream in = new FileInputStream(file)) {
					p.load(in);
				} catch (IOException e) {
					continue;
				}
				stored.put(file.getName().substring(0, file.getName().length() - 11), p);
			}
		}
		return stored;
	}

	/** A new, not yet stored account from the named template; its stored credentials go by its "credentialid". */
	public Account newAccount(String template) {
		String uid = UUID.randomUUID().toString();
		Properties p = new Properties();
		p.setProperty("credentialid", uid);
		return new Account(uid, p);
	}

	public synchronized Account getAccount(String uid) {
		Properties p = uid == null ? null : store().get(uid);
		return p == null ? null : copy(uid, p);
	}

	public synchronized Account getAccountByName(String name) {
		for (Map.Entry<String, Properties> e : store().entrySet())
			if (name != null && name.equals(e.getValue().getProperty(Account.NAME)))
				return copy(e.getKey(), e.getValue());
		return null;
	}

	public synchronized List<Account> getAccounts(String key, String value) {
		List<Account> l = new ArrayList<>();
		for (Map.Entry<String, Properties> e : store().entrySet())
			if (value != null && value.equals(e.getValue().getProperty(key)))
				l.add(copy(e.getKey(), e.getValue()));
		return l;
	}

	/** The accounts whose server is the URL. */
	public List<Account> getAccountsByServer(String server) {
		return getAccounts("server", server);
	}

	public synchronized List<Account> getAllAccounts() {
		List<Account> l = new ArrayList<>();
		for (Map.Entry<String, Properties> e : store().entrySet())
			l.add(copy(e.getKey(), e.getValue()));
		return l;
	}

	public synchronized void addAccount(Account account) throws AccountsException {
		if (store().containsKey(account.getUID()) || getAccountByName(account.getName()) != null)
			throw new AccountsException(AccountsException.ACCOUNT_EXISTS, "account exists: " + account.getName());
		write(account);
	}

	public synchronized void updateAccount(Account account) throws AccountsException {
		if (!store().containsKey(account.getUID()))
			throw new AccountsException(AccountsException.ACCOUNT_NOT_FOUND, "no account " + account.getUID());
		write(account);
	}

	public synchronized void removeAccount(String uid) throws AccountsException {
		if (store().remove(uid) == null)
			throw new AccountsException(AccountsException.ACCOUNT_NOT_FOUND, "no account " + uid);
		new File(folder, uid + ".properties").delete();
	}

	/** Saves a stored account's properties (AuthProperties.setProperty with persist). */
	synchronized void save(Account account) {
		if (store().containsKey(account.getUID())) {
			try {
				write(account);
			} catch (AccountsException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void write(Account account) throws AccountsException {
		Properties p = new Properties();
		p.putAll(account.props);
		try (OutputStream out = new FileOutputStream(new File(folder, account.getUID() + ".properties"))) {
			p.store(out, null);
		} catch (IOException e) {
			throw new AccountsException(AccountsException.STORE_FAILED, e.toString());
		}
		stored.put(account.getUID(), p);
		forgetServerAnswers();
	}

	/**
	 * The JDK sends a server's first basic answer again without asking the authenticator: a new
	 * cache has the parts' next calls go out with the saved account's user and password (the host's
	 * JVM exports java.base/sun.net.www.protocol.http).
	 */
	private static void forgetServerAnswers() {
		try {
			Class<?> cache = Class.forName("sun.net.www.protocol.http.AuthCache");
			Class.forName("sun.net.www.protocol.http.AuthCacheValue").getMethod("setAuthCache", cache)
					.invoke(null, Class.forName("sun.net.www.protocol.http.AuthCacheImpl").getConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			// not exported: the earlier answers stay until the next start
		}
	}

	private static Account copy(String uid, Properties p) {
		Properties c = new Properties();
		c.putAll(p);
		return new Account(uid, c);
	}
}
