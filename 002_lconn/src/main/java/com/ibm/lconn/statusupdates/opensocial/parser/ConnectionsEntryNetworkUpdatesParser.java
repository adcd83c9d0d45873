/*
 * Turns one JSON response holding a single activity entry into an Entry for the status-updates
 * view. Entries whose target is a community go first to ConnectionsCommunitiesUpdatesParser, which
 * sets their title and community data. The same Entry then gets its id URL, title, author,
 * content, published time, attachments and likes. Each field is read inside its own try, and most
 * fall back to another key or leave the field untouched on failure. Failures outside those blocks,
 * such as parsing the input or handling published, make the method return null.
 */
package com.ibm.lconn.statusupdates.opensocial.parser;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.model.Attachment;
import com.ibm.lconn.statusupdates.opensocial.model.Author;
import com.ibm.lconn.statusupdates.opensocial.model.Entry;
import com.ibm.lconn.statusupdates.opensocial.model.Recommendation;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView;

import java.util.ArrayList;

public class ConnectionsEntryNetworkUpdatesParser {
	
	public Entry parseJson(String json)
	{
		try
		{
				Entry te = new Entry();	
				Author a;	
				Attachment attachment;
 				JSONObject jo = (JSONObject) JSONObject.parse(json);
				String s="";
				JSONObject entryJson = (JSONObject) jo.get("entry");
				boolean isCommunity = false;
				ConnectionsCommunitiesUpdatesParser parser = null;
				try
				{
					JSONObject os = (JSONObject) entryJson.get("target");
					
					s =(String) os.get("objectType");
					// A target that lacks objectType throws here, and the entry is then handled as
					// a normal entry.
					if( s.equalsIgnoreCase("community"))
					{
						StatusUpdatesActivator.printthis("COMMUNITY FOUND");
						isCommunity=true;
						parser = new ConnectionsCommunitiesUpdatesParser();
						te= parser.parseJsonEntry(entryJson, te);
						
					}
					
				}
				catch(Exception e){}
			
				 a = new Author(true);
				 String entryid="";
				try
				{
					String idtmp=(String) ((JSONObject) entryJson.get("object")).get("id");
					entryid=idtmp;
					// An object id such as urn:lsid:lconn.ibm.com:profiles.note:abc becomes abc,
					// while ids without this prefix are used whole. The result is appended to the
					// OpenSocial base URL as /rest/ublog/@me/@all/abc.
					String PROFILES_ID_PREFIX="urn:lsid:lconn.ibm.com:profiles.note:";
					if(idtmp.startsWith(PROFILES_ID_PREFIX))
					{
						entryid = idtmp.substring(PROFILES_ID_PREFIX.length());
						StatusUpdatesActivator.printthis(" ENTRY ID WAS .. "+entryid);
					}
					String path="/rest/ublog/@me/@all/"+entryid;
					String entryUrl = ProfileStatusNew.getOpenSocialUrl() +path;
					StatusUpdatesActivator.printthis("generated url .. "+entryUrl);
					te.setId(entryUrl);
				
				}
				catch(Exception e)
				{
					// Used when object or its id is missing. Keeps the text after the last colon,
					// but only when a colon appears after the first character, so tag:x:123 gives
					// 123. A missing entry id here is not caught, so parseJson returns null.
					String idtmp=(String) entryJson.get("id");
					entryid=idtmp;
					if(idtmp.indexOf(":") > 0)
					{
						 entryid=idtmp.substring(idtmp.lastIndexOf(":")+1);
					}
					String path="/rest/ublog/@me/@all/"+entryid;
					String entryUrl = ProfileStatusNew.getOpenSocialUrl() +path;
					StatusUpdatesActivator.printthis("generated url .. "+entryUrl);
					te.setId(entryUrl);
					
				}
				
				try
				{
					// Community entries skip this step, so the title chosen by the community
					// parser is kept.
					if (!isCommunity)
					{
						if((String) entryJson.get("title")!=null)
						{
							te.setTitle((String) entryJson.get("title"));
						}
					else
					{
						te.setTitle("");
					}
					StatusUpdatesActivator.printthis("title new is "+te.getTitle());
					}
				}
				catch(Exception e)
				{
					te.setTitle("");
				}
				
				
					
				try
				{
					JSONObject ja = (JSONObject) entryJson.get("actor");
					a.setName((String) ja.get("displayName"));
					String idtmp = (String) ja.get("id");
					// lastIndexOf gives -1 when there is no colon, so the whole id is kept;
					// urn:x:42 gives 42.
					idtmp=idtmp.substring(idtmp.lastIndexOf(":")+1);
					a.setUserId(idtmp);
					StatusUpdatesActivator.printthis("actor is "+a.getName()+a.getUserId());
					te.setAuthor(a);
					StatusUpdatesActivator.printthis("content new is "+te.getContent());
				}
				catch(Exception e)
				{
					// Fallback for when actor or its id is missing. If author is missing as well,
					// the exception escapes and parseJson returns null.
					JSONObject ja = (JSONObject) entryJson.get("author");
					String uid =(String) ja.get("id");
					if(uid.indexOf(":") >0)
					{
						uid=uid.substring(uid.lastIndexOf(":")+1);
					}
					a.setUserId(uid);
					a.setName((String) ja.get("displayName"));
					te.setAuthor(a);
				}
				
				try
				{
					// Prefers content and falls back to summary; when both are missing the content
					// is set to null.
					String content = (String) entryJson.get("content");
					if(content!=null)
					{
						te.setContent(content);
					}
					else
					{
						te.setContent((String) entryJson.get("summary"));
					}
				}
				
				catch(Exception e)
				{
					te.setContent((String) entryJson.get("summary"));
				}
				
			
				StatusUpdatesActivator.printthis("PUBLISHED DATE ..");
				String timestamp = (String) entryJson.get("published");
				StatusUpdatesActivator.printthis("TIMESTAMP ..... "+timestamp);
				// No local catch covers the published timestamp, so any exception from reading or
				// translating it makes parseJson return null.
				String timestampnew = StatusUpdatesView.translateTimestamp(timestamp);
				StatusUpdatesActivator.printthis("TRANSLATED TIMESTAMP ..... "+timestampnew);
				te.setUpdated(timestampnew);
				
				/**
				 * for getting attachment information
				 */
				try
				{
					JSONArray aa= (JSONArray) ((JSONObject) entryJson.get("object")).get("attachments");
					for(int i=0;i < aa.size();i++)
					{
						JSONObject att = (JSONObject) aa.get(i);
						attachment = new Attachment();
						String url;
						String displayn="";
						try
						{
							
							// Items with an image.url become image attachments. Any other item
							// throws here, and the catch prints a stack trace and stores the item
							// as a plain link using its own url.
							url = (String) ((JSONObject) att.get("image")).get("url");
							attachment.setImage(true);
							attachment.setAttachmentUrl(url);
							displayn = (String) att.get("displayName");
							attachment.setDisplayname(displayn);
						}
						catch(Exception e)
						{ 
							e.printStackTrace();
							attachment.setImage(false);
							url =(String) att.get("url");
							attachment.setAttachmentUrl(url);
							displayn = (String) att.get("displayName");
							attachment.setDisplayname(displayn);
							
						}
						StatusUpdatesActivator.printthis("isimage "+attachment.isImage());
						StatusUpdatesActivator.printthis("url "+attachment.getAttachmentUrl());
						StatusUpdatesActivator.printthis("name "+attachment.getDisplayname());

						// setAttachment is called once per item, in array order. A missing
						// attachments array makes aa null, so the loop never runs and
						// containAttachment is left untouched.
						te.setContainAttachment(true);
						te.setAttachment(attachment);
						
						
					}
					
					
				}
				
				catch(Exception e)
				{}
			
				try
				{
					JSONObject likes = (JSONObject) ((JSONObject) entryJson.get("object")).get("likes");
					if(likes!=null)
					{
					
					// If the cast fails, the whole likes step is skipped. If items holds fewer
					// entries than totalItems, only the returned items become recommendations
					// and the like count stays.
					int num = ((Long) likes.get("totalItems")).intValue();
					te.setNumberOfLikes(num);
					StatusUpdatesActivator.printthis("number of likes .. "+num);
					
						if(num > 0)
						{
							ArrayList<Recommendation> recommendations = new ArrayList<Recommendation>();
							JSONArray itemja = (JSONArray) likes.get("items");
							for(int j=0;j<num && j<itemja.size();j++)
							{
								JSONObject items = (JSONObject) itemja.get(j);
								JSONObject author = (JSONObject) items.get("author");
								a = new Author(true);
								a.setName((String) author.get("displayName"));
								// Like authors keep their full id, unlike the actor id above,
								// which is cut after the last colon.
								a.setUserId((String) author.get("id"));
								
								Recommendation r = new Recommendation();
								r.setAuthor(a);
								r.setId((String) items.get("id"));
								
								recommendations.add(r);
								
							}
							te.setRecommendations(recommendations);
						}
					}
					
					
				}
				catch(Exception e)
				{
					
				}
				
				
				return te;
			
	
			
		}
		catch(Exception e)
		{
			
      e.printStackTrace();
			 return null;
			
		}
		
	}
	
	/**
	 * Runs parseJson on the text test, which is not a JSON object; any failure is printed and the
	 * result is discarded.
	 */
	public static void main(String[] args) 
	{
		
		ConnectionsEntryNetworkUpdatesParser ce = new ConnectionsEntryNetworkUpdatesParser();
		ce.parseJson("test");
	
	}
}
