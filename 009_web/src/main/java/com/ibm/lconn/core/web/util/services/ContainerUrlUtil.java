/*
 * Builds Atom URLs for a community instance entry, and for its forms variant, by joining a base
 * communities link, a fixed path and the raw UUID. The secure overloads use the secure base when
 * asked; otherwise they fall back to the plain overloads. Both bases are looked up once for each
 * new instance. main prints sample URLs and writes one Atom entry that carries the container link
 * relation to standard output.
 */
package com.ibm.lconn.core.web.util.services;

import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import org.apache.abdera.Abdera;
import org.apache.abdera.writer.StreamWriter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContainerUrlUtil {
	private static final Log 
		LOGGER = LogFactory.getLog( ContainerUrlUtil.class );
	private static final String
		CONTAINER_SERVICE = "communities",
		COMM_PATH = "/service/atom/community/instance?communityUuid=",
		COMM_FBA_PATH = "/service/atom/forms/community/instance?communityUuid=";

	private VenturaConfigurationHelper.ComponentEntry communities_service;
	/**
	 * Resolved when the object is built, so a later change to the configuration is not seen by an
	 * existing instance.
	 */
	private String communities_base =  ServiceReferenceUtil.getServiceLink(CONTAINER_SERVICE);
	/**
	 * The lookup passes true, and only the secure overloads read this field.
	 */
	private String communities_secure_base =  ServiceReferenceUtil.getServiceLink(CONTAINER_SERVICE,true);
	public static final String CONTAINER_LINK_RELATION = "http://www.ibm.com/xmlns/prod/sn/container";

	/** 
	 * @return a Community Container URL
	 */
	public String getCommunityContainerUrl(String communityUuid) {
		// Plain concatenation with no encoding. With base B and UUID abcd, the result is
		// B/service/atom/community/instance?communityUuid=abcd. If the base is null, the URL
		// starts with the text "null".
		return communities_base + COMM_PATH + communityUuid;
	}
	
	/** 
	 * @return a Community Container URL, using the SSL communities base URL when secure
	 */
	public String getCommunityContainerUrl(boolean secure, String communityUuid) {
		// When secure is false, this delegates to the plain overload, so both branches build the
		// same path and differ only in the base.
		return (secure) ?
			communities_secure_base + COMM_PATH + communityUuid : getCommunityContainerUrl(communityUuid);
	}

	/** 
	 * @return a Community Container FBA URL
	 */
	public String getCommunityContainerFormsUrl(String communityUuid) {
		return communities_base + COMM_FBA_PATH + communityUuid;
	}
	
	/** 
	 * @return a Community Container FBA URL, using the SSL communities base URL when secure
	 */
	public String getCommunityContainerFormsUrl(boolean secure, String communityUuid) {
		return (secure) ?
			communities_secure_base + COMM_FBA_PATH + communityUuid : getCommunityContainerFormsUrl(communityUuid);
	}
	
	
	public static void main (String args[]) throws Exception {
		ContainerUrlUtil cUrlU = new ContainerUrlUtil();
		System.out.println(cUrlU.getCommunityContainerUrl("abcd"));
		System.out.println(cUrlU.getCommunityContainerFormsUrl("abcd"));
		System.out.println(cUrlU.getCommunityContainerUrl(true, "aaaa_ssl"));
		System.out.println(cUrlU.getCommunityContainerUrl(false, "aaaa_no_ssl"));
		System.out.println(cUrlU.getCommunityContainerFormsUrl(true, "aaaa_ssl"));
		
		// Autoflush is off, so the explicit flush after the entry is what pushes the XML out.
		Abdera abdera = Abdera.getInstance();
		StreamWriter writer = abdera.newStreamWriter().setOutputStream(System.out, "UTF-8").
		setPrefix("", "http://www.w3.org/2005/Atom").setAutoflush(false).setAutoIndent(true);
		// Writes a single entry whose link has the container relation and the Atom media type.
		writer.startEntry().writeLink(cUrlU.getCommunityContainerUrl("01234567890"),CONTAINER_LINK_RELATION,"application/atom+xml").endEntry();
		writer.flush();

	}
}
