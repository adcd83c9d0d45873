/*
 * Groups the enums that classify events and their data sets, plus a few string constants for
 * external event names. Most enums are plain value lists. Source adds placeholder formatting and
 * lenient name lookup. RepostName and ExternalRole carry their own text, returned by toString, and
 * RepostName builds lookup maps once at class load so that event names can be tested against them.
 */
package com.ibm.lconn.events.internal;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class should contain all the ENUMS for the sub-object collections of the events (e.g. Dataset, Source)
 *
 */
public class EventConstants {

    public enum Source {ACTIVITIES, @Deprecated ACTIVIITES, BLOGS, BOOKMARKS, COMMUNITIES, FILES, FORMS, FORUMS, HOMEPAGE, MOBILE, NEWS, PROFILES, SEARCH, WIKIS, MODERATION, METRICS, EXTERNAL;

        /**
         * Returns the template parameter name to use for URL replacement.
         * @return
         */
        public String getURLPlaceholder() {
            // Builds the lower-case name in braces, so FILES gives "{files}"; Locale.US keeps the
            // lower-casing independent of the default locale.
            StringBuffer buffer = new StringBuffer();
            buffer.append("{");
            buffer.append(this.toString().toLowerCase(Locale.US));
            buffer.append("}");
            return buffer.toString();
        }

        /**
         * 
         * @param sourceName
         * @return
         */
        public static Source verifySourceName(String sourceName) {

            Source source = null;

            // "dogear" in any case maps to BOOKMARKS. Any other name is upper-cased and must match
            // a constant exactly, so "files" gives FILES, while an unknown name makes valueOf
            // throw IllegalArgumentException.
            if (sourceName != null) {

                /*
                 * Special cases.
                 */
                if ("dogear".equalsIgnoreCase(sourceName)) {
                    source = BOOKMARKS;
                }
                else
                    source = valueOf(sourceName.toUpperCase(Locale.US));
            }

            /*
             * A null source name yields null.
             */
            return source;
        }
    }

    public enum Type {PRECREATE, CREATE, READ, UPDATE, DELETE, UNSET, @Deprecated PUBLISH, MODERATE, AUDIT, NOTIFY, MEMBERSHIP, COMMAND, ACKCOM, FLAG, @Deprecated PENDING, PEND, APPROVE, REJECT,
        QUARANTINE, DISMISS, INACTIVE_UPDATE, RESTORE, RETURN}

    public enum Scope {PUBLIC, ORGANIZATION, NONPUBLIC, COMMUNITY, PRIVATE, UNDETERMINED}

    public enum ContentType {HTML, TEXT, NONE}

    public enum GroupType {LDAP, COMMUNITY, @Deprecated PUBLIC, READER_ROLE, PERSON_ROLE, EVERYONE_ROLE}

    public enum Role {OWNER, READER, EDITOR, CONTRIBUTOR, MANAGER, UNSET}

    public enum InvocationPoint {SYNC_BEFORE_COMMIT, SYNC_AFTER_COMMIT, ASYNC}

    public static enum DataSet {ATTACHMENT, CONTENT, CORRELATION, MEMBERSHIP, TARGETING, SCOPE, NOTIFICATION, MODERATION, FLAGGEDCONTENT, ACTIVITYSTREAM};

    public static enum CommunityRole {ALL, OWNERS, MEMBERS}

    public static enum ModerationState {PENDING, REJECTED, @Deprecated APPROVED, ACTIVE, QUARANTINED, RETURNED}

    public static enum ActorRole {@Deprecated AUTHOR, EDITOR, OWNER, MODERATOR, @Deprecated DRAFT_AUTHOR, CONTRIBUTOR, @Deprecated USER, READER}

    public static enum FlaggedContentState {FLAGGED, QUARANTINED, DISMISSED, RETURNED, REPOSTED}

    public static enum RepostName {
        EXTERNAL_EVENT_NAME("EXTERNAL"), EXTERNAL_REPOST("EXTERNAL.repost"), INTERNAL_PROFILE_REPOST("INTERNAL.profile.repost"), INTERNAL_PROFILE_REPOST_COMMENT("INTERNAL.profile.repost.comment"), INTERNAL_COMMUNITY_REPOST(
                "INTERNAL.community.repost"), INTERNAL_COMMUNITY_REPOST_COMMENT("INTERNAL.community.repost.comment");
        /**
         * Holds the event-name text each constant reports through toString; the lookup maps are
         * keyed by these texts, not by the constant names.
         */
        String name = null;
        private static Map<String, Object> repostMap = null;
        private static Map<String, Object> internalRepostMap = null;
        static {
            // The maps are used as sets: only the keys matter and every value is null.
            // EnumSet.range follows declaration order, so repostMap gets the five constants after
            // EXTERNAL_EVENT_NAME and internalRepostMap the four INTERNAL_* names.
            repostMap = new HashMap<String, Object>();
            internalRepostMap = new HashMap<String, Object>();
            for (RepostName n : EnumSet.range(EXTERNAL_REPOST, INTERNAL_COMMUNITY_REPOST_COMMENT)) {
                repostMap.put(n.toString(), null);
            }
            for (RepostName n : EnumSet.range(INTERNAL_PROFILE_REPOST, INTERNAL_COMMUNITY_REPOST_COMMENT)) {
                internalRepostMap.put(n.toString(), null);
            }
        }

        RepostName(String n) {
            name = n;
        }

        public String toString() {
            return name;
        }

        /**
         * Matches the exact event text, so "EXTERNAL.repost" is a repost but "EXTERNAL" and
         * "external.repost" are not; null gives false.
         */
        public static boolean isRepostEvent(final String eventName) {
            boolean found = false;
            if ((eventName != null) && repostMap.containsKey(eventName)) {
                found = true;
            }
            return found;
        }

        /**
         * Applies the same test against the four internal profile and community repost names only,
         * so "EXTERNAL.repost" gives false here.
         */
        public static boolean isInternalRepostEvent(final String eventName) {
            boolean found = false;
            if ((eventName != null) && internalRepostMap.containsKey(eventName)) {
                found = true;
            }
            return found;
        }
    }

    public static enum ExternalRole {
        TRUSTED_EXTERNAL_APPLICATION("trustedExternalApplication"), ADMIN("admin");
        /**
         * The camel-case text returned by toString, so ADMIN prints as "admin".
         */
        String role = null;
        ExternalRole(String r) {
            role = r;
        }

        public String toString() {
            return role;
        }
    }

    public static enum ActionRequiredOperation {ADD, REMOVE};
    
    public static enum MessageType {HTML, TEXT, NONE};
    
    /**
     * These match the toString of RepostName.EXTERNAL_EVENT_NAME and EXTERNAL_REPOST;
     * EXTERNAL_NOTIFICATION has no RepostName counterpart, so isRepostEvent rejects it.
     */
    public static final String EXTERNAL_EVENT_NAME = "EXTERNAL";
    public static final String EXTERNAL_REPOST = "EXTERNAL.repost"; // reposting to a target for a particular individual or private message
    public static final String EXTERNAL_NOTIFICATION = "EXTERNAL.notify"; // sending a notification to a user independent of any target

}
