package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.ActionRequiredEntryOperationGroup;
import com.ibm.lconn.events.internal.ActionRequiredEntryOperationPerson;
import com.ibm.lconn.events.internal.ArbitraryRecipient;
import com.ibm.lconn.events.internal.Attachment;
import com.ibm.lconn.events.internal.ContainerDetails;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.Group;
import com.ibm.lconn.events.internal.GroupMember;
import com.ibm.lconn.events.internal.ItemDetails;
import com.ibm.lconn.events.internal.Member;
import com.ibm.lconn.events.internal.MetadataNotificationProperty;
import com.ibm.lconn.events.internal.NotificationProperty;
import com.ibm.lconn.events.internal.Organization;
import com.ibm.lconn.events.internal.Person;
import com.ibm.lconn.events.internal.Recipient;
import com.ibm.lconn.events.internal.RollupDetails;
import com.ibm.lconn.events.internal.next.Event35;
import com.ibm.lconn.events.internal.next.ItemDetails35;

import java.util.Date;
import java.util.Set;

/**
 * Static factory that hands out interface types backed by this package's Default* classes. Each
 * method only forwards its arguments to a constructor, so any defaulting happens in the literal
 * nulls passed here.
 */
public class DefaultEventFactory {

    /**
     * Protected so that only this package and subclasses can set an explicit version. Public
     * callers go through the four-argument overload.
     */
    protected static Event35 createEvent(EventConstants.Source s, EventConstants.Type rt, EventConstants.Scope sc, String id, String version) {
        return new DefaultEvent(s, rt, sc, id, version);
    }

    public static Event35 createEvent(EventConstants.Source s, EventConstants.Type rt, EventConstants.Scope sc, String id) {
        // Public events are always created with a null version.
        return createEvent(s,rt,sc,id,null);
    }


    public static Person createPerson(String id, String name) {
        return new DefaultPerson(id, name);
    }

    public static Person createPerson(String id, String name, String email) {
        return new DefaultPerson(id, name, email);
    }

    public static Group createGroup(EventConstants.GroupType t, String id) {
        return new DefaultGroup(t,id);
    }

    public static Organization createOrganization(String name) {
        // Both organization factories take a single String, so they are told apart by name. This
        // one sets the display name on an empty organization; createOrganizationByID treats the
        // String as an external id.
        Organization org = new DefaultOrganization();
        org.setName(name);
        return org;
    }

    public static Organization createOrganizationByID(String extid) {
        return new DefaultOrganization(extid);
    }

    public static ContainerDetails createContainerDetails(String id, String name, String html, String atom) {
        return new DefaultContainerDetails(id, name, html, atom);
    }

    /**
     * Create container details with atom URL unavailable.
     * @param id container id
     * @param name container name
     * @param html container HTML URL
     * @return
     */
    public static ContainerDetails createContainerDetails(String id, String name, String html) {
        // Passes null for the atom URL, matching the four-argument overload with atom omitted.
        return new DefaultContainerDetails(id, name, html, null);
    }

    /**
     * Create internal item details, for internal items only.
     * @param id unique id
     * @param name title/item name
     * @param html HTML permalink url
     * @param atom ATOM entry url
     * @return
     */
    public static ItemDetails createInteralItemDetails(String id, String name, String html, String atom) {
        // Builds the same object as the deprecated createInternalItemDetails(String, String,
        // String, String). The fifth constructor argument is the external URL, which is always
        // null for internal items.
        return new DefaultItemDetails(id, name, html, atom, null);
    }

    /**
     * Create internal item details, for internal items only.
     * @param id unique id
     * @param name title/item name
     * @param html HTML permalink url
     * @param atom ATOM entry url
     * @return
     */
    @Deprecated
    public static ItemDetails35 createInternalItemDetails(String id, String name, String html, String atom, String summary, Set<String> tags, Integer number_comments, Integer number_recommendations, EventConstants.Scope scope, String pictureURL, Date lastUpdate, Set<String> authorPeople, Set<GroupMember> authorGroups) {
        // Internal items carry HTML and ATOM URLs and a null external URL. This variant is the
        // only internal one that passes author groups through.
        return withSummary(new DefaultItemDetails(id, name, html, atom, null, null, tags, number_comments, number_recommendations, scope, pictureURL, lastUpdate, authorPeople, authorGroups), summary);
    }

