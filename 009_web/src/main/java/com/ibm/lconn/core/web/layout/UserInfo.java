/*
 * Builds User views of the signed-in user. forRequest returns null when the request has no remote
 * user. Otherwise it returns the User stored under KEY_REQUEST_USER, or a DSObjectUser built from
 * a profile lookup by login id. getApplicationRoles tests each ApplicationRole's J2EE role name
 * against the request. UserInfo itself is a plain holder of a name, external id, guid and role
 * set. Both User implementations serialise their role sets through
 * ApplicationRoleEnumSetSerializer.
 */
package com.ibm.lconn.core.web.layout;

import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.lconn.core.web.auth.LCRestSecurityHelper;

import java.util.EnumSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class UserInfo implements User {

    /**
     * Request attribute key, prefixed with the fully qualified class name so it stays apart from
     * other request attributes.
     */
    private static final String KEY_REQUEST_USER = UserInfo.class.getName() + ".user";

    protected String name;
    protected String extId;
    protected String guid;
    protected Set<ApplicationRole> applicationRoles;

    /**
     * 
     * @return the User associated with the request; null if there is no user present
     */
    public static User forRequest(HttpServletRequest request) throws DSException {
        String attributeName = KEY_REQUEST_USER;
        String remoteUser = request.getRemoteUser();
        // An unauthenticated request has no remote user, so no directory lookup is made.
        if (remoteUser == null) {
            return null;
        }
        User user = (User) request.getAttribute(attributeName);
        if (user == null) {
            // The profile provider is searched by exact login id; a DSException from it propagates
            // to the caller.
            DSObject dsObject = DSProviderFactory.INSTANCE.getProfileProvider().searchUserByExactLoginUserIdMatch(remoteUser);
            user = new DSObjectUser(dsObject, request);
        }
        return user;
    }

    /**
     * 
     * @param request
     * @return the application roles corresponding to the request's User.
     */
    public static Set<ApplicationRole> getApplicationRoles(HttpServletRequest request) {
        // Starts empty and adds each role the container grants, e.g. a user in the J2EE roles
        // reader and metrics-reader yields {reader, metricsReader}.
        Set<ApplicationRole> roles = EnumSet.noneOf(ApplicationRole.class);
        
        for (ApplicationRole role : EnumSet.allOf(ApplicationRole.class)) {
            // The check uses the J2EE name, not the constant name, so metricsReader is tested as
            // metrics-reader and admin as admin.
            if (LCRestSecurityHelper.isUserInRole(request, role.getJ2EERole())) {
                roles.add(role);
            }
        }
        return roles;
    }

    // User backed by a directory service DSObject.
    protected static class DSObjectUser implements User {
        protected DSObject object;
        protected Set<ApplicationRole> applicationRoles;

        protected DSObjectUser(DSObject object, HttpServletRequest request) {
            this.object = object;
            // Roles are computed once here from the request, while the name, id and other
            // attributes are read from the DSObject on every getter call.
            this.applicationRoles = UserInfo.getApplicationRoles(request);
        }

        /**
         * Jackson writes this property with ApplicationRoleEnumSetSerializer.
         */
        @JsonSerialize(using = ApplicationRoleEnumSetSerializer.class)
        public Set<ApplicationRole> getApplicationRoles() {
            return this.applicationRoles;
        }

        public String getName() {
            return object.get_name();
        }

        public String getId() {
            return object.get_id();
        }

        public String getGuid() {
            return object.get_guid();
        }

        public String getDn() {
            return object.get_dn();
        }

        public String getEmail() {
            return object.get_email();
        }

        public String getOrgId() {
            return object.get_orgid();
        }
    }

    /**
     * The role set is stored as given, with no copy, so later changes to the caller's set show
     * through getApplicationRoles.
     */
    public UserInfo(String name, String extId, String guid, Set<ApplicationRole> applicationRoles) {
        this.name = name;
        this.extId = extId;
        this.guid = guid;
        this.applicationRoles = applicationRoles;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        // The User id is the external id field.
        return extId;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    @JsonSerialize(using = ApplicationRoleEnumSetSerializer.class)
    public Set<ApplicationRole> getApplicationRoles() {
        return this.applicationRoles;
    }

}
