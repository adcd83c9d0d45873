/*
 * The constructor builds this object from the flat event map, and serialize writes it back under
 * the same keys. The two action-required sets arrive as JSON strings and are expanded into leaf
 * objects. The rollup details read their own keys from the same map. The getters for the three
 * sets create and keep an empty set when the field is null, and they return the field itself, so
 * anything a caller adds is what serialize later writes.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.ActionRequiredEntryOperationGroup;
import com.ibm.lconn.events.internal.ActionRequiredEntryOperationPerson;
import com.ibm.lconn.events.internal.ActivityStreamData;
import com.ibm.lconn.events.internal.RollupDetails;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The activity stream data of an event: action-required operations, the minor flag, the rollup
 * item ("_er_rollup_*"), and the plain text brief description with its locale ("_er_message",
 * "_er_message_lang"). Topics have no key in the event map and are not serialized.
 */
public class DefaultActivityStreamData extends JSONAwareEventObject implements ActivityStreamData {

	private Set<ActionRequiredEntryOperationGroup> groups = null;
	private Set<ActionRequiredEntryOperationPerson> people = null;
	private Set<String> topics = null;
	private RollupDetails rollupDetails = null;
	private Locale detectedLocale = null;
	private String briefDescription = null;
	private boolean minorEvent = false;

	@SuppressWarnings("unchecked")
	protected DefaultActivityStreamData(Map<String, String> map) {
		this.groups = (Set<ActionRequiredEntryOperationGroup>) expandJSONStringToLeafSet(
				map.get("_er_action_required_operation_groups"), DefaultActionRequiredEntryOperationGroup.class);
		this.people = (Set<ActionRequiredEntryOperationPerson>) expandJSONStringToLeafSet(
				map.get("_er_action_required_operation_people"), DefaultActionRequiredEntryOperationPerson.class);
		// Boolean.parseBoolean returns false for null or for any text other than "true" in any
		// case, so a missing key means the event is not minor.
		this.minorEvent = Boolean.parseBoolean(map.get("_er_is_minor_event"));
		// Rollup details exist only when "_er_rollup_id" is present, and DefaultRollupDetails
		// reads from the whole map. Otherwise getRollupDetails returns null and serialize writes
		// no rollup keys.
		if (map.get("_er_rollup_id") != null) {
			this.rollupDetails = new DefaultRollupDetails(map);
		}
		this.briefDescription = map.get("_er_message");
		// A tag such as "en-US" becomes the locale en_US. If the key is absent, the locale stays
		// null.
		if (map.get("_er_message_lang") != null) {
			this.detectedLocale = Locale.forLanguageTag(map.get("_er_message_lang"));
		}
	}

	/**
	 * Because the lazily created set is kept in the field, entries added through the returned set
	 * reach serialize.
	 */
	public Set<ActionRequiredEntryOperationGroup> getActionRequiredForGroups() {
		if (this.groups == null) {
			this.groups = new HashSet<ActionRequiredEntryOperationGroup>();
		}
		return this.groups;
	}

	public Set<ActionRequiredEntryOperationPerson> getActionRequiredForPeople() {
		if (this.people == null) {
			this.people = new HashSet<ActionRequiredEntryOperationPerson>();
		}
		return this.people;
	}

	public Set<String> getTopics() {
		if (this.topics == null) {
			this.topics = new HashSet<String>();
		}
		return this.topics;
	}

	/**
	 * Stores the caller's set itself, not a copy. Passing null makes the next getTopics create an
	 * empty set.
	 */
	public void setTopics(Set<String> topics) {
		this.topics = topics;
	}

	public RollupDetails getRollupDetails() {
		return this.rollupDetails;
	}

	public void setRollupDetails(RollupDetails rollupDetails) {
		this.rollupDetails = rollupDetails;
	}

	public void setDetectedLocale(Locale locale) {
		this.detectedLocale = locale;
	}

	public Locale getDetectedLocale() {
		return this.detectedLocale;
	}

	public void setPlainTextBriefDescription(String description) {
		this.briefDescription = description;
	}

	public String getPlainTextBriefDescription() {
		return this.briefDescription;
	}

	public void setIsMinorEvent(boolean isMinorEvent) {
		this.minorEvent = isMinorEvent;
	}

	public boolean isMinorEvent() {
		return this.minorEvent;
	}

	/**
	 * Every key is put even when its value is null, because HashMap accepts null values. A missing
	 * description therefore gives an "_er_message" entry mapped to null rather than no entry. The
	 * sets are flattened from the fields directly, not through the getters.
	 */
	public Map<String, String> serialize() {
		Map<String, String> props = new HashMap<String, String>();
		props.put("_er_action_required_operation_groups", flattenLeafSetToJSONString(this.groups));
		props.put("_er_action_required_operation_people", flattenLeafSetToJSONString(this.people));
		props.put("_er_is_minor_event", Boolean.toString(this.minorEvent));
		if (this.rollupDetails != null) {
			// The rollup keys are merged into the same flat map, so they sit alongside the "_er_*"
			// keys written here.
			props.putAll(this.rollupDetails.serialize());
		}
		props.put("_er_message", this.briefDescription);
		// toLanguageTag gives the form that the constructor parses back with forLanguageTag. For
		// example, Locale.US becomes "en-US".
		props.put("_er_message_lang", this.detectedLocale == null ? null : this.detectedLocale.toLanguageTag());
		return props;
	}
}