    /**
     * Create internal item details, for internal items only.
     * @param id unique id
     * @param name title/item name
     * @param html HTML permalink url
     * @param atom ATOM entry url
     * @return
     */
    public static ItemDetails35 createInternalItemDetails(String id, String name, String html, String atom, String summary, Set<String> tags, Integer number_comments, Integer number_recommendations, EventConstants.Scope scope, String pictureURL, Date lastUpdate, Set<String> authorPeople) {
        // Same as the variant above, but author groups are left null.
        return withSummary(new DefaultItemDetails(id, name, html, atom, null, null, tags, number_comments, number_recommendations, scope, pictureURL, lastUpdate, authorPeople, null), summary);
    }

    /**
     * Create rollup details for an internal item.
     * @param id unique id
     * @param name title/item name
     * @param html HTML permalink url
     * @param atom ATOM entry url
     * @return
     */
    public static RollupDetails createInternalRollupDetails(String id, String name, String html, String atom, String summary, Set<String> tags, Integer number_comments, Integer number_recommendations, EventConstants.Scope scope, String pictureURL, Date lastUpdate, Set<String> authorPeople) {
        // Rollup details use the same argument layout as item details. The external URL is null
        // and author groups are null.
        return withSummary(new DefaultRollupDetails(id, name, html, atom, null, null, tags, number_comments, number_recommendations, scope, pictureURL, lastUpdate, authorPeople, null), summary);
    }

    /**
     * @deprecated use {@link #createInternalItemDetails(String, String, String, String, String, Set, Integer, Integer, com.ibm.lconn.events.internal.EventConstants.Scope, String, Date, Set, Set) createInternalItemDetails() }.
     */
    @Deprecated
    public static ItemDetails35 createInternalItemDetails(String id, String name, String html, String atom, String summary, Set<String> tags, Integer number_comments, Integer number_recommendations, EventConstants.Scope scope, String pictureURL, Date lastUpdate) {
        // Uses the twelve-argument constructor, so no author people or author groups are set.
        return withSummary(new DefaultItemDetails(id, name, html, atom, null, null, tags, number_comments, number_recommendations, scope, pictureURL, lastUpdate), summary);
    }

    /**
     * @deprecated use {@link #createInternalItemDetails(String, String, String, String, String, Set, Integer, Integer, com.ibm.lconn.events.internal.EventConstants.Scope, String, Date, Set, Set) createInternalItemDetails() }.
     * @param id id for item
     * @param name name for item
     * @param html HTML URL for item
     * @param atom ATOM URL for item
     * @return
     */
    @Deprecated
    public static ItemDetails createInternalItemDetails(String id, String name, String html, String atom) {
        // Only id, name and the two internal URLs are set; the external URL is null.
        return new DefaultItemDetails(id, name, html, atom, null);
    }

    /**
     * Create item details for an external item. Null is allowed for missing values
     * @param id unique id
     * @param name title/item name
     * @param externalURL url to external item
     * @return
     * @deprecated
     */
    @Deprecated
    public static ItemDetails createExternalItemDetails(String id, String name, String externalURL, String summary ) {
        // External items are the mirror of internal ones: HTML and ATOM URLs are null and only
        // externalURL is set. The summary is kept.
        return withSummary(new DefaultItemDetails(id, name, null, null, externalURL, null), summary);
    }

    /**
     * Create item details for an external item. Null is allowed for missing values
     * @param id unique id
     * @param name title/item name
     * @param externalURL url to external item
     * @return
     */
    public static ItemDetails35 createExternalItemDetails(String id, String name, String externalURL, String summary, Set<String> tags, Integer number_comments, Integer number_recommendations, EventConstants.Scope scope, String pictureURL, Date lastUpdate ) {
        // No author people or groups are passed, so the item has no author information.
        return withSummary(new DefaultItemDetails(id, name, null, null, externalURL, null, tags, number_comments, number_recommendations, scope, pictureURL, lastUpdate), summary);
    }

