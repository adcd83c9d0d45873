package com.ibm.lconn.client.service.internal;

import com.ibm.lconn.client.service.Activator;
import com.ibm.lconn.client.service.data.VCard;
import com.ibm.lconn.client.service.helper.Connector;
import com.ibm.lconn.client.service.helper.ServiceFeedUtil;
import com.ibm.lconn.client.service.helper.UrlBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides access to the Profile Feeds.
 * 
 * 
 */
public class ProfileService extends ServiceBase {

	@Override
	public String getBaseUrl()
	{
		return ServiceFeedUtil.getProfilesServiceUrl();
	}

	/**
	 * Returns the Profiles Personalized URL for the user with the provided user id
	 */
	@Override
	public String getPersonalizedWebUrl(String userId) {
		return UrlBuilder.PROFILES_PERSONALIZED_URL.getUrl(0, userId);
	}
	/**
	 * Get all the profile details for the provided query string.
	 * @param query
	 * @param page
	 * @return 
	 */
	public List<VCard> searchProfiles(String query,int page){
		String profileUrl="";
		//if the query contains @ sign then search by email else search by name
		if(query.indexOf('@') == -1){
			profileUrl = UrlBuilder.PROFILE_BY_NAME.getUrl(page, query);
		}else{
			profileUrl = UrlBuilder.PROFILE_BY_EMAIL.getUrl(page, query);
		}
		return downloadVCards(profileUrl);
	}
	
