/*
 * Reads a likes response into one Entry: the like count comes from "totalResults", and each
 * element of "list" gives one Recommendation holding the liker's display name and the part of the
 * id after its last ':'. The Entry and the recommendation list are fields, so a second parseJson
 * call on the same instance appends to the same list and returns the same Entry.
 */
package com.ibm.lconn.statusupdates.opensocial.parser;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.model.Author;
import com.ibm.lconn.statusupdates.opensocial.model.Entry;
import com.ibm.lconn.statusupdates.opensocial.model.Recommendation;

import java.util.ArrayList;

public class EntryRecommendInfoParser {



	Entry entry = new Entry();
	ArrayList<Recommendation> allrecommendations = new ArrayList<Recommendation>();
	public EntryRecommendInfoParser() {
		
		 
	}
	
	public Entry parseJson(String json){
		try{
		JSONObject jobject = (JSONObject) JSONObject.parse(json); 
		  JSONArray jsonarray = (JSONArray)jobject.get("list");
		  // A missing list gives no recommendations. The count still comes from totalResults alone
		  // and is never checked against the list size.
		  if(jsonarray == null) jsonarray = new JSONArray();
		
    	int numberofLikes = 0;
	 StatusUpdatesActivator.printthis("1");
				  if((Long)jobject.get("totalResults") != null)
				  numberofLikes= ((Long)jobject.get("totalResults")).intValue();
	StatusUpdatesActivator.printthis("2");

	
StatusUpdatesActivator.printthis("numberofLikes "+(numberofLikes));


	 
		for(int i=0;i<jsonarray.size();i++){
		
			StatusUpdatesActivator.printthis("3");
		Recommendation  recommend= new 	Recommendation();
		
		final JSONObject item = (JSONObject) jsonarray.get(i);
		 
		
		//get author ...
	Author author = new Author(false);
	
		final JSONObject authorobject =  (JSONObject)item.get("author");
		 
				StatusUpdatesActivator.printthis("4");
		final String iid = (String) authorobject.get("id");
		
		String userid = iid.substring(iid.lastIndexOf(":")+1);
		
		StatusUpdatesActivator.printthis("authorid was "+userid);
		
		
		//get id ...
		
		author.setUserId(userid);
		
		//get name if contains
	final String authorname = (String) authorobject.get("displayName"); 
	StatusUpdatesActivator.printthis("authorname "+authorname);
	
	author.setName(authorname);
	//put author ...
	recommend.setAuthor(author);
	
	allrecommendations.add(recommend);
		
		
		
	}
	
	entry.setRecommendations(allrecommendations);
	
	entry.setNumberOfLikes(numberofLikes);
	return entry;
	}catch(Exception excep){ 
		// setRecommendations is skipped here, but any recommendations added before the failure
		// stay in the field list.
		entry.setNumberOfLikes(0);
		excep.printStackTrace();
		return entry;
	}
		
	}
}
