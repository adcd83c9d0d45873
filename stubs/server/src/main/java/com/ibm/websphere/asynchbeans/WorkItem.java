package com.ibm.websphere.asynchbeans;

/**
 * Stand-in for the application server's handle on started work.
 */
public interface WorkItem {
}