    /**
     * @deprecated use {@link #createExternalItemDetails(String, String, String, String, Set, Integer, Integer, com.ibm.lconn.events.internal.EventConstants.Scope, String, Date, Set) createExternalItemDetails() }.
     */
    @Deprecated
    public static ItemDetails35 createExternalItemDetails(String id, String name, String externalURL, String summary, Set<String> tags, Integer number_comments, Integer number_recommendations, EventConstants.Scope scope, String pictureURL, Date lastUpdate, Set<String> authorPeople, Set<GroupMember> authorGroups) {
        // This is the only external variant that passes author groups through.
        return withSummary(new DefaultItemDetails(id, name, null, null, externalURL, null, tags, number_comments, number_recommendations, scope, pictureURL, lastUpdate, authorPeople, authorGroups), summary);
    }
    /**
     * Create item details for an external item. Null is allowed for missing values
     * @param id unique id
     * @param name title/item name
     * @param externalURL url to external item
     * @return
     */
    public static ItemDetails35 createExternalItemDetails(String id, String name, String externalURL, String summary, Set<String> tags, Integer number_comments, Integer number_recommendations, EventConstants.Scope scope, String pictureURL, Date lastUpdate, Set<String> authorPeople ) {
        // Author groups are passed as null, so only people can be recorded as authors here.
        return withSummary(new DefaultItemDetails(id, name, null, null, externalURL, null, tags, number_comments, number_recommendations, scope, pictureURL, lastUpdate, authorPeople, null), summary);
    }


    /**
     * Create rollup details for an external item. Null is allowed for missing values
     * @param id unique id
     * @param name title/item name
     * @param externalURL url to external item
     * @return
     */
    public static RollupDetails createExternalRollupDetails(String id, String name, String externalURL, String summary, Set<String> tags, Integer number_comments, Integer number_recommendations, EventConstants.Scope scope, String pictureURL, Date lastUpdate, Set<String> authorPeople ) {
        // External rollup: HTML and ATOM URLs are null and author groups are null, matching
        // createInternalRollupDetails apart from which URLs are set.
        return withSummary(new DefaultRollupDetails(id, name, null, null, externalURL, null, tags, number_comments, number_recommendations, scope, pictureURL, lastUpdate, authorPeople, null), summary);
    }

    /**
     * Create item details for an external item. Null is allowed for missing values
     * @param id unique id
     * @param name title/item name
     * @param externalURL url to external item
     * @return
     *
     * @deprecated use {@link #createExternalItemDetails(String, String, String, String) createExternalItemDetails() }
     */
    @Deprecated
    public static ItemDetails createExternalItemDetails(String id, String name, String externalURL) {
        // Only id, name and the external URL are set; summary and all later fields are left to the
        // constructor.
        return new DefaultItemDetails(id, name, null, null, externalURL);
    }

    /**
     * The item details constructors take an object type, not a summary, after the external URL.
     */
    private static <T extends ItemDetails35> T withSummary(T details, String summary) {
        details.setSummary(summary);
        return details;
    }

    public static Attachment createAttachment(String name, String url) {
        return new DefaultAttachment(name, url);
    }

    public static Member createMember(String id) {
        return new DefaultMember(id);
    }

    /**
     * Wraps an existing Group. The overload below builds the member from a type and an id instead.
     */
    public static GroupMember createGroupMember(Group g) {
        return new DefaultGroupMember(g);
    }

    public static GroupMember createGroupMember(EventConstants.GroupType t, String id) {
        return new DefaultGroupMember(t,id);
    }

    public static Recipient createRecipient(String id, String language) {
        return new DefaultRecipient(id, language);
    }

    public static Recipient createRecipient(String id, String language, String country) {
        return new DefaultRecipient(id, language, country);
    }

    public static MetadataNotificationProperty createMetadataNotificationProperty(Object value,NotificationProperty.Type type, MetadataNotificationProperty.InternalLocalizedTitle title) {
        return new DefaultMetadataNotificationProperty(value, type, title);
    }

    public static ArbitraryRecipient createArbitraryRecipient(String name, String email) {
        return new DefaultArbitraryRecipient( name, email);
    }

    /**
     * The two createActionRequiredOperation overloads are chosen by the third argument's static
     * type. A String label gives a person entry and a GroupMember gives a group entry. A bare null
     * literal there is ambiguous and will not compile, so cast it.
     */
    public static ActionRequiredEntryOperationPerson createActionRequiredOperation(String id, EventConstants.ActionRequiredOperation operation, String label) {
        return new DefaultActionRequiredEntryOperationPerson(id, operation, label);
    }

    /**
     * Group variant; see the person overload above for how the two are chosen.
     */
    public static ActionRequiredEntryOperationGroup createActionRequiredOperation(String id, EventConstants.ActionRequiredOperation operation, GroupMember group) {
        return new DefaultActionRequiredEntryOperationGroup(id, operation, group);
    }
}
