/*
 * Posts bookmarks to the Dogear service over Atom. Each add reads the service document to find
 * where entries are posted, posts a generated entry there, and schedules a UI job that shows a
 * success or error dialog. The tagged overload then reads the feed back, pulls an entry URL out
 * with a SAX handler, and posts a notification to a URL derived from the service document URL.
 * Exceptions are logged rather than passed to the caller.
 */
package com.ibm.lconn.client.service.internal;

import com.ibm.lconn.client.service.Activator;
import com.ibm.lconn.client.service.helper.AtomGenerator;
import com.ibm.lconn.client.service.helper.AtomParser;
import com.ibm.lconn.client.service.helper.Connector;
import com.ibm.lconn.client.service.helper.DogearDocumentHandler;
import com.ibm.lconn.client.service.helper.ServiceFeedUtil;
import com.ibm.lconn.client.service.helper.UrlBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.xml.sax.SAXException;

public class DogearService extends ServiceBase {

	@Override
	public String getBaseUrl()
	{
		return ServiceFeedUtil.getDogearServiceUrl();
	}

	/**
	 * Returns the Dogear Personalized URL for the user with the provided user id
	 */
	@Override
	public String getPersonalizedWebUrl(String userId) {
		return UrlBuilder.DOGEAR_PERSONALIZED_URL.getUrl(0, userId);
	}


	/**
	 * Adds a bookmark with an empty tag string and sends no notification.
	 */
	public void addBookmark(String title, String url,String pguuid, String description, Boolean isPrivate){
		try {
			// Page 0 and an empty value give the service document URL; the parsed document
			// supplies the URL that new entries are posted to.
			String url2 = UrlBuilder.DOGEAR_SERVICEDOC.getUrl(0, "");
			Connector  connector = new Connector(url2,"|");
			InputStream retVal = connector.get(url2);
			String postUrl = AtomParser.parseDogearServiceDoc(retVal);
			AtomGenerator atomGen = new AtomGenerator();
			// A null or empty title, URL or description becomes "" through escapeXMLChars before
			// the entry is generated.
			String atomdoc = atomGen.generateDogearAtom(escapeXMLChars(title), "", escapeXMLChars(url), escapeXMLChars(description), isPrivate);

			connector = new Connector(postUrl,"|");
			// A false result picks the error dialog; an exception skips both dialogs and is only
			// logged.
			boolean status = connector.postRequest(atomdoc);
			if(status){
				// The dialog runs in a UIJob so that Display.getCurrent() has a display to return,
				// which SWT gives only on the UI thread.
				UIJob job = new UIJob("DisplayDogearStatus") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
								Activator.getResourceString("str.lconn.service.dogear.title"), Activator.getResourceString("str.lconn.client.service.add.bookmark.sucess"));
						return Status.OK_STATUS;
					}
				};
				job.schedule();			
			}
			else{
				UIJob job = new UIJob("DisplayDogearStatus") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						MessageDialog.openError(Display.getCurrent().getActiveShell(),
								Activator.getResourceString("str.lconn.service.dogear.title"), Activator.getResourceString("str.lconn.client.service.add.bookmark.err.message"));
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		}
		catch (Exception e) {
			Activator.getLogger().log(Level.SEVERE,"error.generic", e);
        }
	}

	/**
	 * Same flow as the untagged overload, joining the tags with commas, then sends a notification.
	 */
	public void addBookmark(String title, String url,String pguuid, String description, String [] tags,Boolean isPrivate){
		try {
			String url2 = UrlBuilder.DOGEAR_SERVICEDOC.getUrl(0, "");
			Connector  connector = new Connector(url2,"|");
			InputStream retVal = connector.get(url2);
			String postUrl = AtomParser.parseDogearServiceDoc(retVal);
			AtomGenerator atomGen = new AtomGenerator();
			// For example, {"java","xml"} gives "java,xml" and an empty array gives ""; a null
			// array throws, so nothing is posted and the error is logged.
			String atomdoc = atomGen.generateDogearAtom(escapeXMLChars(title), String.join(",", tags), escapeXMLChars(url), escapeXMLChars(description), isPrivate);
			connector = new Connector(postUrl,"|");
			boolean status = connector.postRequest(atomdoc);
			if(status){
				UIJob job = new UIJob("DisplayDogearStatus") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
								Activator.getResourceString("str.lconn.service.dogear.title"), Activator.getResourceString("str.lconn.client.service.add.bookmark.sucess"));
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}			
			else{
				UIJob job = new UIJob("DisplayDogearStatus") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						MessageDialog.openError(Display.getCurrent().getActiveShell(),
								Activator.getResourceString("str.lconn.service.dogear.title"), Activator.getResourceString("str.lconn.client.service.add.bookmark.err.message"));
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
			new Connector(postUrl,"|");
			// Runs after the dialog job is scheduled, whatever the post status was, and reads the
			// feed at the post URL.
			InputStream responseStream = connector.get(postUrl);
			// The entry URL the handler found is embedded in the notification entry.
			String url3 = parseDogearResponse(responseStream);


			// the notification goes to the person pguuid names (user id or e-mail)
			String notifyData = atomGen.generateDogearAtom(title, String.join(",", tags), url, description, new String[] {pguuid}, url3,isPrivate);
			// the notify URL is derived from the service document URL
			String notifyUrl = url2.substring(0, url2.indexOf("/app")) + "/notify";
			connector = new Connector(notifyUrl,"|");

			// The notify result is ignored, and no dialog reports it.
			connector.postRequest(notifyData);
		}
		catch (Exception e) {
			Activator.getLogger().log(Level.SEVERE,"error.generic", e);
        }
	}

	private String escapeXMLChars(String input){
		// Both null and "" return "".
		if(input == null || input.equals("")|| input.length() == 0){
			return "";
		}
		// AtomGenerator escapes the text itself; escaping here too gave "&amp;amp;"
		return input;
	}

	/**
	 * Parses the stream without validation and with namespaces on, then returns the URL the
	 * handler collected; on a parse or I/O failure it returns whatever the handler holds so far.
	 */
	private String parseDogearResponse(InputStream inputStream){
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		DogearDocumentHandler docHandler = new DogearDocumentHandler();
		SAXParser parser ;
		try {
			// Turning off external general and parameter entities stops the parser from fetching
			// outside resources named in the response.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = factory.newSAXParser();
			parser.parse(inputStream, docHandler);
		} catch (ParserConfigurationException e) {
			Activator.getLogger().log(Level.SEVERE,"error.generic", e);
        } catch (SAXException e) {
        	Activator.getLogger().log(Level.SEVERE,"error.generic", e);
        } catch (IOException e) {
        	Activator.getLogger().log(Level.SEVERE,"error.generic", e);
        } finally {
        	if (inputStream != null) {
        		try {
        			inputStream.close();
        		} catch (IOException e) {
        			Activator.getLogger().log(Level.SEVERE,"error.generic", e);
        		}
        	}
        }
		return docHandler.getUrl();
	}
}
