package com.ibm.lconn.core.web.picker.servlet;

import com.ibm.connections.directory.services.DSProvider;
import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.connections.directory.services.exception.DSSizeLimitExceededException;
import com.ibm.lconn.core.util.ResourceBundleHelper;
import com.ibm.lconn.core.web.atom.util.LCAtomConstants;
import com.ibm.lconn.core.web.picker.servlet.resources.ServletResourceHelper;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.abdera.Abdera;
import org.apache.abdera.parser.stax.StaxStreamWriter;
import org.apache.abdera.writer.StreamWriter;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupSelectionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public static enum ResponseFormat {
		XML, JSON
	}

	private static final String CLASS_NAME = GroupSelectionServlet.class
			.getName();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);
	private static DSProvider _dsProvider = DSProviderFactory.INSTANCE
			.getProfileProvider();
    private static boolean USE_LEADING_WILDCARD = getUseLeadingWildcard();

    // reads the generic property "useLeadingWildcardForGroupTypeahead" (default "false")
    private static boolean getUseLeadingWildcard() {
        String useLeadingWildcard =
            VenturaConfigurationHelper.Factory.getInstance().getGenericProperties().getProperty("useLeadingWildcardForGroupTypeahead","false");
         
    	return "true".equals(useLeadingWildcard);
    }
    
    
	/**
	 * doGet handles these types of group queries:
	 * <ol>
	 * <li>group typeahead -- return groups that match a text query</li>
	 * <li>group browse -- return groups that match a text query</li>
	 * <li>child group browse -- return groups nested under a parent group id</li>
	 * </ol>
	 * 
	 * Return a list of matching groups.
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

        final boolean traceEnabled = logger.isTraceEnabled();
        if (traceEnabled) logger.trace(CLASS_NAME+".doGet(..) entering");

		// get group query string
		String member = request.getParameter("member");
		if (traceEnabled) logger.trace(CLASS_NAME+".doGet: group query = " + member);

        // get max results allowed for search -- must be in range 1 -> 100 group
        // results (default 100)
		long searchLimit = getParamLongValue(request, "searchLimit", 100L);
		if (searchLimit > 100L || searchLimit <= 0)
			searchLimit = 100L;
		if (traceEnabled) logger.trace(CLASS_NAME+".doGet: query search limit = " + searchLimit);

		// get optional org ID for limiting search
		String orgId = getParamValue(request, "orgId", null);
		if (traceEnabled) logger.trace(CLASS_NAME+".doGet: orgId = " + orgId);

		// If the caller's org Id is available use it to limit results
		String remoteUser = request.getRemoteUser();
		if (traceEnabled) logger.trace(CLASS_NAME+".doGet: remoteUser = " + remoteUser);
		if (remoteUser != null) {
			String userOrgId = getDSOrgId(remoteUser);
			if (userOrgId != null) {
				orgId = userOrgId;
				if (traceEnabled) logger.trace(CLASS_NAME+".doGet: Using user's org Id for group queries:  " + orgId);
			}
		}

		// get max results to show
		int showMaxResults = getParamIntValue(request,
				"showMaxTypeaheadResults", 15); 		
		if (showMaxResults < 0)
			showMaxResults = 15;
		
		if (traceEnabled) logger.trace(CLASS_NAME+".doGet: max typeahead results to display = " + showMaxResults);

		// determine format of response and process request
	    String formatVal = getParamValue(request, "format", null);
	    if (traceEnabled) logger.trace(CLASS_NAME+".doGet: format = " + formatVal);
	    ResponseFormat format = ResponseFormat.JSON; // default value
	    if (null != formatVal) {
	    	format = formatVal.equalsIgnoreCase(ResponseFormat.XML.name()) ? ResponseFormat.XML : ResponseFormat.JSON;
	    }
	    boolean notWrap = getParamBooleanValue(request, "notWrap", false);
	    if (traceEnabled) logger.trace(CLASS_NAME+".doGet: notWrap = " + notWrap);

		boolean groupTypeahead = getParamBooleanValue(request,
				"groupTypeahead", true); 		
		boolean browsingChildGroups = getParamBooleanValue(request,
				"browsingChildGroups", false); 		
		if (groupTypeahead 
			// A query that is empty or contains the '*' wildcard character is rejected.
			&& (member == null || member.length() == 0 || member.indexOf("*") != -1))
		{
			invalidQuery(request,response,format,notWrap);
		}
		else {
			// Determine the type of query we're doing
			if (groupTypeahead) {
				processGroupTypeahead(
					request,
					response,
					member, 
					(searchLimit + 1), 
					(orgId == null ? null : orgId), 
					showMaxResults, 
					format, 
					notWrap
				);
			} else {
				boolean isValidQuery = member != null && member.length() > 0 && member.indexOf("*") == -1;
				if (!isValidQuery){
					invalidQuery(request,response,format,notWrap);
				}else{
					if (browsingChildGroups) {
						if (traceEnabled) logger.trace(CLASS_NAME+".doGet: query for child groups of parent: " + member);
						processBrowseChildGroups(
								request,								
								response, 
								member, // ent id for parent
								searchLimit,
								format, 
								notWrap
						);
					} else {
						processBrowseGroups(
								request,
								response, 
								member, 
								searchLimit,
								(orgId == null ? null : orgId), 
								format, 
								notWrap
						);
					}					
				}				
			}
		}

        if (traceEnabled) logger.trace(CLASS_NAME+".doGet(..) exiting");
	}

	/**
	 * doPost simply delegates to doGet
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
    	
    	// simply delegate to doGet
    	doGet(request,response);
    }
	
	/**
	 * return dsOrgId for user. 
	 * 
	 * @param uid - user id
	 * @return dsOrgId
	 */
	private String getDSOrgId(String uid) {

		String dsOrgId = null;
		try {
			DSObject obj = _dsProvider
					.searchUserByExactLoginUserIdMatch(uid);
			if (obj != null)
				dsOrgId = obj.get_orgid();
		} catch (DSException e) {
			e.printStackTrace();
		}

		return dsOrgId;
	}
	
	/**
	 * system will peform a typeahead query on group names, based upon the user
	 * query string and a configurable max number of results.
	 * 
	 * response is sent in JSON or XML format
	 * 
	 * @param request
	 * @param response
	 * @param query
	 * @param searchLimit
	 * @param orgId
	 * @param showMaxResults
	 * @throws IOException
	 */
	private void processGroupTypeahead(HttpServletRequest request,
			HttpServletResponse response, String query, long searchLimit,
			String orgId, int showMaxResults, ResponseFormat format, boolean notWrap) throws IOException {
        final boolean traceEnabled = logger.isTraceEnabled();
        if (traceEnabled) logger.trace(CLASS_NAME+".processGroupTypeahead(..) entering, "
        		+"query = " + query
        		+", searchLimit = " + searchLimit
        		+", orgId = " + orgId
        		+", showMaxResults = " + showMaxResults);
		DSObject[] groups;
		try {
			groups = findGroupsInDirectory(request, query, searchLimit, orgId);
		} 
		catch (DSException e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

        // sort the group names in alphabetical order
        Arrays.sort(groups, new Comparator<DSObject>() {
            public int compare(DSObject o1, DSObject o2) {
                return o1.get_name().compareTo(o2.get_name());  
            }  
        });	
		// Truncated output to only the first N results
		groups = showGroups(request, groups, query, showMaxResults);
		formatResponse(response, groups, format, notWrap);
        if (traceEnabled) logger.trace(CLASS_NAME+".processGroupTypeahead(..) exiting");
	}

	protected void formatResponse(HttpServletResponse response, DSObject[] groups, ResponseFormat format, boolean notWrap) throws IOException {
		if (ResponseFormat.XML.equals(format)) {
			formatResponseInXML(response, groups, notWrap);
		} else {
			formatResponseInJSON(response, groups, notWrap);
		}		
	}

	/**
	 * system will perform a browse search on group names, based on the user
	 * query string.
	 * 
	 * response is set in JSON or XML format
	 * 
	 * @param request
	 * @param response
	 * @param query
	 * @param searchLimit
	 * @param orgId
	 * @throws IOException 
	 */
	private void processBrowseGroups(
		HttpServletRequest request,
		HttpServletResponse response, 
		String query, 
		long searchLimit, 
		String orgId,
		ResponseFormat format, 
		boolean notWrap) 
	throws IOException {
        
		final boolean traceEnabled = logger.isTraceEnabled();
        if (traceEnabled) logger.trace(CLASS_NAME+".processBrowseGroups(..) entering, "
        		+"query = " + query
        		+", searchLimit = " + searchLimit
        		+", orgId = " + orgId);
		DSObject[] groups;
		try {
			groups = findGroupsInDirectory(request, query, searchLimit, orgId);
		} 
		catch (DSException e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		formatResponse(response, groups, format, notWrap);
        if (traceEnabled) logger.trace(CLASS_NAME+".processBrowseGroups(..) exiting");
	}

	/**
	 * system will perform a browse search on groups nested under id
	 * 
	 * response is set in JSON or XML format
	 * 
	 * @param request
	 * @param response
	 * @param id
	 * @param searchLimit
	 * @throws IOException 
	 */
	private void processBrowseChildGroups(
		HttpServletRequest request, 
		HttpServletResponse response, 
		String id, 
		long searchLimit,
		ResponseFormat format, 
		boolean notWrap) 
	throws IOException {
		final boolean traceEnabled = logger.isTraceEnabled();
        if (traceEnabled) logger.trace(CLASS_NAME+".processBrowseChildGroups(..) entering, "
        		+ "id = " + id);
		DSObject[] groups;
		try {
			groups = findChildGroupsInDirectory(request,id,searchLimit);
		} 
		catch (DSException e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		formatResponse(response, groups, format, notWrap);
        
        if (traceEnabled) logger.trace(CLASS_NAME+".processBrowseChildGroups(..) exiting");
	}
	
	
	// ---- private helpers ----

	/**
	 * Find groups based on group name, with a max results limit and optional
	 * restriction on directory org id.
	 * 
	 * On too many results:
	 * <li> a temporary DSObject is created with the error message </li>
	 * <li> the array only contains only this 1 object </li>
	 * 
	 * @param request
	 * @param partialName
	 * @param searchLimit
	 * @param orgId
	 * @return list of group DSObjects
	 * @throws DSException
	 */
	private DSObject[] findGroupsInDirectory(HttpServletRequest request,
			String partialName, long searchLimit, String orgId)
			throws DSException {
        final boolean traceEnabled = logger.isTraceEnabled();
        if (traceEnabled) logger.trace(CLASS_NAME+".findGroupsInDirectory(..) entering, "
        		+"partialName = " + partialName
        		+", searchLimit = " + searchLimit
        		+", orgId = " + orgId);
		
		// search type passed to the name substring query
		int searchType = 1; 
        
		DSObject[] groups;
		String query = partialName + "*";
                
        if ( USE_LEADING_WILDCARD ==  true)
        {
          query = "*" + query;
        }
		
		try {
			// run search ... note throws exception on too many results
            groups = _dsProvider.searchDSObjectByNameSubstringQuery(query,
                    searchType,
                    searchLimit,
                    orgId,
                    3);

            if (null == groups || groups.length == 0) {
                groups = new DSObject[0];
            }
		}
		catch (DSSizeLimitExceededException e) {
			ResourceBundleHelper resourceHelper = ServletResourceHelper.getResourceHelper(request.getLocale());
			DSObject obj = new DSObject();
			obj.set_name(resourceHelper.getString("message.findmembers.toomanyresults"));
			groups = new DSObject[] {obj};
		}
		if (traceEnabled) logger.trace(CLASS_NAME+".findGroupsInDirectory(..) exiting, returning "+groups.length+" groups");
		return groups;
	}

	/**
	 * given a group id, find child groups.
	 * 
	 * on too many results:
	 * <li> a temporary DSObject is created with the error message </li>
	 * <li> the array only contains only this 1 object </li>
	 * 
	 * @param request
	 * @param id
	 * @param searchLimit
	 * @return list of group DSObjects
	 * @throws DSException
	 */
	private DSObject[] findChildGroupsInDirectory(HttpServletRequest request,
			String id, long searchLimit) throws DSException {
        final boolean traceEnabled = logger.isTraceEnabled();
        if (traceEnabled) logger.trace(CLASS_NAME+".findChildGroupsInDirectory(..) entering, "
        		+"id = " + id);
		DSObject[] groups;
		try {
			DSObject[] results = _dsProvider
					.searchMembersByGroupEntityId(id,
							2,
							1,
							searchLimit,
							false);
	        if (null == results || results.length == 0) {
	            groups = new DSObject[0];
	        }
	        else {
	            groups = DSObject.getSubsetByType(results, 1);
	        }			
		}
		catch (DSSizeLimitExceededException e) {
			ResourceBundleHelper resourceHelper = ServletResourceHelper.getResourceHelper(request.getLocale());
			DSObject obj = new DSObject();
			obj.set_name(resourceHelper.getString("message.findmembers.toomanyresults"));
			groups = new DSObject[] {obj};
		}
		if (traceEnabled) logger.trace(CLASS_NAME+".findChildGroupsInDirectory(..) exiting, returning "+groups.length+" groups");
		return groups;
	}

	/**
	 * truncates list of members 
	 * 
	 * @param request
	 * @param objs
	 * @param query
	 * @param showMaxResults - max number of results to return
	 * @return
	 */
	private DSObject[] showGroups(HttpServletRequest request, DSObject[] objs,
			String query, int showMaxResults) {
		ResourceBundleHelper r = ServletResourceHelper
				.getResourceHelper(request.getLocale());
		DSObject[] truncatedObjs = null;

		// If there are more entries than the predefined max, set the last row of
		// truncatedObjs to be
		// a String showing how many entries that are actually being displayed.
		if (objs.length > showMaxResults) {
			// Display only the first showMaxResults results
			truncatedObjs = new DSObject[showMaxResults + 1];
			System.arraycopy(objs, 0, truncatedObjs, 0, showMaxResults);
			DSObject moreObject = new DSObject();
			String displayText = String.valueOf(showMaxResults) + "+";
			moreObject.set_name(r.getString(
					"message.findmembers.showingxofx", new Object[] {
							displayText, showMaxResults }));
			truncatedObjs[showMaxResults] = moreObject;
		} else {
			truncatedObjs = objs;
		}
		return truncatedObjs;
	}


	private static String defaultValue(String s, String defaultValue) {
		return s == null ? defaultValue : s;
	}
	
	/**
	 * formats search results in JSON
	 * 
	 * @param response
	 * @param groups
	 * @param notWrap
	 * @throws IOException
	 */
	protected void formatResponseInJSON(
		HttpServletResponse response, 
		DSObject[] groups,
		boolean notWrap) 
	throws IOException {
        final boolean traceEnabled = logger.isTraceEnabled();
        if (traceEnabled) logger.trace(CLASS_NAME+".formatResponse(..) entering, number of groups = " 
        			+ (groups == null ? "null" : groups.length));

		response.setContentType("application/json; charset=UTF-8");
		PrintWriter out = response.getWriter();

		// wrap the output in a javascript comment unless notWrap is set
		if (!notWrap) {
			out.write("/*");
		}
		
		// begin writing out the javascript object notatation literal
		out.write("{" //
				+ "\"identifier\":\"description\", " //
				+ "\"label\":\"name\", " //
				+ "\"items\":[");
		
		// loop and collect json output
		for (int i = 0; i < groups.length; i++) {
			DSObject group = groups[i];
			String entName = defaultValue(group.get_name(),"");
            String entId = defaultValue(group.get_description(), "");
            String entUid = defaultValue(group.get_id(), "");
            String entType = (group.get_id() == null ? "-1" : "" + group.get_type());
			out.write("{");
			out.write("     \"name\":" + "\"" + StringEscapeUtils.escapeJava(entName) + "\",");
			out.write("     \"description\":" + "\"" + StringEscapeUtils.escapeJava(entId) + "\",");
			out.write("     \"userid\":" + "\"" + StringEscapeUtils.escapeJava(entUid) + "\",");
			out.write("     \"type\":" + "\"" + entType + "\"");
			out.write("}"
					+ (i == (groups.length - 1) ? "" : ","));
		}
		// close the items array and the object
		out.write("   ]" + "}");
		
		if (!notWrap) {
			out.write("*/");
		}
		
        if (traceEnabled) logger.trace(CLASS_NAME+".formatResponse(..) exiting");
	}

	/**
	 * formats search results in XML
	 * 
	 * @param response
	 * @param groups
	 * @param notWrap
	 * @throws IOException
	 */
	protected void formatResponseInXML(
		HttpServletResponse response, 
		DSObject[] groups,
		boolean notWrap) throws IOException {
        final boolean traceEnabled = logger.isTraceEnabled();
        if (traceEnabled) logger.trace(CLASS_NAME+".formatResponseInXML(..) entering, number of groups = " 
        			+ (groups == null ? "null" : groups.length));

		writeResponseHeaders(response,ResponseFormat.XML);
		StreamWriter writer = getStreamWriter(response.getWriter());
		
		// write out xml header
		writer.startDocument("UTF-8", null);
		writer.startElement(LCAtomConstants.QN_TD_RESULTS);
		writer.writeNamespace("td", "urn:ibm.com/td");
		writer.writeNamespace("snx", "http://www.ibm.com/xmlns/prod/sn");
		
		// loop and collect xml output
		for (int i = 0; i < groups.length; i++) {		
			DSObject group = groups[i];
			String entName = defaultValue(group.get_name(),"");
            String entId = defaultValue(group.get_description(), "");
            String entUid = defaultValue(group.get_id(), "");
            String entType = (group.get_id() == null ? "-1" : "" + group.get_type());
            
            // write group elements
            writer.startElement(LCAtomConstants.QN_TD_ITEMS);
            writer.writeAttribute(LCAtomConstants.QN_NAME, entName);
            writer.writeAttribute(LCAtomConstants.QN_ID, entUid);
            writer.writeAttribute(LCAtomConstants.QN_TYPE, entType);
            writer.writeAttribute(LCAtomConstants.QN_DESCRIPTION, entId);
            writer.endElement();
		}
		
		// close the results element
		writer.endElement();
		writer.endDocument();
		
        if (traceEnabled) logger.trace(CLASS_NAME+".formatResponse(..) exiting");
	}

	protected static StreamWriter getStreamWriter(Writer writer) {

		return new StaxStreamWriter(Abdera.getInstance()) //
				.setWriter(writer) //
                .setPrefix("", "http://www.w3.org/2005/Atom")
                .setPrefix("td", "urn:ibm.com/td")
                .setPrefix("snx", "http://www.ibm.com/xmlns/prod/sn")
				.setAutoflush(false) //
				.setAutoclose(true);
	}
	
	
	protected void writeResponseHeaders(HttpServletResponse response, ResponseFormat format) {
		if (ResponseFormat.XML.equals(format)) {
			response.setContentType("application/xml");
			response.setCharacterEncoding("UTF-8");
		} else {
			// json
			response.setContentType("application/json; charset=UTF-8");
		}
	}

	/**
	 * return a JSON or XML error response indicating an invalid query.
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private final void invalidQuery(HttpServletRequest request,
			HttpServletResponse response, ResponseFormat format, boolean notWrap) throws IOException {

		ResourceBundleHelper resourceHelper = ServletResourceHelper
				.getResourceHelper(request.getLocale());

		response.setStatus(400);

		if (ResponseFormat.XML.equals(format)) {
			response.setContentType("application/xml");
			response.setCharacterEncoding("UTF-8");
            response.setHeader("Cache-Control", "no-cache,must-revalidate,private,max-age=0");

            StreamWriter sw = getStreamWriter(response.getWriter());
            
            sw.startDocument("UTF-8", null);
            
            sw.startElement(LCAtomConstants.QN_TD_ERROR);
            sw.writeNamespace("td", "urn:ibm.com/td");
            sw.writeNamespace("snx", "http://www.ibm.com/xmlns/prod/sn");

            sw.startElement(LCAtomConstants.QN_TD_ERROR_CODE);
            sw.writeElementText(resourceHelper.getString("error.findmembers.invalidrequest"));
            sw.endElement();
            
            sw.startElement(LCAtomConstants.QN_TD_ERROR_MESSAGE);
            sw.writeElementText(resourceHelper.getString("message.findmembers.invalidquery"));
            sw.endElement();
            
            sw.endElement();
            
            sw.endDocument();

		} else {
			// json
			response.setContentType("application/json; charset=utf-8");
			PrintWriter out = response.getWriter();

            // wrap the output in a javascript comment unless notWrap is set
			if (!notWrap) {
				out.write("/*");
			}

			// begin writing out the javascript object notatation literal
			out.write("{ \"identifier\":\"description\", \"label\":\"name\", \"items\":[");
			out.write("{");
			out.write("     \"name\":\""
					+ StringEscapeUtils.escapeJava(resourceHelper.getString("message.findmembers.invalidquery"))
					+ "\",");
			out.write("     \"userid\":\"null\",");
			out.write("     \"type\":\"-1\"");
			out.write("}");
			out.write("   ]}");

            if (!notWrap) {
            	out.write("*/");
            }
		}
        
	}
	
			
	/**
	 * get string parm value for given request or return defaultValue.
	 * 
	 * @param request
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	private final String getParamValue(HttpServletRequest request,
			String name,
			String defaultValue) {
		
		String value = request.getParameter(name);
		if (null == value || value.length() <= 0 || value.equals("null"))
			value = defaultValue;
		return value;
	}
	
	/**
	 * get long parm value for given request or return defaultValue.  Test for NumberFormatException.
	 * 
	 * @param request
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	private final long getParamLongValue(HttpServletRequest request,
			String name,
			long defaultValue) {
		
		long value = defaultValue;
		String parmVal = request.getParameter(name);
		if (null != parmVal && parmVal.length() != 0) {
			try {
				value = Long.parseLong(parmVal);
			} catch ( NumberFormatException nfex ) {
				value = defaultValue;				
			}
		}
		return value;
	}
	
	/**
	 * get int parm value for given request or return defaultValue.  Test for NumberFormatException.
	 * 
	 * @param request
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	private final int getParamIntValue(HttpServletRequest request,
			String name,
			int defaultValue) {
		
		int value = defaultValue;
		String parmVal = request.getParameter(name);
		if (null != parmVal && parmVal.length() != 0) {
			try {
				value = Integer.parseInt(parmVal);
			} catch ( NumberFormatException nfex ) {
				value = defaultValue;				
			}
		}
		return value;
	}
	
	/**
	 * get boolean parm value for given request or return defaultValue.
	 * 
	 * @param request
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	private final boolean getParamBooleanValue(HttpServletRequest request,
			String name,
			boolean defaultValue) {
		
		boolean value = defaultValue;
		String parmVal = request.getParameter(name);
		if (null != parmVal && parmVal.length() != 0) {
			value = Boolean.parseBoolean(parmVal);
		}
		return value;
	}
	
}
