/*
 * Turns a JSON comment feed into a list of Entry objects with their authors. The input must be an
 * object whose "list" array holds comments with summary, id, author and published fields. Comment
 * and person ids lose their URN prefix before they are stored, and the published text goes through
 * StatusUpdatesView.translateTimestamp.
 */
package com.ibm.lconn.statusupdates.opensocial.parser;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.model.Author;
import com.ibm.lconn.statusupdates.opensocial.model.Entry;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView;

import java.util.ArrayList;

public class OpenSocialCommentsParser {
	public static final String personIdentifier = "urn:lsid:lconn.ibm.com:profiles.person:";
	public static final String commentIdentifier = "urn:lsid:lconn.ibm.com:profiles.comment:";
	public OpenSocialCommentsParser(){
		
	}
	/**
	 * Returns a raw ArrayList of Entry; on any exception, for example a missing "list" or "author"
	 * object, it returns the comments built before the failure.
	 */
	public ArrayList parseJson(String json){
		ArrayList comments = new ArrayList();
		try{
			JSONObject object = JSONObject.parse(json);
			JSONArray commentarray = (JSONArray)object.get("list");
			for (int i =0; i< commentarray.size(); i++){
				JSONObject commentobject = (JSONObject)commentarray.get(i);
				Entry comment = new Entry();
				
				
				String commenttext = (String)commentobject.get("summary");
				StatusUpdatesActivator.printthis("summary : "+ commenttext);
				comment.setContent(commenttext);
				String commentid =(String)commentobject.get("id");
				// For "urn:lsid:lconn.ibm.com:profiles.comment:abc" the first 40 characters are
				// dropped, leaving "abc"; ids without the prefix are kept as they are.
				if (commentid!=null && commentid.contains(commentIdentifier)){
					commentid = commentid.substring(commentIdentifier.length());
				}
				comment.setId(commentid);
				Author author = new Author(false);
				JSONObject authorobject = (JSONObject)commentobject.get("author");
				String authorid = (String)authorobject.get("id");
				if (authorid!=null && authorid.contains(personIdentifier)){
					authorid = authorid.substring(personIdentifier.length());
				}
				author.setName((String)authorobject.get("displayName"));
				author.setUserId(authorid);
				comment.setAuthor(author);
				comment.setUpdated(StatusUpdatesView.translateTimestamp((String)commentobject.get("published")));
				
				comments.add(comment);
			}
			return comments;
			
			
		}catch (Exception e){
			System.err.println("exception in  OpenSocialCommentsParser.java");
			e.printStackTrace();
		}
		
		return comments;
		
	}
	

}
