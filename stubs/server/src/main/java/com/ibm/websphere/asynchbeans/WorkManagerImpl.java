package com.ibm.websphere.asynchbeans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the application server's default work manager: each work runs on a thread of its
 * own (a daemon thread when asked), and event triggers call the listeners on the caller's thread.
 */
public class WorkManagerImpl implements WorkManager {

	private final String name;
	private int count;

	public WorkManagerImpl(String name) {
		this.name = name;
	}

	public EventSource createEventSource() {
		final List<Object> listeners = new CopyOnWriteArrayList<Object>();
		return new EventSource() {
			public void addListener(Object listener) {
				listeners.add(listener);
			}

			public Object getEventTrigger(final Class<?> iface) {
				return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						return method.invoke(listeners, args);
					}
					Object result = null;
					for (Object listener : listeners) {
						if (iface.isInstance(listener)) {
							try {
								result = method.invoke(listener, args);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							}
						}
					}
					return result;
				});
			}
		};
	}

	public WorkItem startWork(final Work work, boolean isDaemon) throws WorkException {
		Thread t;
		synchronized (this) {
			t = new Thread(work, name + "-" + (++count));
		}
		t.setDaemon(isDaemon);
		try {
			t.start();
		} catch (RuntimeException | OutOfMemoryError e) {
			throw new WorkException("cannot start work " + work, e);
		}
		return new WorkItem() {
		};
	}
}
