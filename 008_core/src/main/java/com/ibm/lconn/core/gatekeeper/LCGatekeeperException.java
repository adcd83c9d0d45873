/*
 * Checked gatekeeper exception that keeps its message, an optional wrapped exception and an
 * optional setting name in public fields, not in the superclass.
 */
package com.ibm.lconn.core.gatekeeper;

public class LCGatekeeperException extends Exception {

    private static final long serialVersionUID = -5773640657221991249L;
    public Exception wrappedException;
    public String message;
    public String settingName;

    public LCGatekeeperException(String message, Exception exception) {
        this.message = message;
        wrappedException = exception;
    }

    public LCGatekeeperException(String message) {
        this.message = message;
    }

    public LCGatekeeperException(String message, String settingName) {
        this.message = message;
        this.settingName = settingName;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The wrapped exception is never set as the cause, so it is only reachable here.
     */
    public Exception getWrappedException() {
        return wrappedException;
    }

}
