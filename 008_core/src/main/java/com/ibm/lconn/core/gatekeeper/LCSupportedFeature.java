/*
 * Declares the application's feature flags as enum constants, each with a description, a default
 * on/off state, a scope and, for some, a JavaScript-side name. The constructor keeps only whether
 * the scope is GLOBAL, and the getters return the stored values unchanged. Because each constant
 * is also an InvocationHandler, a java.lang.reflect.Proxy backed by one constant answers calls
 * named getDescription, isEnabled, isGlobal and name from that constant's values, and any other
 * method name gets null.
 */
package com.ibm.lconn.core.gatekeeper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Enum of supported features.  This enum is also an InvocationHandler; <code>{@link #invoke(Object, Method, Object[])}</code>
 * serves as a facade exposing methods to retrieve feature information.
 *
 */
public enum LCSupportedFeature implements InvocationHandler {
//
// * Feature Naming Conventions *
// Features are declared with all capitals and an underscore delimiting words
//
// The first value is a description of the feature.
    USE_GATEKEEPER ("Use gatekeeper within the application for feature flagging", true, LCScope.GLOBAL),
    /**
     * Uses the three-argument constructor, so getJavascriptName returns null for this constant;
     * only constants given a fourth argument have a JavaScript name.
     */
    ACTIVITIES_MEMBERS_CAN_BE_SORTED_BY_NAME_OR_CREATED ("Members feed of an activity can be sorted by creation date or by member name through API atom2/acl", true, LCScope.ORG),
    /**
     * Worked example: this constant stores enabledByDefault false, global false because the scope
     * is ORG, and javascriptName "activity-recentupdate-leftnavigation".
     */
    ACTIVITIES_RP_LEFTNAV ("Show left navigation in activity recent update page", false, LCScope.ORG, "activity-recentupdate-leftnavigation"),
    ACTIVITIES_ENTRIES_FILTERED_BY_CREATED_AND_LASTMOD ("Atom2 API to query for all activity entry/reply nodes that were created before a specific time and that were modified after a different time", false, LCScope.ORG),
    ACTIVITIES_FILETRED_BY_MEMBERS_AND_ACL_ALIAS ("Activities feed can be filtered by members and acl alias", false, LCScope.ORG),
    ACTIVITIES_MEMBERS_FILETRED_BY_ACL_ALIAS ("Activities members can be fitlered by acl alias", false, LCScope.ORG),
    ACTIVITIES_INCLUDE_CURRENT_USER_ROLE_IN_ACTIVITIES_FEED ("Include the explicit role of current user for each activity returned by atom2/activities feed", false, LCScope.ORG),
    ACTIVITIES_INCLUDE_CURRENT_USER_ACLALIAS_IN_ACTIVITIES_FEED ("Include the acl alias of current user for each activity returned by atom2/activities feed", false, LCScope.ORG),
    ACTIVITIES_INCLUDE_ACL_SUMMARY_IN_ACTIVITIES_FEED ("Include the acl summary of explicit members for each activity returned by atom2/activities feed", false, LCScope.ORG),
    ACTIVITIES_INCLUDE_ACLALIAS_SUMMARY_IN_ACTIVITIES_FEED ("Include the acl alias summary of explicit members for each activity returned by atom2/activities feed", false, LCScope.ORG),
    ACTIVITIES_CASE_INSENSITIVE_SORT_FOR_ACTIVITY_NAME ("Activities feed can support case insensitive sorting on Activity name", false, LCScope.ORG),
    COMMUNITIES_NEW_LEFT_NAV ("Display left navigation as a drop down menu", true, LCScope.ORG, "communities.newLeftNav"),
    COMMUNITIES_SHOW_WIDGET_TITLE_EDIT ("Change any widget title from action menu", true, LCScope.ORG, "Communities.showWidgetTitleEdit"),
    /**
     * Shares its JavaScript name with COMMUNITIES_WIDGETS_FLEXIBLE_LAYOUT, so a JavaScript name
     * does not always identify a single constant.
     */
    @Deprecated COMMUNITY_WIDGETS_FLEXISBLE_LAYOUT ("Enable flexible layout support of widgets in community", false, LCScope.ORG, "community-widgets-flexible-layout"),
    COMMUNITIES_WIDGETS_FLEXIBLE_LAYOUT ("Enable flexible layout support of widgets in community", false, LCScope.ORG, "community-widgets-flexible-layout"),
    CONNECTIONS_IE_NATIVE_MODE ("Allows any version of Internet Explorer to use its native document mode", false, LCScope.ORG),
    CONNECTIONS_CKEDITOR_LITE_MENTIONS ("Uses CKEditor Lite for @mentions controls", false, LCScope.ORG, "ckeditor-lite-mentions"),
    CONNECTIONS_NOTIFICATION_CENTER ("Integration of Connections notification center into the Header", false, LCScope.ORG),
    /**
     * GLOBAL scope makes isGlobal return true; most other constants use ORG and return false.
     */
    CONNECTIONS_VISITOR_MODEL ("Global flag for visitor model support on the Cloud",false, LCScope.GLOBAL),
    CONNECTIONS_ENABLE_X_FRAME_OPTIONS ("Send the X-Frame-Options header on the Cloud", false, LCScope.ORG),
    CONNECTIONS_ENABLE_IMPERSONATION ("Allow impersonation of users by an organization", false, LCScope.ORG),
    CONNECTIONS_ENABLE_IMPERSONATION_RUNAS_FOR ("Allow impersonation run-as for another user", false, LCScope.ORG),
    CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES ("Organization administrators have full privileges in their organization", false, LCScope.ORG),
    CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES_EXTENDED ("Global flag for full organization administrator privileges", false, LCScope.GLOBAL),
    MOBILE_INSTALL_BANNER ("Show the banner inviting mobile users to install the mobile app", false, LCScope.ORG),
    
    // contacts
    CONTACTS_PERSONAL_GROUP ("Contacts personal group features", false, LCScope.ORG),
    CONTACTS_PERSONAL_GROUP_PROFILE ("Contacts personal group support adding/removing profile", false, LCScope.ORG),
    CONTACTS_AMD ("Contacts AMD mode", false, LCScope.ORG),
    CONTACTS_AMD_ALL ("Contacts AMD mode advanced, including ic-share", false, LCScope.ORG),
    
    CONTACTS_SUB_GROUP ("Contacts sub group feature", false, LCScope.ORG),
    CONTACTS_VISIT_MODEL ("Contacts visit model support", false, LCScope.ORG),
    CONTACTS_MAIL_NEXT_INTEGRATION ("Contacts mail next integration", false, LCScope.ORG),
    CONTACTS_PROFILES_INTEGRATION_ADVANCED ("Contacts and Profiles advanced integration", false, LCScope.ORG),
    
    /**
     * Both enabled by default and given a JavaScript name, so all four values reach the getters.
     */
    FILES_ADD_TO_SYNC_IN_LIST_VIEW ("Display a Add to Sync button in list view for user to easily add multiple files to Sync", true, LCScope.ORG, "files.addToSyncInListView"),
    FILES_DRAG_AND_DROP_UPLOAD_INDICATOR_FOR_PERSONAL_FILES ("Display message to end users about the capability to upload files by drag and drop into browser. This is only for Personal Files now.", true, LCScope.ORG, "files.personal.dndUploadIndicator"),
    FILES_NEW_BANNER_IN_SYNC_VIEW("Display a new banner in Sync view when it is empty", true, LCScope.ORG, "files.newBannerInSyncView"),
    FILES_NESTED_FOLDER ("Nested folder feature", false, LCScope.ORG, "files.nestedFolder"),
    FILES_RICH_CONTENT_WIDGET("Display Rich Content Widget", false, LCScope.ORG, "files.richContentWidget"),

    FILEVIEWER_PANELS("Show additional metadata panels in the file viewer", true, LCScope.ORG, "fileviewer-panels"),
    FILEVIEWER_DETAILSPAGE("Replace the file details page with the file viewer", false, LCScope.ORG, "fileviewer-detailspage"),
    FILEVIEWER_EVERYWHERE("Render the file viewer in additional contexts", false, LCScope.ORG, "fileviewer-everywhere"),
    FILEVIEWER_HISTORY("Use the HTML5 History API to change the page address when the file viewer is opened", false, LCScope.ORG, "fileviewer-history"),
    NEWS_PUSH_NOTIFICATION_SERVICE ("News push notification feature (PNS)", false, LCScope.ORG),
    NEWS_ACTIVITYSTREAM_READ_STATUS_ENABLED ("News activitystream read status feature", false, LCScope.ORG),
    NEWS_ROLLUP_ACTION_DATA_SUBSCRIBER("News collect rollup action data (statistics) feature", true, LCScope.ORG),
    NEWS_ROLLUP_BY_ACTION_MODEL("News rollup by action feature", false, LCScope.ORG),
    NEWS_ROLLUP_BY_ACTION_MODEL_MY_NOTIFICATIONS("News rollup by action feature for my notifications only", false, LCScope.ORG),
    SEARCH_HISTORY_VIEW_UI("Enable search history view UI", false, LCScope.ORG, "search-history-view-ui"),
    WIDGET_CATALOG_SCEE_IMPLEMENTATION("Enable SCEE as widget catalog implementation", false, LCScope.ORG, "widget-catalog-scee-impl"),
    FORUMS_FORUM_CREATOR_ROLE("Add forum creator role", false, LCScope.ORG, "forums.forum-creator"),

    // Test Features
    TEST_FEATURE1 ("Included for test purposes only 1", false, LCScope.ORG),
    TEST_FEATURE2 ("Included for test purposes only 2", false, LCScope.ORG),
    TEST_FEATURE3 ("Included for test purposes only 3", false, LCScope.ORG),
    /**
     * The only test feature enabled by default, which gives callers one default-on test flag
     * alongside three default-off ones.
     */
    TEST_FEATURE4 ("Included for test purposes only 4", true, LCScope.ORG),

    /**
     * The semicolon ends the constant list and is required because fields and methods follow.
     */
    ;

    /**
     * The initial values here are replaced by the constructor, except javascriptName, which stays
     * null for constants built with three arguments.
     */
    private String description = null;
    private boolean enabledByDefault = false;
    private boolean global = false;
    private String javascriptName = null;


    /**
     * The scope is not stored; it is reduced to a boolean, so any LCScope other than GLOBAL, ORG
     * included, yields global false.
     */
    LCSupportedFeature(String description, boolean enabledByDefault, LCScope scope){
        this.description = description;
        this.enabledByDefault = enabledByDefault;
        this.global = (scope == LCScope.GLOBAL);
    }

    /**
     * Chains to the three-argument constructor first so description, default and scope are set the
     * same way, then adds the JavaScript name.
     */
    LCSupportedFeature(String description, boolean enabledByDefault, LCScope scope, String javascriptName){
        this(description, enabledByDefault, scope);
        this.javascriptName = javascriptName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Determine whether this feature is enabled by default.
     *
     * WARNING: We do not recommend using this any longer; use {@link #isEnabledByDefault()} instead.
     *
     * @return True if this feature is enabled by default; False otherwise
     */
    @Deprecated
    public boolean isEnabled() {
        // Reads the same field as isEnabledByDefault, so both methods always agree; invoke
        // dispatches to this one.
        return enabledByDefault;
    }

    public boolean isEnabledByDefault() {
        return enabledByDefault;
    }

    public boolean isGlobal() {
        return global;
    }
    
    public String getJavascriptName() {
        return javascriptName;
    }

    // This is an Invocation Handler.  It implements a very thin proxy facade to the exposed methods on LCSupportedFeature.
    private static final String FEATURE_ENUM_DESCRIPTION_METHOD = "getDescription";
    /**
     * The name is matched exactly, so a proxied call to isEnabledByDefault does not match here and
     * returns null from invoke.
     */
    private static final String FEATURE_ENUM_IS_ENABLED_METHOD = "isEnabled";
    private static final String FEATURE_ENUM_IS_GLOBAL_METHOD = "isGlobal";
    /**
     * Maps to Enum.name(), the constant's identifier, for example "USE_GATEKEEPER" rather than its
     * description.
     */
    private static final String FEATURE_ENUM_NAME_METHOD = "name";

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
    {
        // Stays null for a null method or any name not matched below; under Proxy rules, a null
        // returned for a primitive return type raises NullPointerException in the caller.
        Object result = null;
        // The proxy and args parameters are never read; dispatch depends only on the method name
        // and on which constant handles the call.
        if ( method != null ) {
          String name = method.getName();
          if (FEATURE_ENUM_DESCRIPTION_METHOD.equals(name)) {
                result = getDescription();
            } else if (FEATURE_ENUM_IS_ENABLED_METHOD.equals(name)) {
                // The boolean is autoboxed to Boolean, which the proxy unboxes when the interface
                // method returns a primitive boolean.
                result = isEnabled();
            } else if (FEATURE_ENUM_IS_GLOBAL_METHOD.equals(name)) {
                    // Returns the value fixed at construction, true only for GLOBAL-scoped
                    // constants such as USE_GATEKEEPER.
                    result = isGlobal();
            } else if (FEATURE_ENUM_NAME_METHOD.equals(name)) {
                // The enum's own name() is final, so this always returns the declared identifier
                // of the handling constant.
                result = name();
            }
        }
        // One result per call with no shared state, since every value read here is set at
        // construction and never changed.
        return result;
    }
}
