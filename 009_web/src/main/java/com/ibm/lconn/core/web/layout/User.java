package com.ibm.lconn.core.web.layout;

import java.util.Set;

/**
 * Represents the currently logged on user for the purpose of page customization.
 */
public interface User {

    /**
     * 
     * @return the application roles corresponding to the User.
     */
    public Set<ApplicationRole> getApplicationRoles();

    public String getName();

    public String getId();

    public String getGuid();

    /**
     * Each role carries the J2EE role name that is checked against the request.
     */
    enum ApplicationRole {

        /**
         * Application Admin
         */
        admin,

        /**
         * Reader
         */
        reader,

        /**
         * Person
         */
        person,

        /**
         * Metrics Reader
         */
        // the J2EE role name differs from the constant name, so it is given explicitly here
        metricsReader("metrics-reader"),

        /**
         * Global Moderator
         */
        // the J2EE role name differs from the constant name, so it is given explicitly here
        globalModerator("global-moderator");

        private String j2eeRole;

        /**
         * By default the J2EE role name is the constant's own name, so admin checks the role
         * admin.
         */
        private ApplicationRole() {
            this.j2eeRole = name();
        }

        /**
         * Used by roles whose J2EE name is spelled differently, such as metrics-reader.
         */
        private ApplicationRole(String j2eeRole) {
            this.j2eeRole = j2eeRole;
        }

        public String getJ2EERole() {
            return j2eeRole;
        }
    }

}
