/*
 * Lists four scope levels, from global down to one user.
 */
package com.ibm.lconn.core.gatekeeper;

public enum LCScope {
    GLOBAL,
    ORG,
    ROLE,
    USER;
}
