/*
 * Holds the descriptive fields of an item and converts them to and from a flat string map keyed by
 * "_er_item_" names. The map constructor parses counts, enums, an epoch-millisecond timestamp and
 * JSON-encoded collections, and serialize writes the same keys back. The list constructors chain
 * down to the six-argument one, which passes both paths through setters that add a leading slash.
 * equals and hashCode cover every field except fileUrl.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.GroupMember;
import com.ibm.lconn.events.internal.next.ItemDetails35;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultItemDetails extends JSONAwareEventObject implements ItemDetails35, EventObjectNodeSerializer 
{
	private String uuid = null;
	private String name = null;
	private String htmlPath = null;
	private String atomPath = null;
	private String externalURL = null;
	private String objectType = null;
	private Set<String> tags = null;
	/**
	 * Integer rather than int, so null can mean "not given". In that case serialize writes the key
	 * with a null value.
	 */
	private Integer numComments = null, numRecommendations = null;
	private String pictureURL = null;
	private EventConstants.Scope scope = null;
	/**
	 * Carried in the map as a decimal string of milliseconds since the epoch.
	 */
	private Date lastUpdate = null;
	private Set<String> authorPeople = null;
	private Set<GroupMember> authorGroup = null;
	private String content = null;
	private String contentLanguage = null;
	/**
	 * Defaults to NONE, but setContent can store null, which makes serialize omit the content type
	 * key.
	 */
	private EventConstants.ContentType contentType = EventConstants.ContentType.NONE;
	private String summary = null;
	private List<String> mentionedPeople = null;
	private String fileUrl = null;
		
	/**
	 * Keys missing from the map leave their fields null. A number that does not parse throws
	 * NumberFormatException, and an unknown enum name throws IllegalArgumentException.
	 */
	protected DefaultItemDetails(Map<String, String> rawMap)
	{
		// Delegates to the six-argument constructor, so the HTML and Atom paths read from the map
		// get the same slash normalization as values passed in directly.
		this(rawMap.get("_er_item_id"), rawMap.get("_er_item_name"), rawMap.get("_er_item_html_path"), 
				rawMap.get("_er_item_atom_path"), rawMap.get("_er_item_external_url"), rawMap.get("_er_item_object_type"));
		if (rawMap.get("_er_item_number_comments") != null)
			numComments = Integer.parseInt(rawMap.get("_er_item_number_comments"));
		if (rawMap.get("_er_item_number_recommendations") != null)
			numRecommendations = Integer.parseInt(rawMap.get("_er_item_number_recommendations"));
		tags = super.expandJSONStringToStringSet(rawMap.get("_er_item_tags"));
		pictureURL = rawMap.get("_er_item_picture_url");
		if (rawMap.get("_er_item_scope") != null)
			scope = EventConstants.Scope.valueOf(rawMap.get("_er_item_scope"));
		if (rawMap.get("_er_item_last_update") != null)
			lastUpdate = new Date(Long.parseLong(rawMap.get("_er_item_last_update")));
		authorPeople = super.expandJSONStringToStringSet(rawMap.get("_er_item_author_people"));
		// Each element is decoded as a DefaultGroupMember, and the cast to Set<GroupMember> is
		// unchecked.
		authorGroup = (Set<GroupMember>) super.expandJSONStringToLeafSet(rawMap.get("_er_item_author_group"), DefaultGroupMember.class);
		content = rawMap.get("_er_item_content");

		// An absent content type resets the field to NONE, so an object built from a map always
		// has a non-null content type.
		String type = rawMap.get("_er_item_content_type");
		if (type != null)
			contentType = EventConstants.ContentType.valueOf(type);
		else
			contentType = EventConstants.ContentType.NONE;
		contentLanguage = rawMap.get("_er_item_content_language");
		summary = rawMap.get("_er_item_summary");
		fileUrl = rawMap.get("_er_item_file_url"); 		
		// Decoded as a list, not a set, unlike tags and author people.
		mentionedPeople = super.expandJSONStringToStringList(rawMap.get("_er_item_mentioned_people"));
	}
	
	/**
	 * Chains to the twelve-argument constructor and then adds the two author sets. Content,
	 * summary, language, mentions and fileUrl stay null.
	 */
	protected DefaultItemDetails(String uuid, String name, String htmlPath, String atomPath, String externalURL, String objectType, Set<String> tags, Integer numComments, Integer numRecommendations, EventConstants.Scope scope, String pictureURL, Date lastUpdate, Set<String> authorPeople, Set<GroupMember> authorGroup)
	{
		this(uuid, name, htmlPath, atomPath, externalURL, objectType, tags, numComments, numRecommendations, scope, pictureURL, lastUpdate);
		this.authorPeople = authorPeople;
		this.authorGroup = authorGroup;
	}
	
	/**
	 * Chains to the six-argument constructor for identity and paths, then stores the counts, tags,
	 * scope, picture and timestamp as given.
	 */
	protected DefaultItemDetails(String uuid, String name, String htmlPath, String atomPath, String externalURL, String objectType, Set<String> tags, Integer numComments, Integer numRecommendations, EventConstants.Scope scope, String pictureURL, Date lastUpdate)
	{
		this(uuid, name, htmlPath, atomPath, externalURL, objectType);
		this.numComments = numComments;
		this.numRecommendations = numRecommendations;
		this.pictureURL = pictureURL;
		this.tags = tags;
		this.scope = scope;
		this.lastUpdate = lastUpdate;
	}
	
	/**
	 * uuid and name are assigned directly, while both paths go through their setters so that they
	 * are normalized.
	 */
	protected DefaultItemDetails(String uuid, String name, String htmlPath, String atomPath, String externalURL, String objectType)
	{
		super();
		this.uuid = uuid;
		this.name = name;
		this.setAtomPath(atomPath);
		this.setHTMLPath(htmlPath);
		this.externalURL = externalURL;
		this.setObjectType(objectType);
	}
	
	/**
	 * Leaves objectType null.
	 */
	protected DefaultItemDetails(String uuid, String name, String htmlPath, String atomPath, String externalURL)
	{
		this(uuid, name, htmlPath, atomPath, externalURL, null);
	}
	
	@Override
	public String getAtomPath() 
	{
		return this.atomPath;
	}

	@Override
	public String getExternalItemURL() 
	{
		return this.externalURL;
	}

	@Override
	public String getHTMLPath() 
	{
		return this.htmlPath;
	}

	@Override
	public String getName() 
	{
		return this.name;
	}
	
	@Override
	public String getUUID() 
	{
		return this.uuid;
	}

	/**
	 * Any non-null externalURL counts as external, including an empty string.
	 */
	@Override
	public boolean isExternalItem() 
	{
		return (externalURL != null);
	}

	@Override
	public void setAtomPath(String atomPath)
	{
		// Null, paths starting with "/" and paths starting with "{" are kept as they are; every
		// other path gets a leading slash. For example, "feed/a" becomes "/feed/a".
		if ( atomPath == null || atomPath.startsWith("/") || atomPath.startsWith("{"))
		{
			this.atomPath = atomPath;
		}
		else
		{
			this.atomPath = "/"+atomPath;	
		}
	}

	@Override
	public void setExternalItemURL(String externalURL) 
	{
		this.externalURL = externalURL;
	}

	@Override
	public void setHTMLPath(String htmlPath) 
	{
		// Uses the same normalization as setAtomPath; for example, "view/a" becomes "/view/a".
		if (htmlPath == null || htmlPath.startsWith("/") || htmlPath.startsWith("{"))
		{
			this.htmlPath = htmlPath;
		}
		else
		{
			this.htmlPath = "/" + htmlPath;	
		}
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Hashes the same nineteen fields that equals compares, leaving fileUrl out, so equal objects
	 * get equal hashes.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((atomPath == null) ? 0 : atomPath.hashCode());
		result = prime * result + ((authorGroup == null) ? 0 : authorGroup.hashCode());
		result = prime * result + ((authorPeople == null) ? 0 : authorPeople.hashCode());
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((contentLanguage == null) ? 0 : contentLanguage.hashCode());
		result = prime * result + ((contentType == null) ? 0 : contentType.hashCode());
		result = prime * result + ((externalURL == null) ? 0 : externalURL.hashCode());
		result = prime * result + ((htmlPath == null) ? 0 : htmlPath.hashCode());
		result = prime * result + ((lastUpdate == null) ? 0 : lastUpdate.hashCode());
		result = prime * result + ((mentionedPeople == null) ? 0 : mentionedPeople.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((numComments == null) ? 0 : numComments.hashCode());
		result = prime * result + ((numRecommendations == null) ? 0 : numRecommendations.hashCode());
		result = prime * result + ((objectType == null) ? 0 : objectType.hashCode());
		result = prime * result + ((pictureURL == null) ? 0 : pictureURL.hashCode());
		result = prime * result + ((scope == null) ? 0 : scope.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		result = prime * result + ((summary == null) ? 0 : summary.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, compares the two enum fields by identity and compares
	 * all other fields with null-safe equals.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultItemDetails other = (DefaultItemDetails) obj;
		if (atomPath == null)
		{
			if (other.atomPath != null)
				return false;
		}
		else if (!atomPath.equals(other.atomPath))
			return false;
		if (authorGroup == null)
		{
			if (other.authorGroup != null)
				return false;
		}
		else if (!authorGroup.equals(other.authorGroup))
			return false;
		if (authorPeople == null)
		{
			if (other.authorPeople != null)
				return false;
		}
		else if (!authorPeople.equals(other.authorPeople))
			return false;
		if (content == null)
		{
			if (other.content != null)
				return false;
		}
		else if (!content.equals(other.content))
			return false;
		if (contentLanguage == null)
		{
			if (other.contentLanguage != null)
				return false;
		}
		else if (!contentLanguage.equals(other.contentLanguage))
			return false;
		if (contentType != other.contentType)
			return false;
		if (externalURL == null)
		{
			if (other.externalURL != null)
				return false;
		}
		else if (!externalURL.equals(other.externalURL))
			return false;
		if (htmlPath == null)
		{
			if (other.htmlPath != null)
				return false;
		}
		else if (!htmlPath.equals(other.htmlPath))
			return false;
		if (lastUpdate == null)
		{
			if (other.lastUpdate != null)
				return false;
		}
		else if (!lastUpdate.equals(other.lastUpdate))
			return false;
		if (mentionedPeople == null)
		{
			if (other.mentionedPeople != null)
				return false;
		}
		else if (!mentionedPeople.equals(other.mentionedPeople))
			return false;
		if (name == null)
		{
			if (other.name != null)
				return false;
		}
		else if (!name.equals(other.name))
			return false;
		if (numComments == null)
		{
			if (other.numComments != null)
				return false;
		}
		else if (!numComments.equals(other.numComments))
			return false;
		if (numRecommendations == null)
		{
			if (other.numRecommendations != null)
				return false;
		}
		else if (!numRecommendations.equals(other.numRecommendations))
			return false;
		if (objectType == null)
		{
			if (other.objectType != null)
				return false;
		}
		else if (!objectType.equals(other.objectType))
			return false;
		if (pictureURL == null)
		{
			if (other.pictureURL != null)
				return false;
		}
		else if (!pictureURL.equals(other.pictureURL))
			return false;
		if (scope != other.scope)
			return false;
		if (tags == null)
		{
			if (other.tags != null)
				return false;
		}
		else if (!tags.equals(other.tags))
			return false;
		if (uuid == null)
		{
			if (other.uuid != null)
				return false;
		}
		else if (!uuid.equals(other.uuid))
			return false;
		if (summary == null)
		{
			if (other.summary != null)
				return false;
		}
		else if (!summary.equals(other.summary))
			return false;
		return true;
	}

	@Override
	public Map<String, String> serialize() 
	{
		// Writes the same keys the map constructor reads. Values are plain strings, while
		// collections are flattened into JSON strings.
		Map<String, String> result = new HashMap<String, String> (10);
		result.put("_er_item_id", this.uuid);
		result.put("_er_item_name", this.name);
		result.put("_er_item_html_path", this.htmlPath);
		result.put("_er_item_atom_path", this.atomPath);
		result.put("_er_item_external_url", this.externalURL);
		result.put("_er_item_object_type", this.objectType);
		// The two count keys are always present and hold null when unset. Scope, last update,
		// content type and mentioned people are omitted entirely when null.
		if (this.numComments != null)
			result.put("_er_item_number_comments", this.numComments.toString());
		else
			result.put("_er_item_number_comments", null);
		if (this.numRecommendations != null)
			result.put("_er_item_number_recommendations", this.numRecommendations.toString());
		else
			result.put("_er_item_number_recommendations", null);
		if (this.scope != null)
			result.put("_er_item_scope", this.scope.toString());
		result.put("_er_item_tags", this.flattenStringSetToJSONString(this.tags));
		result.put("_er_item_picture_url", this.pictureURL);
		if (lastUpdate != null)
			result.put("_er_item_last_update", Long.toString(this.lastUpdate.getTime()));
		result.put("_er_item_author_people", this.flattenStringSetToJSONString(this.authorPeople));
		result.put("_er_item_author_group", this.flattenLeafSetToJSONString(this.authorGroup));
		result.put("_er_item_content", this.content);
		result.put("_er_item_content_language", this.contentLanguage);
		if (contentType != null)
			result.put("_er_item_content_type", contentType.toString());
		result.put("_er_item_summary", this.summary);
		result.put("_er_item_file_url", this.fileUrl);
		if (mentionedPeople != null)
			result.put("_er_item_mentioned_people", this.flattenStringSetToJSONString(this.mentionedPeople));
		return result;
	}

	@Override
	public void setObjectType(String objectType) 
	{
		this.objectType = objectType;
	}

	@Override
	public String getObjectType() 
	{
		return this.objectType;
	}

	/**
	 * Reads and writes the same uuid field as getUUID.
	 */
	public String getUuid() 
	{
		return this.uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	@Override
	public Set<String> getTags() 
	{
		return this.tags;
	}

	@Override
	public void setTags(Set<String> tags) 
	{
		this.tags = tags;
	}

	@Override
	public Integer getNumberComments() 
	{
		return this.numComments;
	}

	@Override
	public void setNumberComments(Integer numComments) 
	{
		this.numComments = numComments;
	}

	@Override
	public Integer getNumberRecommendations() 
	{
		return this.numRecommendations;
	}

	@Override
	public void setNumberRecommendations(Integer numRecs) 
	{
		this.numRecommendations = numRecs;		
	}

	@Override
	public String getPictureURL() 
	{
		return this.pictureURL;
	}

	@Override
	public void setPictureURL(String pictureURL) 
	{
		this.pictureURL = pictureURL;
	}

	@Override
	public EventConstants.Scope getScope() 
	{
		return this.scope;
	}

	@Override
	public void setScope(EventConstants.Scope scope) 
	{
		this.scope = scope;
	}

	@Override
	public Date getLastUpdate() 
	{
		return this.lastUpdate;
	}

	@Override
	public void setLastUpdate(Date lastUpdate) 
	{
		this.lastUpdate = lastUpdate;
	}

	@Override
	public Set<String> getAuthorPeople() 
	{
		return this.authorPeople;
	}

	@Override
	public void setAuthorPeople(Set<String> authorPeople) 
	{
		this.authorPeople = authorPeople;
	}

	@Override
	public Set<GroupMember> getAuthorGroup() 
	{
		return this.authorGroup;
	}

	@Override
	public void setAuthorGroup(Set<GroupMember> authorGroup) 
	{
		this.authorGroup = authorGroup;
	}

	@Override
	public String getContent() 
	{
		return this.content;
	}

	/**
	 * Content and its type are set together; no other method changes contentType.
	 */
	@Override
	public void setContent(String content, EventConstants.ContentType type) 
	{
		this.content = content;
		this.contentType = type;
	}

	@Override
	public String getContentLanguage() 
	{
		return this.contentLanguage;
	}

	@Override
	public void setContentLanguage(String language) 
	{
		this.contentLanguage = language;
	}

	@Override
	public EventConstants.ContentType getContentType() 
	{
		return this.contentType;
	}

	@Override
	public String getSummary() 
	{
		return this.summary;
	}

	@Override
	public void setSummary(String summary) 
	{
		this.summary = summary;
	}

	@Override
	public List<String> getMentionedPeople() 
	{
		return this.mentionedPeople;
	}

	@Override
	public void setMentionedPeople(List<String> mentionedPeople) 
	{
		this.mentionedPeople = mentionedPeople;
	}

	@Override
	public void setFileUrl(String fileUrl)
	{
		this.fileUrl = fileUrl;

	}

	@Override
	public String getFileUrl()
	{
		return this.fileUrl;
	}
}
