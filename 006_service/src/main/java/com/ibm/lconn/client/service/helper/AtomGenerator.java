package com.ibm.lconn.client.service.helper;

/**
 * Helper to generate ATOM Payloads to  be sent to Dogear module
 * Example payload
 * 
 *  <entry xmlns="http://www.w3.org/2007/app" xmlns:atom="http://www.w3.org/2005/Atom" >
 * 		<title>IBM LotusConnections SmartCloud Google</title>
 *      <category scheme="http://www.ibm.com/xmlns/prod/sn/type" term="bookmark" /> 
 *  	<category term="ibm" />     	
 *      <category term=" smartcloud" />
 *      <link href="http://www.google.com" />
 *      <content type="html"><![CDATA[> Some phrases are so good that we can't resist sharing them. This also is a great way to get Lotusphere’s great quotes since the videos themselves don’t have nice transcripts.]]></content> 
 *  </entry>
 */
public class AtomGenerator {
	
	/**
	 * Replaced by a new builder on every generate call and returned live by the getter, so one
	 * instance must not build two payloads at the same time.
	 */
	private StringBuilder dogearAtom;
	/*
	 * Our atom in builder right now
	 */
	public void setDogearAtom(StringBuilder dogearAtom) {
		this.dogearAtom = dogearAtom;
	}
	public StringBuilder getDogearAtom() {
		return dogearAtom;
	}
	
	private String tags;
	private String url;
	private String content;
	private String title;
	private Boolean isPrivate;	
	
	/**
	 * Generate an atom payload for a Dogear entry
	 * @param title
	 * @param tags
	 * @param url
	 * @param content
	 * @param isPrivate
	 * @return
	 */
	public String generateDogearAtom(String title, String tags, String url, String content,Boolean isPrivate){
		dogearAtom = new StringBuilder();
		
		this.title = title;
		this.tags = tags;
		this.url = url;
		this.content = content;
		this.isPrivate = isPrivate;
		
		// Order follows the class example: entry, title, type category, tags, link, content,
		// private flag, then the closing tag.
		addEntry(true);
		addTitle(title);
		addScheme();
		addTags(tags);
		addHyperlink(url);
		addContent(content);
		addIsPrivate(isPrivate);
		addEntry(false);
		return getDogearAtom().toString();
	}
	
	/**
	 * isPrivate is unboxed, so it must be non-null. False adds nothing.
	 */
	private void addIsPrivate(Boolean isPrivate){
		if (isPrivate)
			getDogearAtom().append(" <category scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\" term=\"private\"/> ");
	}

	private void addEntry(Boolean start){
		if (start)
			getDogearAtom().append(" <entry xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\"> ");
		else
			getDogearAtom().append(" </entry> ");
	}
	/**
	 * Null and empty content both produce an empty self-closing content element.
	 */
	private void addContent(String content){
		//append content
		if (content == null){
			getDogearAtom().append(" <content type=\"html\"/>");
		} else if (content.length() > 0) 
			getDogearAtom().append(" <content type=\"html\">" + escapeXml(content) + "</content> ");
		else
			getDogearAtom().append(" <content type=\"html\"/>");
	}
	private void addHyperlink(String url){
		//append url
		getDogearAtom().append(" <link href=\"" + escapeXml(url) + "\"/> ");
		
	}
	/**
	 * Tags must be non-null. Commas take priority over spaces, so "ibm, smartcloud" gives "ibm"
	 * and " smartcloud", keeping the space as in the class example. A separator at position 0 does
	 * not count, so ",a" stays one tag.
	 */
	private void addTags(String tags){
		//add tags
		String[] tagsToAdd;
		if(tags.indexOf(',') > 0 ){
			tagsToAdd = tags.split(",");
		}else if(tags.indexOf(' ') > 0  ){
			tagsToAdd = tags.split(" ");
		}else{
			tagsToAdd = new String[1];
			tagsToAdd[0] = tags;
		}
		
		// Append tags
		for (int i = 0; i < tagsToAdd.length; i++){
			String currentTag = tagsToAdd[i];
			// Empty pieces are skipped, so "a,,b" yields only "a" and "b".
			if (currentTag.length() > 0)
				getDogearAtom().append(" <category term=\"" + escapeXml(currentTag) + "\"/> ");
		}
	}

	private void addScheme(){
		//add scheme
		getDogearAtom().append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"bookmark\"/>");
	}
	/**
	 * Title must be non-null. An empty one produces an empty title element.
	 */
	private void addTitle(String title){
		//add title
		if (title.length() > 0) 
			getDogearAtom().append(" <title>" + escapeXml(title) + "</title> ");
		else 
			getDogearAtom().append(" <title/>");
	}
	
	/**
	  * Generate an atom payload for a notification about a Dogear entry
	 * @param title
	 * @param tags
	 * @param url
	 * @param content
	 * @param members
	 * @param linkId
	 * @param isPrivate
	 * @return
	 */
	public String generateDogearAtom(String title, String tags, String url, String content,String[] members, String linkId,Boolean isPrivate){
		// Notification form: it writes no title, tags or link, only recipients, the link id and
		// plain-text content.
		dogearAtom = new StringBuilder();
		
		this.title = title;
		this.tags = tags;
		this.url = url;
		this.content = content;
		this.isPrivate = isPrivate;
		
		// This must run first because it writes the XML declaration ahead of the entry. The
		// closing tag comes from addEntry(false), which closes either opening form.
		addLinkEntry(true);		
		addLinkScheme();
		addMembers(members);
		addLinkId(linkId);
		addLinkContent(content);		
		addEntry(false);
		return getDogearAtom().toString();
	}

	//for sharing/notoficiatio nservice
	private void addLinkContent(String content) {
		getDogearAtom().append("<content type='text'>" + (content == null ? "" : escapeXml(content)) + "</content>");
	}
	
	private void addLinkId(String linkId) {
		getDogearAtom().append("<snx:link linkid='"+escapeXml(linkId)+"'/>");
	}
	
	/**
	 * Members must be non-null. Each entry gets one recipient element in array order, and an empty
	 * array adds none.
	 */
	public void addMembers(String[] members){
		for(int i=0;i<members.length;i++){
			getDogearAtom().append("<snx:recipient email='" + escapeXml(members[i]) + "'/>");
		}
	}

	/**
	 * Escapes all five predefined XML entities, so the result fits text content and both single-
	 * and double-quoted attributes. Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void addLinkScheme() {
		getDogearAtom().append("<category scheme='http://www.ibm.com/xmlns/prod/sn/type' term='notification'/>");	
	}
	
	private void addLinkEntry(Boolean start) {
		
		if (start){
			getDogearAtom().append("<?xml version='1.0'?>");
			getDogearAtom().append(" <entry xmlns='http://www.w3.org/2005/Atom' xmlns:snx='http://www.ibm.com/xmlns/prod/sn'> ");
		}
		else
			getDogearAtom().append(" </entry> ");	
	}
	
}
