package com.ibm.websphere.naming;

import com.ibm.websphere.asynchbeans.WorkManagerImpl;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the application server's naming: a flat in-memory name space holding the default
 * work manager under "wm/default". Select it with java.naming.factory.initial.
 */
public class WsnInitialContextFactory implements InitialContextFactory {

	private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<String, Object>();
	static {
		BINDINGS.put("wm/default", new WorkManagerImpl("wm/default"));
	}

	public Context getInitialContext(final Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, (proxy, method, args) -> {
			String name = args != null && args.length > 0 ? String.valueOf(args[0]) : null;
			switch (method.getName()) {
			case "lookup":
				Object o = BINDINGS.get(name);
				if (o == null) {
					throw new NameNotFoundException(name);
				}
				return o;
			// In this stub bind overwrites a name that is already bound, just as rebind does,
			// whereas a JNDI context's bind throws NameAlreadyBoundException.
			case "bind":
			case "rebind":
				BINDINGS.put(name, args[1]);
				return null;
			case "unbind":
				BINDINGS.remove(name);
				return null;
			case "getEnvironment":
				return environment;
			case "close":
				return null;
			case "toString":
				return "WsnInitialContext" + BINDINGS.keySet();
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				throw new OperationNotSupportedException(method.getName());
			}
		});
	}
}
