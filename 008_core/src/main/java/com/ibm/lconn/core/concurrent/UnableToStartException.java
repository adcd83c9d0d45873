package com.ibm.lconn.core.concurrent;

/**
 * An UnableToStartException indicates that the Thread is for some reason in an 
 * unstartable state. 
 */
public class UnableToStartException extends RuntimeException {
	// Please increment the serialVersion if new members are added
		private static final long serialVersionUID = 1L;

		/**
		 * Constructs an empty UnableToStartException.
		 */
		public UnableToStartException() {
			// ThreadWrapper.start() throws this on a second start or when the WorkManager rejects
			// the work.
			super();
		}

		/**
		 * Constructs an UnableToStartException with the specified detail message
		 * 
		 * @param message
		 *            the detail message
		 */
		public UnableToStartException(String message) {
			super(message);
		}

		/**
		 * Constructs an UnableToStartException with the specified detail
		 * message and nested exception.
		 * 
		 * @param s
		 *            the detail message.
		 * @param root
		 *            the initCause.
		 */
		public UnableToStartException(String s, Throwable root) {
			super(s, root);
		}

		/**
		 * Constructs an UnableToStartException with the specified
		 * nested exception.
		 * 
		 * @param e
		 *            the initCause
		 */
		public UnableToStartException(Throwable e) {
			// The message defaults to the cause's toString(), as in RuntimeException(Throwable).
			super(e);
		}
}
