/*
 * Lazily creates one shared AsyncEventInvoker by reflection and hands it out. getInvoker uses
 * double-checked locking on a volatile field and calls init only while holding the class lock.
 * init reads the class name from the system property com.ibm.lconn.events.async.invokerClass and
 * falls back to the default class if a custom class cannot be created or has the wrong type.
 * overrideInvoker sets the shared instance directly and skips init. If the default class also
 * fails, the instance stays null and the next getInvoker call runs init again.
 */
package com.ibm.lconn.events.internal.invoke.async;

import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AsyncEventInvokerFactory {

	private static final String CLASS_NAME = AsyncEventInvokerFactory.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private static final ResourceBundleHelper bundle = new ResourceBundleHelper(AsyncEventInvokerFactory.class);

	private static final String DEFAULT_INVOKER_CLASS_NAME = "com.ibm.lconn.events.internal.publish.impl.EJBBasedJMSPublisher";
	private static final String INVOKER_SYSTEM_PROPERTY = "com.ibm.lconn.events.async.invokerClass";

	/**
	 * Overwritten from the system property on each init run; only init reads it.
	 */
	private static String invokerClassName = DEFAULT_INVOKER_CLASS_NAME;
	/**
	 * Volatile, so the unlocked first check in getInvoker sees a fully constructed instance.
	 */
	private static volatile AsyncEventInvoker invoker;

	/**
	 * Not synchronized itself; getInvoker calls it only while holding the class lock.
	 */
	private static void init() {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "init");
		}

		// set the invoker class name
		invokerClassName = System.getProperty(INVOKER_SYSTEM_PROPERTY,
				DEFAULT_INVOKER_CLASS_NAME);

		// True when the property is unset or names the default class; in that case the custom
		// branch is skipped and the default is created only once, below.
		boolean defaultUsed = invokerClassName
				.equals(DEFAULT_INVOKER_CLASS_NAME);

		boolean created = false;

		// if it isn't the default, try to create it
		if (!defaultUsed) {
			// newInstance needs an accessible no-arg constructor; creation failures of type
			// Exception land in the catch below and leave created false.
			try {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(
							Level.FINEST,
							CLASS_NAME,
							"init",
							"Creating async event invoker using class: {0}",
							invokerClassName);
				}

				// ok, try to use the loader to create this
				Object testInstance = Class.forName(invokerClassName)
						.newInstance();
				// make sure we got the right kind of object
				if (testInstance instanceof AsyncEventInvoker) {
					// A class that does not implement AsyncEventInvoker only logs a warning, so
					// the default branch still runs.
					invoker = (AsyncEventInvoker) testInstance;
					created = true;
				} else {
					// warn and fall back to the default
					String msg = bundle.getString(
							"warning.async.event.invoker.invalid",
							invokerClassName);

					if (LOGGER.isLoggable(Level.WARNING)) {
						LOGGER.logp(Level.WARNING, CLASS_NAME, "init", msg);
					}
				}
			} catch (Exception e) {
				// warn and fall back to the default
				if (LOGGER.isLoggable(Level.WARNING)) {
					LOGGER.logp(Level.WARNING, CLASS_NAME, "init", bundle
							.getString(
									"warning.async.event.invoker.creation.failed",
									invokerClassName), e);
				}
			}
		}

		// Reached when the property named the default class, or when the custom class failed or
		// had the wrong type.
		if (!created) {
			try {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(
							Level.FINEST,
							CLASS_NAME,
							"init",
							"Creating default async event invoker using class: {0}",
							DEFAULT_INVOKER_CLASS_NAME);
				}

				// try to create the default
				Object defaultTestInstance = Class.forName(
						DEFAULT_INVOKER_CLASS_NAME).newInstance();

				// system defaults are wrong!
				if (!(defaultTestInstance instanceof AsyncEventInvoker)) {
					String msg = bundle
							.getString(
									"error.default.async.event.invoker.invalid",
									DEFAULT_INVOKER_CLASS_NAME);
					if (LOGGER.isLoggable(Level.SEVERE)) {
						LOGGER.logp(Level.SEVERE, CLASS_NAME, "init", msg);
					}
					// Thrown inside the try, so the catch below also logs it; invoker stays null.
					throw new AsyncEventInvokerException(msg);
				}

				// use the default
				invoker = (AsyncEventInvoker) defaultTestInstance;
				created = true;

			} catch (Exception e) {
				// Nothing is rethrown, so getInvoker returns null and retries init on its next
				// call.
				String msg = bundle
						.getString(
								"error.default.async.event.invoker.creation.failed",
								DEFAULT_INVOKER_CLASS_NAME);
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.logp(Level.SEVERE, CLASS_NAME, "init", msg, e);
				}
			}

		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "init");
		}
	}

	public static AsyncEventInvoker getInvoker() {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "getInvoker");
		}
		// The second check under the lock stops two threads that both saw null from each running
		// init.
		if (invoker == null) {
			synchronized (AsyncEventInvokerFactory.class) {
				if (invoker == null) {
					AsyncEventInvokerFactory.init();
				}
			}
		}
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "getInvoker", invoker);
		}
		// Null when neither the custom class nor the default class could be created.
		return invoker;
	}

	/**
	 * Replaces the shared instance without taking the lock; passing null makes the next getInvoker
	 * call run init again.
	 */
	public static void overrideInvoker(AsyncEventInvoker invoker) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "overrideInvoker",
					new Object[] { invoker });
		}
		AsyncEventInvokerFactory.invoker = invoker;
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "overrideInvoker");
		}
	}
}
