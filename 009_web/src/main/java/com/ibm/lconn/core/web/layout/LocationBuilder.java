/*
 * Static helpers that build breadcrumb lists of LocationNodes. Each deeper helper calls a
 * shallower one and appends a node, so a list runs from the application down to the current item.
 * URLs are written with {service:name} placeholders, and labels mostly come from the templates
 * bundle. Ids and names placed in URLs are URL-encoded.
 */
package com.ibm.lconn.core.web.layout;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.web.util.ServiceNameHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

public class LocationBuilder {

	public static final String BUNDLE_NAME = "com.ibm.lconn.core.strings.templates";
	
	/**
	 * Returns a new mutable ArrayList, because callers such as toCommunity append further nodes to
	 * it.
	 */
	public static List<LocationNode> toApplication(String serviceName) {
		List<LocationNode> locationNodes = new ArrayList<LocationNode>();
		locationNodes.add(createApplication(serviceName));
		return locationNodes;
	}
	
	public static List<LocationNode> toApplication(ServletContext context) {
		return toApplication(ServiceNameHelper.getServiceName(context));
	}
	/**
	 * Example: for "blogs", the label key is connections.component.name.blogs and the URL is
	 * {service:blogs}.
	 */
	public static LocationNode createApplication(String serviceName) {
		return new LocationNode()
			.setLabel(BUNDLE_NAME, "connections.component.name."+serviceName)
			.setURL("{service:"+serviceName+"}");
	}
	
	public static List<LocationNode> toCommunity(CommunityHandle community) {
		List<LocationNode> locationNodes = toApplication("communities");
		locationNodes.add(createCommunity(community));
		return locationNodes;
	}
	
	/**
	 * The result has three nodes: the communities application, then the parent community, then the
	 * subcommunity.
	 */
	public static List<LocationNode> toSubCommunity(CommunityHandle community, CommunityHandle subcommunity) {
		List<LocationNode> locationNodes = toCommunity(community);
		locationNodes.add(createCommunity(subcommunity));
		return locationNodes;
	}

	protected static String getCommunityUrl(CommunityHandle community) {
		return "{service:communities}/service/html/communityview?communityUuid="+LCUrlUtil.toURLEncoded(community.getId());
	}
	
	public static LocationNode createCommunity(CommunityHandle community) {
		LocationNode n = new LocationNode()
			.setContainerType("community")
			.setURL(getCommunityUrl(community));
		
		// A CommunityInfo already has a name, so it is labelled directly. A bare handle has no
		// name, so the node gets a "community" when-expression instead, matching the dynamic
		// "community" retriever in AbstractCommunityPageDefinition.
		if (community instanceof CommunityInfo) {
			n.setLabel(((CommunityInfo) community).getName());
		} else {
			n.when("community", "com.ibm.lconn.layout.community.updateLocation");
		}
		return n;
	}

	public static LocationNode createCommunityOverview(CommunityHandle community) {
		return new LocationNode().setLabel(BUNDLE_NAME, "label.community.overview").setURL(getCommunityUrl(community));
	}
	
	/**
	 * Appends an overview node after the community node. Both nodes use the same community URL.
	 */
	public static List<LocationNode> toCommunityOverview(CommunityHandle community) {
		List<LocationNode> locationNodes = toCommunity(community);
		locationNodes.add(createCommunityOverview(community));
		return locationNodes;
	}
	
	public static List<LocationNode> toSubCommunityOverview(CommunityHandle community, CommunityHandle subcommunity) {
		List<LocationNode> locationNodes = toSubCommunity(community, subcommunity);
		locationNodes.add(createCommunityOverview(subcommunity));
		return locationNodes;
	}
	
	public static List<LocationNode> toCommunityWiki(CommunityHandle community, String wikiName) {
		List<LocationNode> locationNodes = toCommunity(community);
		locationNodes.add(
			new LocationNode().setLabel(BUNDLE_NAME, "label.community.wiki").setURL("{service:wikis}/home/wiki/"+LCUrlUtil.toURLEncoded(wikiName))
		);
		return locationNodes;
	}

	/**
	 * The result has two nodes: the profiles application, then the profile view for the
	 * URL-encoded key.
	 */
	public static List<LocationNode> toProfile(String profileKey) {
		List<LocationNode> locationNodes = toApplication("profiles");
		locationNodes.add(
			new LocationNode().setLabel(BUNDLE_NAME, "label.profile").setURL("{service:profiles}/html/profileView.do?key="+LCUrlUtil.toURLEncoded(profileKey))
		);
		return locationNodes;
	}
}
