/*
 * Turns a JSON activity-stream response into a list of Entry models, one for each element of its
 * "list" array, in array order. Each element is read by a chain of independent try blocks, so a
 * missing or mistyped field usually leaves only that part of the Entry unset, and the next block
 * still runs. Items whose target is a community are first handed to
 * ConnectionsCommunitiesUpdatesParser, and the later blocks keep filling the Entry it returns.
 * Local values carry results forward: the rollup id and broadcast flag read early decide the title
 * and commentable state later, and the actor read first is the fallback for the status author.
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
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionsNetworkUpdatesParser {

	public ConnectionsNetworkUpdatesParser() {


	}

	/**
	 * Returns an empty list for null input. It also returns an empty list when anything escapes
	 * the per-field try blocks, such as unparsable text, no "list" array or an array element that
	 * is not an object; the entries built so far are then dropped rather than returned in part.
	 */
	public ArrayList parseJson(String json){ 
		try{
             ArrayList<Entry> allentry = new ArrayList<Entry>();
             
		 if(null==json){
				Logger logger = StatusUpdatesActivator.getLogger();
				 if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, "JSON retrieved was null ");
                  return allentry;
          }
		JSONObject jsonObject = (JSONObject) JSONObject.parse(json);

		JSONArray jsonArray = (JSONArray) jsonObject.get("list");

		for(int cnt=0; cnt<jsonArray.size();cnt++){
			
			JSONObject chi = (JSONObject) jsonArray.get(cnt);
			
			Entry entry = new Entry();
			  boolean isorganization = false; //true when the target is a community
				 //for obtaining published date
				try{
				String date = (String) chi.get("published");
				entry.setLastUpdate(date);
				}catch(Exception ex){
					//nothing
				}

				 
				//for obtaining community entries ...
				try{
					// A missing target or objectType throws and is ignored, so the item is treated
					// as a non-community update.
					JSONObject jsonactor = (JSONObject) chi.get("target");
					String type = (String) jsonactor.get("objectType");
					if(type.equalsIgnoreCase("community")){ 
						StatusUpdatesActivator.printthis("COMMUNITY FOUND");
					isorganization = true;
					   ConnectionsCommunitiesUpdatesParser comparser = new ConnectionsCommunitiesUpdatesParser(); 
					// The community parser receives the half-built entry, and its result replaces
					// it. Every later block writes into this returned object, and the title block
					// further down is skipped for it.
					entry = comparser.parseJsonEntry(chi,entry); 
					}
				}catch(Exception ex){
					//nothing
				}



				//for obtaining title .............//

				try{ 
					String title = (String) chi.get("title");
					if(title != null && title.length()>0){ 
					     entry.setEventTitle(title.trim());
					}else{
						  entry.setEventTitle("");
					}
				}catch(Exception ex){ 
				  //nothing
				}
				//end of title ...........//

				//connections details

				//rollupid ==> connections ==> rollupid 

				//broadcast ==> if false the entry is not commentable
				//plainTitle ==> connections ==> plainTitle

				boolean canComment = true;
				// Stays "" when connections or rollupid is absent. The title matching below
				// compares the object and target ids against this value.
				String rollupid = "";
				try{
					JSONObject connect =  (JSONObject)chi.get("connections");
					String id = (String) connect.get("rollupid");
					StatusUpdatesActivator.printthis("rollup id "+id);
					entry.setUniqueRollUpId(id);
					rollupid = id;

					// A missing broadcast value throws here, which also skips reading plainTitle
					// below. Only the text "false", in any letter case, turns comments off.
					String broadcast = (String) connect.get("broadcast");

					//for obtaining broadcast/commentable 
					if(broadcast.equalsIgnoreCase("false")){
						canComment = false;
					}

					//for obtaining plain title ..
					try{ 
						String plainTitle = (String) connect.get("plainTitle"); 
						entry.setPlainTitle(plainTitle);
					}catch(Exception ex){
						//nothing
					}


				}catch(Exception ex){

				}

				//end of connections


				//to get comment url
				//obtain the url as whole and generate own comment url

				try{ 
					// Prefers the url of the nested object and uses the item's own url only when
					// there is no object.
					String url = null;
					JSONObject jobject = (JSONObject)chi.get("object");
					if(jobject != null){
						url = (String) jobject.get("url");
					}else{
						url = (String) chi.get("url");
					}

					String entryid = null;
					// Everything after the parameter is taken, so ".../x?entry=123" gives "123",
					// and any later parameter stays attached. "entry=" is checked first;
					// "entryId=" does not contain it, so the two cases never overlap.
					if(url != null && (url.contains("entry=") || url.contains("entryId="))){

						if(url.contains("entry=")){ 
							int index = url.indexOf("entry=");
							entryid = url.substring(index+"entry=".length());
						}else{
							int index = url.indexOf("entryId=");
							entryid = url.substring(index+"entryId=".length());
						}



					}else{ 
						// With no url holding an entry parameter, the id is taken after its last
						// ':'; "a:b:c" gives "c". An
						// id without ':' is used whole.
						String id = (String) chi.get("id");
						// A ':' found only at index 0 fails the > 0 test, so such an id is also
						// used whole.
						if(id.indexOf(":") > 0){
							int index = id.lastIndexOf(":");
							entryid = id.substring(index+1);
						}else{ 
							entryid = id;
						}
					}
					StatusUpdatesActivator.printthis("url now : "+entryid);
					// Example: entryid "123" becomes the OpenSocial base url followed by
					// "/rest/ublog/@me/@all/123". When no url parameter and no id exist, the block
					// throws before this point and setId is never called.
					String subUrl = "/rest/ublog/@me/@all/"+entryid;
					//now everything about url is generated and store it as id in openSocial
					subUrl = ProfileStatusNew.getOpenSocialUrl()+subUrl;
					StatusUpdatesActivator.printthis("generated url .. "+subUrl);
					entry.setId(subUrl);

				}catch(Exception ex){

				}
				//end of url

				//getting type

				try{
					// Any missing level of openSocial.embed.context throws and leaves the event
					// type unset. Only a present context without an eventType gives "".
					JSONObject  openSocial = (JSONObject)chi.get("openSocial");
					JSONObject  embed = (JSONObject)openSocial.get("embed");
					JSONObject  context = (JSONObject)embed.get("context");
					String eventType = (String)context.get("eventType");
					
					if(eventType == null){
						eventType = "";
					}
						
					entry.setEventType(eventType);
				}catch(Exception ex){
					
				}

				//end of type
				//author details

				//for getting the author who posted the status
				Author author = new Author(true); 
				try{ 
					StatusUpdatesActivator.printthis("fetching actor ** ");
					// Prefers "actor" and falls back to "author".
					JSONObject jsonobject = (JSONObject)chi.get("actor"); 
					if(jsonobject == null){
						jsonobject = (JSONObject)chi.get("author"); 
					}
					String id = (String) jsonobject.get("id"); 
					String name = (String) jsonobject.get("displayName");
					author.setName(name); 

					//keep only the part of the id after the last ':'
					id = id.substring(id.lastIndexOf(":")+1); 
					author.setUserId(id);  
					StatusUpdatesActivator.printthis("actor is "+name+id);
				}catch(Exception ex){
					//nothing
				}finally{
					// Runs even after a failure, so the entry still gets this Author, perhaps with
					// only the name set or with nothing set.
					entry.setAuthor(author);
				}

				//end of author details
				
				//get status author details 
				//i.e whom we post the status even post on profile wall or on community wall .. 
				Author statusauthor = new Author(true);
				// Without a target, the poster's name and id are copied first, then replaced by
				// object.author when present, and otherwise by the actor element.
				try{
					StatusUpdatesActivator.printthis("fetching status author ** ");
					JSONObject statusobject = (JSONObject)chi.get("target");
					if(statusobject == null){
						statusauthor.setName(author.getName());
						statusauthor.setUserId(author.getUserId());
						JSONObject object = (JSONObject) chi.get("object");
						JSONObject authorobject = null;
						if(object != null){
							authorobject = (JSONObject) object.get("author");
						}
						if(authorobject != null){
							statusauthor.setName((String) authorobject.get("displayName"));
							String id = (String) authorobject.get("id");
							id = id.substring(id.lastIndexOf(":")+1);
							statusauthor.setUserId(id);
						}else{
							authorobject = (JSONObject) chi.get("actor");
							if(authorobject != null){ 
								statusauthor.setName((String) authorobject.get("displayName"));
								String id = (String) authorobject.get("id");
								id = id.substring(id.lastIndexOf(":")+1);
								statusauthor.setUserId(id);
							}
						}
					}else{

						JSONObject author_jobject = (JSONObject)statusobject.get("author");
						// When a target has no author, its nested object names the status author.
						// A profiles.wallpost.created event goes to the else branch instead, and
						// if it has no target.author it throws into the fallback below.
						if(author_jobject == null && !(entry.getEventType().equals("profiles.wallpost.created"))){
							statusobject = (JSONObject)statusobject.get("object");
							String name = (String) statusobject.get("displayName");
							statusauthor.setName(name); 
							String id = (String) statusobject.get("id");
							id = id.substring(id.lastIndexOf(":")+1);
							statusauthor.setUserId(id);
						}else{
							String name = (String) author_jobject.get("displayName");
							statusauthor.setName(name); 
							String id = (String) author_jobject.get("id");
							//keep only the part of the id after the last ':'
							id = id.substring(id.lastIndexOf(":")+1);
							statusauthor.setUserId(id);
						}
					}
					StatusUpdatesActivator.printthis("status author is "+statusauthor.getName()+statusauthor.getUserId());
				}catch(Exception statusauthorex){
					//fall back to the author of the object
				try{
						 JSONObject object = (JSONObject) chi.get("object");
					if(object != null){ 
						JSONObject authorobject = (JSONObject) object.get("author");
						if(authorobject != null){
							statusauthor.setName((String) authorobject.get("displayName"));
							String id = (String) authorobject.get("id");
							id = id.substring(id.lastIndexOf(":")+1);
							statusauthor.setUserId(id);
							StatusUpdatesActivator.printthis("status author is "+statusauthor.getName()+statusauthor.getUserId());	 
						}else{
							statusauthor.setName((String) object.get("displayName"));
							String id = (String) object.get("id");
							id = id.substring(id.lastIndexOf(":")+1);
							statusauthor.setUserId(id);
							StatusUpdatesActivator.printthis("status author is "+statusauthor.getName()+statusauthor.getUserId());	 
						} 
					}
				}catch(Exception external){
					statusauthor = author;
				}				  
				}finally{
					entry.setStatusAuthor(statusauthor);
				}    


				//end of status author
				//get organization url 
				String orgUrl = null;

				try{
					JSONObject  orgobject =  (JSONObject)chi.get("object");
					if(orgobject != null){
					 orgUrl = (String)orgobject.get("url");
					}
				}catch(Exception orge){
				}finally{
					// Set even when null, so a missing object or url leaves the entry's url null.
					entry.setUrl(orgUrl);
				}
			//end organization

				//title  (only when the entry is not a community entry)...
				try{
					// Community entries skip this whole block, so neither setTitle nor
					// setCommentable is called here for them.
					if(isorganization == false) {
						String title = "";
						JSONObject target = null;
						String str_target = ""; 
						String str_object = "";
						JSONObject jsobject = null;
						try{
							target = (JSONObject)chi.get("target");  
							str_target = (String) target.get("id"); 
							StatusUpdatesActivator.printthis("targetid  "+str_target);
						  }catch(Exception ex){//nothing
					     }
						try{
							jsobject = (JSONObject)chi.get("object");   
							str_object = (String) jsobject.get("id");
							StatusUpdatesActivator.printthis("objectid  "+str_object);
					    }catch(Exception ex){//nothing 
					    }
						//for setting is commentable ..

						if(canComment){
							entry.setCommentable(true);	
						}else{
							entry.setCommentable(false);	
						}


						// rollupid and both ids default to "", so an item with no rollupid and no
						// object id takes this first branch. A null object or summary then throws
						// into the catch. When neither id matches, no title is set.
						if(rollupid.equalsIgnoreCase(str_object)){
								title = (String)jsobject.get("summary");
								title = title.trim();
								entry.setTitle(title);
								StatusUpdatesActivator.printthis("objectid matched ");
						}else if(rollupid.equalsIgnoreCase(str_target)){
								StatusUpdatesActivator.printthis("targetid matched "); 
								title = (String)target.get("summary"); 
								if(title != null) entry.setTitle(title.trim()); else entry.setTitle("");
								
						}	 
					}

					StatusUpdatesActivator.printthis("title new is "+entry.getTitle());
				}   
				catch(Exception titlex){ 
					// Any failure in the title block, including a missing summary, resets
					// commentable to true, overriding a broadcast of "false".
					entry.setTitle("");
					entry.setCommentable(true);	
				}

				//end of title
				//content ... 
				try{ 
					// A top-level content string is used as it is. Otherwise the target summary,
					// then the object summary, is stored, unless the plain title already ends with
					// it.
					String str = (String) chi.get("content");
					if(str != null){
						entry.setContent(str);
					}else{ 
						JSONObject obj  = (JSONObject) chi.get("target");
						str = (obj != null) ? (String) obj.get("summary") : null;
						if(str == null){
							obj  = (JSONObject) chi.get("object");
							str = (String) obj.get("summary");
						}
						// A null plain title or a null summary makes the endsWith check throw,
						// which sends control to the summary fallback in the catch.
						String compare_str = null;
				             	// Example: "Hi<br>there " becomes "Hithere" for the comparison
				             	// only; the stored content keeps the breaks.
				             	if(str != null){ 
				             	//remove breaks before comparing with the plain title
				              	compare_str = str.replaceAll("<br>", "").trim();
						  	}
					//only set if there is no duplication
						if(!entry.getPlainTitle().endsWith(compare_str)){
							entry.setContent(str);
						}
					}

				}catch(Exception ex){
					// Falls back to the item's summary, then to openSocial.embed.context.summary.
					// This catch has no try of its own, so an exception here, such as a missing
					// context under an existing embed, ends the whole parse through the outer
					// catch.
					String content = (String) chi.get("summary");
					if(content == null){
						JSONObject openSocial = (JSONObject)chi.get("openSocial");
						if(openSocial != null){
							JSONObject  embed = (JSONObject)openSocial.get("embed");
							if(embed != null){
								JSONObject context = (JSONObject)embed.get("context");
								content = (String)context.get("summary");
							}
						}
					}
					entry.setContent(content);
				}

				//end of content
				//for obtaining last comment if available ..
				try{
					// Only the last element of target.replies.items is kept as the reply. It is
					// built as a nested Entry whose title is the comment text.
					JSONObject target= (JSONObject)chi.get("target");
					JSONObject replies = (JSONObject) target.get("replies");
					JSONArray uarray = (JSONArray) replies.get("items"); 
							if(uarray.size()>0){
								int recentindex = uarray.size()-1;
								JSONObject r =  (JSONObject)uarray.get(recentindex);
								Entry reply = new Entry();
								Author replyauthor = new Author(false);

								//for title
								final String t =(String) r.get("content"); 
								reply.setTitle(t);
								//for updated
								final String updated =(String) r.get("updated"); 
								reply.setUpdated(updated);
								//for author
								JSONObject jsonobject = (JSONObject)r.get("author"); 
								final String name = (String) jsonobject.get("displayName"); 
								// The reply author's id is stored whole, without the ':' trimming
								// used for the other authors.
								final String id = (String) jsonobject.get("id");
								replyauthor.setName(name); 
								replyauthor.setUserId(id);

								reply.setAuthor(replyauthor);
								//for adding author to comment ***
								entry.setReply(reply);
							} 
				}catch(Exception replyex){
					//nothing...
				}

				//end of last comment
				//for obtaining number of comments ...

				try{
					JSONObject  openSocial = (JSONObject)chi.get("openSocial");
					JSONObject  embed = (JSONObject)openSocial.get("embed");
					JSONObject  context = (JSONObject)embed.get("context");
					// numComments arrives as a string, so "3" gives 3. A missing value makes new
					// Integer(null) throw a NumberFormatException, which switches to the Long
					// totalItems of the item's replies, and to 0 if that fails too.
					final String numberofComments = (String)context.get("numComments");
					StatusUpdatesActivator.printthis("number of comments  was "+(numberofComments));
					entry.setNumberOfComments(new Integer(numberofComments));

				}catch(Exception jex){
			             
					try{ 
						JSONObject  replies =  (JSONObject)chi.get("replies");
						final Long numberofComments = (Long)replies.get("totalItems"); 
						StatusUpdatesActivator.printthis("number of comments was "+(numberofComments));
						entry.setNumberOfComments(numberofComments.intValue());
					}catch(Exception ex){
						StatusUpdatesActivator.printthis("number of comments from exception was 0");
						entry.setNumberOfComments(0);
					}
				}

				//translate it to user readable timestamp 

				StatusUpdatesActivator.printthis("PUBLISHED DATE ..");
				// This step has no try of its own, so any exception from it reaches the outer
				// catch and empties the whole result.
				String timestamp = (String) chi.get("published");
				StatusUpdatesActivator.printthis("TIMESTAMP ..... "+timestamp);
				String  cleanedTimestamp = StatusUpdatesView.translateTimestamp(timestamp);
				StatusUpdatesActivator.printthis("TRANSLATED TIMESTAMP ..... "+cleanedTimestamp);

				entry.setUpdated(cleanedTimestamp);
				
				//obtaining attachment ...
				JSONArray jsonarray = null;
				// Attachment sources are tried in order: the object's attachments array (or the
				// item's own array when there is no object), then the target's array (or the
				// item's own), then object.image, and last object.fileUrl. An object array that is
				// present but empty still wins the first test and skips the next two sources.
				JSONArray attachmentarray = null;
				    JSONObject targetobject = (JSONObject)chi.get("object"); 
				    if(targetobject == null){
				    	attachmentarray  = (JSONArray) chi.get("attachments");
				    }else{
				    	attachmentarray = (JSONArray) targetobject.get("attachments");	
				    }
					JSONObject targetobject2 = (JSONObject)chi.get("target"); 
				    if(targetobject2 == null){
				    	jsonarray = (JSONArray) chi.get("attachments");
				    }else{
				    	jsonarray = (JSONArray) targetobject2.get("attachments");
				    }

					if(attachmentarray!=null){
					for(int a=0; a<attachmentarray.size();a++){
					   JSONObject jobject = (JSONObject) attachmentarray.get(a);
					   
					   String attachmenturl = null;
					   String attachmentdisplayname = null;
					   Attachment attachment = new Attachment();
					   try{
						   // An element with image.url counts as an image: its url is the link and
						   // image.url is the thumbnail. Without image.url the code throws into
						   // the catch, which records a plain link with no thumbnail.
						   JSONObject image = (JSONObject)  jobject.get("image");
						   String url = (String)image.get("url");
						   attachment.setImage(true);
						   attachmenturl =  (String) jobject.get("url");
						   attachment.setAttachmentUrl(attachmenturl);
						   attachment.setThumbnailUrl(url);
						   attachmentdisplayname  = (String) jobject.get("displayName");
						   attachment.setDisplayname(attachmentdisplayname);
					   }catch(Exception exception){ 
						   attachment.setImage(false);
						   attachmenturl =  (String) jobject.get("url");
						   attachment.setAttachmentUrl(attachmenturl); 
						   attachmentdisplayname  = (String) jobject.get("displayName");
						   attachment.setDisplayname(attachmentdisplayname);		
					   }
					   
					   StatusUpdatesActivator.printthis("isimage "+attachment.isImage());
					   StatusUpdatesActivator.printthis("url "+attachment.getAttachmentUrl());
					   StatusUpdatesActivator.printthis("name "+attachment.getDisplayname());
					   entry.setContainAttachment(true);
					   // Each element overwrites the entry's single attachment, so with several
					   // elements only the last one is kept.
					   entry.setAttachment(attachment);	
					}
				   }else if(jsonarray != null) {
				   // Same handling as the loop above, used only when the first array was absent.
				   for(int a=0; a<jsonarray.size();a++){
					 
						   JSONObject jobject = (JSONObject) jsonarray.get(a); 
						   
						   String attachmenturl = null;

						   String attachmentdisplayname = null;
						   Attachment attachment = new Attachment();
						   try{
							   JSONObject image = (JSONObject)  jobject.get("image");
							   String url = (String)image.get("url");
							   attachment.setImage(true);
							   attachmenturl =  (String) jobject.get("url");
							   attachment.setAttachmentUrl(attachmenturl);
							   attachment.setThumbnailUrl(url);
							   attachmentdisplayname  = (String) jobject.get("displayName");
							   attachment.setDisplayname(attachmentdisplayname);
						   }catch(Exception exception){
							   attachment.setImage(false);
							   attachmenturl =  (String) jobject.get("url");
							   attachment.setAttachmentUrl(attachmenturl); 
							   attachmentdisplayname  = (String) jobject.get("displayName");
							   attachment.setDisplayname(attachmentdisplayname);		
						   }
						   
						   StatusUpdatesActivator.printthis("isimage "+attachment.isImage());
						   StatusUpdatesActivator.printthis("url "+attachment.getAttachmentUrl());
						   StatusUpdatesActivator.printthis("name "+attachment.getDisplayname());
						   entry.setContainAttachment(true);
						   entry.setAttachment(attachment);	
					}
				   } else if(targetobject != null){
						  StatusUpdatesActivator.printthis("fetching image ...");
						   Attachment attachment = new Attachment();
						  
						   JSONObject imageobj = (JSONObject) targetobject.get("image");

						   // object.image needs both url and displayName to count as an image, and
						   // no thumbnail is set then. Otherwise the target's fileUrl and
						   // displayName, when both are present, make a non-image attachment.
						   if(imageobj != null){
							   String fileurl =  (String) imageobj.get("url"); 
							   String filedisplayname = (String) imageobj.get("displayName");
							   if(fileurl!=null && filedisplayname != null){
									attachment.setImage(true);
									attachment.setAttachmentUrl(fileurl);
									attachment.setDisplayname(filedisplayname);
									
									StatusUpdatesActivator.printthis("isimage "+attachment.isImage());
									StatusUpdatesActivator.printthis("url "+attachment.getAttachmentUrl());
									StatusUpdatesActivator.printthis("name "+attachment.getDisplayname());
									   entry.setContainAttachment(true);
									   entry.setAttachment(attachment);	
							   }else{  
									targetobject2 = (JSONObject)chi.get("target");
									if(targetobject2 !=null){
										fileurl =  (String) targetobject2.get("fileUrl"); 
										filedisplayname = (String) targetobject2.get("displayName");
										  if(fileurl!=null && filedisplayname != null){
												attachment.setImage(false);
												attachment.setAttachmentUrl(fileurl);
												attachment.setDisplayname(filedisplayname);
												
												StatusUpdatesActivator.printthis("isimage "+attachment.isImage());
												StatusUpdatesActivator.printthis("url "+attachment.getAttachmentUrl());
												StatusUpdatesActivator.printthis("name "+attachment.getDisplayname());
												   entry.setContainAttachment(true);
												   entry.setAttachment(attachment);	
										   }
									}	
							   }
						   }  
					   }
					
					
					 // Last resort when getAttachment still returns null: a fileUrl on the object
					 // becomes a non-image attachment, even when its displayName is null.
					 if(entry.getAttachment() == null){
						   Attachment attachment = new Attachment();
						  
						   JSONObject object = (JSONObject) chi.get("object");
						   if(object != null){
							   String fileurl =  (String) object.get("fileUrl"); 
							   String filedisplayname = (String) object.get("displayName");
							  
							   if(fileurl!=null){
								attachment.setImage(false);
								attachment.setAttachmentUrl(fileurl);
								attachment.setDisplayname(filedisplayname);
								
								StatusUpdatesActivator.printthis("isimage "+attachment.isImage());
								StatusUpdatesActivator.printthis("url "+attachment.getAttachmentUrl());
								StatusUpdatesActivator.printthis("name "+attachment.getDisplayname());
								   entry.setContainAttachment(true);
								   entry.setAttachment(attachment);	
						    }
						  }
					}
					//end of attachment
				    
				//obtaining likes
					try{
					JSONObject  openSocial = (JSONObject)chi.get("openSocial");
					JSONObject  embed = (JSONObject)openSocial.get("embed");
					JSONObject  context = (JSONObject)embed.get("context");
					// numLikes in the context is a string, so "2" gives 2, and when it is present
					// no recommendations are built. Without it, the count and the list of likers
					// come from object.likes.
					String numbeOfLikes = (String)context.get("numLikes");
					if(numbeOfLikes!=null){
					StatusUpdatesActivator.printthis("number of likes was "+(numbeOfLikes));
					entry.setNumberOfLikes(new Integer(numbeOfLikes)); 
					}else{
						int numberofLikes = 0;
						//get total items from the likes of the object
						JSONObject coreLikes = (JSONObject) chi.get("object"); 
						 // A null object throws here, and the catch then reads the item's
						 // top-level likes.totalItems.
						 coreLikes = (JSONObject) coreLikes.get("likes"); 
					    if(coreLikes != null){
						numberofLikes= ((Long)coreLikes.get("totalItems")).intValue();
					    // save in entry
					entry.setNumberOfLikes(numberofLikes);
					StatusUpdatesActivator.printthis("number of likes .. "+(numberofLikes));

					if(numberofLikes>0){
					//save following details in array or list in entry
					JSONArray authors = (JSONArray)coreLikes.get("items");
					//now read all values
					
					ArrayList<Recommendation> recmmendations = new ArrayList<Recommendation>();
					// Bounded by both the count and the array size. A totalItems of 5 with 3 items
					// builds 3 recommendations, and a totalItems of 2 with 3 items builds 2. Liker
					// ids are stored whole.
					for(int i=0;i<numberofLikes && i<authors.size();i++){
						JSONObject item = (JSONObject) authors.get(i);
						JSONObject authorobject =  (JSONObject)item.get("author");
					
						Author authort = new Author(true); 
						
						String pname = (String) authorobject.get("displayName"); 
										
						authort.setName(pname); 

						authort.setUserId((String) authorobject.get("id"));
						Recommendation recommend = new Recommendation();
						recommend.setAuthor(authort); 
						
						final String recid = (String) item.get("id");
						recommend.setId(recid);
						recmmendations.add(recommend);		
					}
					//for adding recommendations ***
					entry.setRecommendations(recmmendations);
				}
			} 
					}

				}catch(Exception exe){ //if exception is around string  .. Long is returned

					try{
					// Reached after a missing openSocial path, a non-numeric numLikes or any
					// failure in the object.likes path. The count then comes from the item's own
					// likes.totalItems, or is 0.
					Long numberofComments = (Long) ((JSONObject)chi.get("likes")).get("totalItems"); 
					StatusUpdatesActivator.printthis("number of likes was "+(numberofComments));
				     entry.setNumberOfLikes(numberofComments.intValue());
					}catch(Exception ex){
						StatusUpdatesActivator.printthis("number of likes from exception was 0");
						entry.setNumberOfLikes(0);
					}
				}
		 	// Every element that reaches this line is added, even if most of its fields failed to
		 	// parse.
		 	allentry.add(entry);

		}
		return  allentry;
		}catch(Exception exception){
			exception.printStackTrace();
			return new ArrayList(0);
		}
	}

	/**
	 * Runs the parser on text that is not JSON, which goes through the outer catch and yields an
	 * empty list.
	 */
	public static void main(String[] args) {
		ConnectionsNetworkUpdatesParser parser = new ConnectionsNetworkUpdatesParser();
		parser.parseJson("test");	
	}
}
