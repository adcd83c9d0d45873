/*
 * Lists the collection actions a bean method can be mapped to, each paired with its HTTP method
 * name; ExtensionAction carries null.
 */
package com.ibm.lconn.core.web.atom.annotation;

public enum CollectionAction {
    GetFeed("GET"),
    HeadFeed("HEAD"),
    PostEntry("POST"),
    GetEntry("GET"),
    HeadEntry("HEAD"),
    OptionsEntry("OPTIONS"),
    PutEntry("PUT"),
    DeleteEntry("DELETE"),
    ExtensionAction(null);

    private String method;

    public final String getMethod() {
        return method;
    }

    private CollectionAction(String method) {
        this.method = method;
    }
}