	/**
	 * Fetch full profile details for the provided query string 
	 * @param query
	 * @param page
	 * @return
	 */
	public List<VCard> searchProfilesByTags(String query,int page){
		String profileByTags=null;
		try {
			profileByTags = UrlBuilder.PROFILE_BY_TAGS.getUrl(page,URLEncoder.encode(query,"UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			Activator.getLogger().log(Level.SEVERE,"error.generic", e2);
		}
		return downloadVCards(profileByTags);
	}
	
	/**
	 * If the provided url is not null then downloads the entire profile details and pass it to parse.
	 * @param url
	 * @return
	 */
	private  List<VCard> downloadVCards(String url){
		if(url == null){
			return new LinkedList<VCard>();
		}
		Connector conn= new Connector(url,"|");
		InputStream is = conn.get(url);
		try {
			return getProfiles(is);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Activator.getLogger().log(Level.SEVERE,"error.generic", e);
				}
			}
		}
	}
	/**
	 * Parse the provided xml feed and build profile object.
	 * @param Inputstream.
	 * @return List<VCard>
	 */
	private List<VCard> getProfiles(InputStream is){
		List<VCard> profiles = new ArrayList<VCard>();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(new InputSource(is));
			/*
			 * It is written this way because there is no exact specifier for vcards. There are multiple <span> elements inside a single <span> element.
			 * Also cannot be sure about the order of elements in the NodeList. So first check if the element encountered is a vcard then construct the VCard object.
			 */
			NodeList nl = doc.getElementsByTagName("span");
			for(int i=0;i<nl.getLength();i++){
				if(isVCardRoot(nl.item(i))){
					profiles.add(processVcard(nl.item(i)));
				}
			}
		} catch (SAXException e) {
			Activator.getLogger().log(Level.SEVERE,"error.generic", e);
		} catch (IOException e) {
			Activator.getLogger().log(Level.SEVERE,"error.generic", e);
		} catch (ParserConfigurationException e) {
			Activator.getLogger().log(Level.SEVERE,"error.generic", e);
		}
		return profiles;
	}
	/**
	 * checks if the first attribute of the provided node marks it as a vCard root.
	 * @param node
	 * @return
	 */
	private boolean isVCardRoot(Node node){
		boolean isRoot = false;
		if(!node.hasAttributes())
		{
			return isRoot;
		}
		String classValue = node.getAttributes().item(0).getNodeValue();
		isRoot = (classValue.equals("vcard"))?true:false;
		return isRoot;
	}
	
	/**
	 * Process all the nodes present in an vcard elemenet.
	 * @param vCard
	 * @return VCard
	 */
	private VCard processVcard(Node vCard){
		NodeList nl = null;
		String classValue = "";
		VCard vcard = new VCard();
		NodeList details = vCard.getChildNodes();
		for(int i=0;i<details.getLength();i++){
			NamedNodeMap attrib = null;
			Node child = details.item(i);
			if(child.hasAttributes()){
			attrib = child.getAttributes();
			}
			if(attrib != null){
				Node attribute = attrib.item(0);
				if(attribute.getNodeName().equals("class")){
					classValue="";
					String nodeValue = attribute.getNodeValue();
					if(nodeValue.equals("role")){
						String value = child.getTextContent();
						vcard.setRole(value);
					}
					if(nodeValue.equals("title")){
						String value = child.getTextContent();
						vcard.setTitle(value);
					}
					if(nodeValue.equals("org")){
						String value = child.getTextContent();
						vcard.setOrg(value);
					}
					if(nodeValue.equals("tel")){
						NodeList children = child.getChildNodes();
						getTelNum(children,vcard);
					}
					if(nodeValue.equals("adr work postal")){
						NodeList children = child.getChildNodes();
						getOfficeAddress(children, vcard);
					}
					if(nodeValue.equals("x-office")){
						NodeList children = child.getChildNodes();
						getOfficeDetails(children, vcard);
					}
					}
			}
				Node nodes = null;
				nl = child.getChildNodes();
				if(child.hasChildNodes()){
				nodes = nl.item(0);
				}
			if(nodes != null){
				if(nodes.getNodeName().equals("a")){
				NamedNodeMap element = nodes.getAttributes();
				Node attr = element.item(0);
				String nodeName = attr.getNodeName();
				classValue="";
				if(nodeName.equals("class")){
					classValue = attr.getNodeValue();
				}
				if(classValue.equals("fn url")){
					String name = nodes.getTextContent();
					vcard.setName(name);
				}
				if(classValue.equals("email")){
					String email = nodes.getTextContent();
					vcard.setEmail(email);
				}
				}
				if(nodes.getNodeName().equals("img")){
					classValue="";
					NamedNodeMap element = nodes.getAttributes();
					Node attr = element.item(0);
					if(attr.getNodeName().equals("class")){
						classValue = attr.getNodeValue();
					}
					if(classValue.equals("photo")){
						Node value = element.item(1);
						vcard.setPhotoUri(value.getNodeValue());
					}
				}
			}
		}
		return vcard;
}
	/**
	 * Extracts details related to personal telephone number details.
	 * @param children
	 * @param vcard
	 */
	private void getTelNum(NodeList children,VCard vcard){
		for(int i=0;i<children.getLength();i++){
			Node telNum = children.item(i);
			if(!telNum.hasAttributes()){
				continue;
			}
			NamedNodeMap map = telNum.getAttributes();
			Node attr = map.item(0);
			if(attr.getNodeName().equals("class")){
				if(attr.getNodeValue().equals("value")){
					vcard.setTel(telNum.getTextContent());
				}
			}
		}
	}
	
	/**
	 * Extracts details of Office Address such as Street Address, Locality, Postal Code and Country Name.
	 * @param children
	 * @param vcard
	 */
	private void getOfficeAddress(NodeList children,VCard vcard){
		for(int i=0;i<children.getLength();i++){
			Node nd = children.item(i);
			if(!nd.hasAttributes()){
				continue;
			}
			NamedNodeMap attrib = nd.getAttributes();
			Node attr = attrib.item(0);
			if(attr.getNodeName().equals("class")){
				String classValue = attr.getNodeValue();
				if(classValue.equals("street-address")){
					vcard.setStreetAddress(nd.getTextContent());
				}
				if(classValue.equals("locality")){
					vcard.setLocality(nd.getTextContent());
				}
				if(classValue.equals("postal-code")){
					vcard.setPostalCode(nd.getTextContent());
				}
				if(classValue.equals("country-name")){
					vcard.setCountryName(nd.getTextContent());
				}
			}
		}
	}
	
	/**
	 * Extract details such as Office Building and Floor Number.
	 * @param children
	 * @param vcard
	 */
	private void getOfficeDetails(NodeList children,VCard vcard){
		for(int i=0;i<children.getLength();i++){
			Node nd = children.item(i);
			if(!nd.hasAttributes()){
				continue;
			}
			NamedNodeMap attrib = nd.getAttributes();
			Node attr = attrib.item(0);
			if(attr.getNodeName().equals("class")){
				String classValue = attr.getNodeValue();
				if(classValue.equals("x-building")){
					vcard.setOfficeBuilding(nd.getTextContent());
				}
				if(classValue.equals("x-floor")){
					vcard.setFloor(nd.getTextContent());
				}
			}
		}
	}
}
