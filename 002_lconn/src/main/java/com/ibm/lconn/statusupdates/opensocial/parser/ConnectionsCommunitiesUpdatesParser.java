/*
 * Fills a caller-supplied Entry from one activity-stream entry whose target is a community. The
 * target's displayName and url become a Community. A title and a commentable flag are then picked
 * according to connections.broadcast. Broadcast posts take connections.plainTitle, or failing that
 * the trimmed summary of whichever of object or target has an id equal to connections.rollupid.
 * Every other post takes openSocial.embed.context.eventTitle and is marked not commentable. The
 * same Entry is handed back in every case, so anything it already held survives a failure.
 */
package com.ibm.lconn.statusupdates.opensocial.parser;

import com.ibm.json.java.JSONObject;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.model.Community;
import com.ibm.lconn.statusupdates.opensocial.model.Entry;

public class ConnectionsCommunitiesUpdatesParser {

	/**
	 * If reading the title fails, the title is left empty but the entry is still marked as a
	 * community. A missing target fails earlier, at the first get, so the entry comes back without
	 * any community data.
	 */
	public  Entry parseJsonEntry(JSONObject entryJson,Entry te)
	{
		
		Community c = new Community();
		try {
			JSONObject targetJson = (JSONObject) entryJson.get("target");
			
			String communityName = (String) targetJson.get("displayName");
			c.setCommunityName(communityName);
			StatusUpdatesActivator.printthis("communityname was "+communityName);
			
			String communityId =  (String) targetJson.get("url");
			StatusUpdatesActivator.printthis("communityid was "+communityId);
			
			c.setCommunityId(communityId);
			
			try
			{
				
				String titlenew="";
				String titlenew1="";
				String targetid="";
				String objectid="";
				
				// Only the text false, in any letter case, makes this a non-broadcast post. A
				// missing broadcast value throws at the comparison below, and the inner catch then
				// empties the title.
				boolean iscommunitypost =true;
				
				JSONObject jatarget=null;
				JSONObject jaobject=null;
				JSONObject connections = (JSONObject) entryJson.get("connections");
				String rollupid = (String) connections.get("rollupid");
				StatusUpdatesActivator.printthis("rollup id "+rollupid);
				String broadcast=(String) connections.get("broadcast");
				if(broadcast.equalsIgnoreCase("false"))
				{
					iscommunitypost=false;
				}
				
				try
				{
					jatarget =(JSONObject) entryJson.get("target");
					targetid = (String) jatarget.get("id");
					StatusUpdatesActivator.printthis("targetid  "+targetid);
				}
				catch(Exception e){}
				try
				{
					jaobject =(JSONObject) entryJson.get("object");
					objectid = (String) jaobject.get("id");
					StatusUpdatesActivator.printthis("objectid  "+objectid);
				}
				catch(Exception e){}
				
				if(iscommunitypost)
				{
					boolean foundplaintitle=false;
				try
				{
					titlenew =(String) connections.get("plainTitle");
			
				
				if( ( titlenew!=null )&& (!(titlenew.equals("")) ))
				{
					te.setTitle(titlenew);
					foundplaintitle=true;
				}
				
				}
				catch(Exception e)
				{
					
				}
				// Reached when plainTitle is missing or empty. A null rollupid throws here and
				// empties the title. A rollupid that matches neither id leaves the title as it
				// was.
				if(!foundplaintitle)

				{
					// use the summary of whichever item the rollup id refers to
					if(rollupid.equalsIgnoreCase(objectid))
					{
					titlenew1 = (String) jaobject.get("summary");
					te.setTitle(titlenew1.trim());
					StatusUpdatesActivator.printthis("objectid matched ");
					
				   }
			        else
				    if(rollupid.equalsIgnoreCase(targetid))
					{
						StatusUpdatesActivator.printthis("targetid matched ");
						titlenew1 = (String) jatarget.get("summary");
						te.setTitle(titlenew1.trim());
						
					}
				}
				te.setCommentable(true);
				}
				
				else
				{
					JSONObject os = (JSONObject) entryJson.get("openSocial");
					JSONObject em = (JSONObject) os.get("embed");
					JSONObject cn = (JSONObject) em.get("context");
					titlenew = (String) cn.get("eventTitle");
					titlenew=titlenew.trim();
					te.setTitle(titlenew);
					te.setCommentable(false);
				}
				
				StatusUpdatesActivator.printthis("title new is "+te.getTitle());
			}
			catch(Exception e)
			{
				// Overwrites any title already set, for example when a summary is null and trim
				// throws.
				te.setTitle("");
			}
			te.setCommunity(true);
			te.setCommunity(c);
			return te;
		} catch (Exception e) {
			StatusUpdatesActivator.printthis("exception ...");
			return te;
		}
		
	}
}
