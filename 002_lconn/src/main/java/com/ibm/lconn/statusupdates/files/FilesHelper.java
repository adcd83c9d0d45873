/*
 * Uploads a local file to a personal or community Files library and returns the server's
 * description of the stored file. getFilesId drives the flow: it resolves the library id, asks
 * checkifFileAlreadyExists2 whether the name is taken and renames on multiple matches via
 * createDupName. On a single match it shows FilesReplaceDialog on the SWT UI thread, then posts
 * through postFile and parses the Atom reply with parseandfetchId. The instance fields _dialog,
 * uploadedFile and returnedInfo carry state between these calls, and the static fields are shared
 * by every instance until resetAllFlags clears them.
 */
package com.ibm.lconn.statusupdates.files;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.exception.AuthorizationException;
import com.ibm.lconn.client.base.exception.GenericException;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.model.Files;
import com.ibm.lconn.statusupdates.opensocial.parser.FilesLibraryParser;
import com.ibm.lconn.statusupdates.ui.files.FilesReplaceDialog;
import com.ibm.socnet.client.base.atom.FeedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Files Helper
 */
public class FilesHelper {
	
	/**
	 * Result of a name lookup in a library: no match, exactly one match (details stored in
	 * uploadedFile), or a server-reported multiple match.
	 */
	private enum ExistingFileEnum{
		NoExistingFile,
		OneExistingFile,
		MultipleExistingFiles
	}
	
	/** To hold the id returned for the posted file
	 */
	public  static String PostedFileId =  "";
	
	
	
	/**
	 * Server URL of the last file posted without a dialog; it stays set until resetAllFlags clears
	 * it.
	 */
	public static String filesUrl = "";
	/**
	 * Static flag, only set to false in the code here, by resetAllFlags.
	 */
	public static boolean launchDialogAgain = false;
	
	/**
	 * Constructor for Posting files to IBM Files 
	 */ 
	public FilesHelper() {

	}
	
	/**
	 * Dialog currently shown for a name clash; postFile reads the change summary and the new file
	 * name from it, so it must be set before any replace post.
	 */
	FilesReplaceDialog _dialog = null;
	
	/**
	 * Details of the existing file found by the last checkifFileAlreadyExists2 call; the replace
	 * dialog and the keep-existing option read it.
	 */
	Files uploadedFile = null;
	
	/**
	 * Result object filled by getFilesId and its UI-thread callback; a recursive getFilesId call
	 * replaces it, so the outer call returns the inner call's result.
	 */
	Files returnedInfo = new Files();
	
	/**
	 * @param fileServer Base server url
	 * @return Returns the default library ID for the current user
	 */
	public String getLibraryId(final String fileServer) {
	    // Looks up the current user's own library entry; the result is null when parsing the reply
	    // fails.
	    String fileHandlerUrl = fileServer+"/basic/api/myuserlibrary/entry";
	    InputStream input = ProfileStatusNew.getFeedForFiles(fileHandlerUrl);
	    Files returnedFile=parseandfetchId(input);
	    return returnedFile == null ? null : returnedFile.getLibraryId();
	}
	
	/**
	 * @param fileserver Base server url
	 * @param libraryId ID of the library to be used 
	 * @param filepath entire path of the file including ID
	 * @param fileName Name of the file
	 * @return Input Stream for the ATOM entry for the created file
	 * @throws GenericException 
	 * @throws AuthorizationException 
	 */
	public InputStream postFile(String fileserver,String libraryId, String filepath, String fileName, boolean communities, String communityId, boolean Replace, int option) throws AuthorizationException, GenericException {
		// Picks the post URL from three inputs: replace or plain, the dialog option, and personal
		// library (libraryId) or community library (communityId).
		String url = "";
	    try {
	    	// A new version keeps the name and sets replace and createVersion; a new file posts to
	    	// the plain URL but takes its name from the dialog.
	    	if(Replace){
	    		if(option == FilesReplaceDialog.OPTION_NEW_VERSION){
	    			if(!communities){
			    		url = fileserver + "/basic/api/library/"+libraryId+"/feed?visibility=public&replace=true&createVersion=true";
			    	}else{
			    		url = fileserver+"/basic/api/communitylibrary/"+communityId+"/feed?visibility=public&replace=true&createVersion=true";
			    	}
	    			// The change summary is URL-encoded and appended only when the dialog holds a
	    			// non-empty one.
	    			if(_dialog.getChangedSummary()!=null && !_dialog.getChangedSummary().isEmpty()){
						String encodedSummary = URLEncoder.encode(_dialog.getChangedSummary(),"UTF-8");
						url =url + "&changeSummary=" + encodedSummary;
	    			}
	    		}else if(option == FilesReplaceDialog.OPTION_NEW_FILE){
	    			if(!communities){
			    		url = fileserver + "/basic/api/library/"+libraryId+"/feed?visibility=public";
			    	}else{
			    		url = fileserver+"/basic/api/communitylibrary/"+communityId+"/feed?visibility=public";
			    	}
	    			// Overrides the caller's name, so the dialog's new name is what the server
	    			// sees.
	    			fileName =_dialog.getNewFileName(); 
	    		}
	    	}else{
	    		if(!communities){
	    			url = fileserver + "/basic/api/library/"+libraryId+"/feed?visibility=public";
		    	}else{
		    		url = fileserver+"/basic/api/communitylibrary/"+communityId+"/feed?visibility=public";
		    	}
	    	}
	    	// AccountsHelper.adjustApiEndpoint rewrites the assembled URL before the file body is
	    	// sent under fileName.
	    	return ProfileStatusNew.postFileByName(AccountsHelper.adjustApiEndpoint(url), filepath, fileName);
	      } catch (FileNotFoundException e) {
			// A missing local file reaches callers as a GenericException, the same as other upload
			// failures.
			throw new GenericException();
		}  catch (UnsupportedEncodingException e1) {
			// Only URLEncoder can raise this here; the method then returns null instead of
			// throwing, and callers treat a null stream as nothing posted.
			e1.printStackTrace();
			return null;
		} catch(AuthorizationException ae){
			throw ae;
		} catch (GenericException ge){
			throw ge;
		}
	}

	
	/**
	 * Produces the next candidate name for a clash by bumping or adding a "(n)" counter. Null or
	 * empty input is returned unchanged.
	 */
	private String createDupName(String fname) {
		if (fname == null || fname.isEmpty()) {
			return fname;
		}

		// The with-extension pattern is tested first, so "a (2).txt" bumps the counter before the
		// extension. The leading greedy ".*" makes the last "(n)" followed by a dot the one that
		// changes.
		final String regexNoExt = ".*(\\((\\d+)\\))$"; // filename (1)
		final String regexWithExt = ".*(\\((\\d+)\\))\\..*"; // filename (2).txt
		
		Pattern patNoExt = Pattern.compile(regexNoExt);
		Pattern patExt = Pattern.compile(regexWithExt);
		
		Matcher matchNoExt = patNoExt.matcher(fname);
		Matcher matchExt = patExt.matcher(fname);

		// Example: "report (2).txt" gives group 2 = "2", counter 3, and the span of group 1 is
		// replaced, giving "report (3).txt".
		if (matchExt.matches()) {
			// case filename (2).txt

			String duplicateInstanceNumberStr = matchExt.group(2);
			try {
				Integer duplicateInstanceNumber = Integer.parseInt(duplicateInstanceNumberStr); 
				duplicateInstanceNumber = Integer.valueOf(duplicateInstanceNumber) +1;
			    String replacement = "("+duplicateInstanceNumber.toString()+")";
			    
				// Splicing by match offsets changes only the matched "(n)", not other identical
				// text earlier in the name.
				fname = fname.substring(0, matchExt.start(1)) + replacement + fname.substring(matchExt.end(1));
			    
			} catch (NumberFormatException e) {
				// A counter too large for an int, such as "(99999999999)", lands here and the name
				// is returned unchanged. getFilesId's retry limit then ends the loop.
				e.printStackTrace();
			}
			return fname;
			
			
		} else if (matchNoExt.matches()) {
			// case filename (1)
			
			String duplicateInstanceNumberStr = matchNoExt.group(2);
			try {
				Integer duplicateInstanceNumber = Integer.parseInt(duplicateInstanceNumberStr); 
				duplicateInstanceNumber = Integer.valueOf(duplicateInstanceNumber) +1;
			    String replacement = "("+duplicateInstanceNumber.toString()+")";
			    
				// Example: "report (1)" becomes "report (2)". String.replace substitutes every
				// occurrence of the matched "(1)" text, not only the last one.
				fname = fname.replace(matchNoExt.group(1), replacement);
			    
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return fname;
			
		} else {
			
			// when file name is simple like abc.txt or filename

			int lastDot = fname.lastIndexOf(".");
			String fileNameBase = "";
			String fileNameExt = "";
			// Example: "report.txt" becomes "report (1).txt" and "report" becomes "report (1)".
			// ".hidden" splits at index 0 and becomes " (1).hidden".
			if (lastDot == -1) {
				fileNameBase = fname;
			} else {
				fileNameBase = fname.substring(0, lastDot);
				fileNameExt = fname.substring(lastDot, fname.length());
			}
			return fileNameBase + " (1)" + fileNameExt;
		}

	}
	
	
	
	/**
	 * @param fileserver Base server url
	 * @param filepath entire path of the file including ID
	 * @param fileName Name of the file
	 * @return information about the uploaded file
	
	 */
	public Files getFilesId(final String fileserver, final String filepath, String fileName, 
			final boolean communities, final String communityId){
		
		// fnameF is the working name; it may be renamed several times before upload and is what
		// the returned info reports.
		String fnameF = fileName;
		
		// A fresh result object per call keeps errors and fields from an earlier upload out of
		// this one.
		returnedInfo=new Files();
		Logger logger = StatusUpdatesActivator.getLogger();
	    	if(logger.isLoggable(Level.INFO)){
	    		logger.log(Level.INFO,"Entering FilesHelper.java : getFilesId ");
	    	}
	    	/* initial upload, keep looping till we resolve duplicate name issue, or user selects to replace */
	       	final String templibid;
	       	int retryCount  = 0;
	       	// Community uploads address the community library by communityId, so no personal
	       	// library id is fetched and templibid is only a non-null placeholder.
	       	if (!communities) {
	       		templibid  = getLibraryId(fileserver);
	       	}else{
	       		templibid = "";
	       	}
	       	// getLibraryId gives null when its reply cannot be parsed; the upload stops with a
	       	// generic error.
	       	if (templibid == null) {
	       		returnedInfo.setError("FILES_GENERIC_ERROR");
	       		return returnedInfo;
	       	}
	       	
	       	// This call also fills uploadedFile when exactly one file matches, which the dialog
	       	// below needs.
	       	ExistingFileEnum efe =  checkifFileAlreadyExists2(fileserver, fnameF, communities?communityId:templibid, communities);
	       		       	
	       	// Renames and rechecks while the server reports multiple matches, at most 1000 times.
	       	// If matches remain after that, efe is still MultipleExistingFiles and the code falls
	       	// through to a plain post under the last generated name.
	       	while(efe == ExistingFileEnum.MultipleExistingFiles && retryCount++ < 1000) {
	       		fnameF = createDupName(fnameF);
	       		efe =  checkifFileAlreadyExists2(fileserver, fnameF, communities?communityId:templibid, communities);
	       	}
	       	

	       	int mode = 0;
	       	
	       	// A single match needs the user's choice: replace with a new version, upload under a
	       	// new name, or keep the existing file.
	       	if (efe == ExistingFileEnum.OneExistingFile) {
	       		final String  fnameF1 = fnameF;
	       		// syncExec blocks until the dialog closes, so returnedInfo is complete before this
	       		// method returns; the temporary Shell is always disposed in the finally block.
	       		Display.getDefault().syncExec(new Runnable() {
	       			@Override
	       			public void run() {
		       				final Shell parentShell = new Shell(Display.getDefault());
		       				try {
		       				FilesReplaceDialog dialog = new FilesReplaceDialog(parentShell,
		       						uploadedFile);
		       				// Must come before any postFile call with replace set, because
		       				// postFile reads the dialog through _dialog.
		       				setDialogReference(dialog);
	       
		       			dialog.setFileExtensionHint(fnameF1);
		       			// Any return code other than 0 leaves returnedInfo empty with no error
		       			// set.
		       			if(dialog.open()==0){
		       				InputStream fileUpload=null;
		       				if(dialog.getOption() == FilesReplaceDialog.OPTION_NEW_VERSION){
		       					try {
		       						fileUpload=postFile(fileserver, templibid, filepath, fnameF1, communities, communityId, true, 1);

		       					} catch(AuthorizationException ae) {
		       						returnedInfo.setError("FILES_AUTHORIZATION_ERROR");
		       					} catch(GenericException ge) {
		       						returnedInfo.setError("FILES_GENERIC_ERROR");
		       					} 
		       					if(fileUpload!=null){
		       						Files fileResponse=parseandfetchId(fileUpload);
		       						if(fileResponse==null){
		       							returnedInfo.setError("FILES_GENERIC_ERROR");
		       						}else{
		       						// Set here to library id plus URL, but cleared again right
		       						// after the dialog closes.
		       						PostedFileId=( fileResponse.getLibraryId() + fileResponse.getUrl());
		       						returnedInfo.setLibraryId(fileResponse.getLibraryId());
		       						returnedInfo.setUrl(fileResponse.getUrl());
		       						returnedInfo.setName(fnameF1);
		       						returnedInfo.setImageUrl(fileResponse.getImageUrl());
		       						}
		       					}
		       				}else if(dialog.getOption() == FilesReplaceDialog.OPTION_NEW_FILE){	       						
		       					String newFileName = dialog.getNewFileName(); 
		       					// The new name is checked again. If it is also taken, getFilesId
		       					// restarts with that name and its result becomes this call's
		       					// result through the shared returnedInfo.
		       					if(ExistingFileEnum.NoExistingFile ==checkifFileAlreadyExists2(fileserver, newFileName , communities?communityId:templibid, communities)){
		       						try {	
		       							fileUpload=postFile(fileserver,templibid,filepath,newFileName, communities, communityId, true, 2);
		       						} catch(AuthorizationException ae) {
		       							returnedInfo.setError("FILES_AUTHORIZATION_ERROR");
		       						} catch(GenericException ge) {
		       							returnedInfo.setError("FILES_GENERIC_ERROR");
		       						} 
		       						if(fileUpload!=null){
		       							Files fileResponse=parseandfetchId(fileUpload);
		       							if(fileResponse==null){
		       								returnedInfo.setError("FILES_GENERIC_ERROR");
		       							}else{
		       							PostedFileId=( fileResponse.getLibraryId() + fileResponse.getUrl());
	     								returnedInfo.setLibraryId(fileResponse.getLibraryId());
			       						returnedInfo.setUrl(fileResponse.getUrl());
			       						returnedInfo.setName(newFileName);
			       						returnedInfo.setImageUrl(fileResponse.getImageUrl());
		       							}
		       						}
		       					}else{
		       						getFilesId(fileserver,filepath,newFileName, communities, communityId);
		       					}
		       				}else if(dialog.getOption() == FilesReplaceDialog.OPTION_NO_CHANGE){
		       					// No upload happens; the result describes the existing file found
		       					// by the lookup.
		       					PostedFileId=( uploadedFile.getLibraryId() + uploadedFile.getUrl());
	     						returnedInfo.setLibraryId(uploadedFile.getLibraryId());
			       				returnedInfo.setUrl(uploadedFile.getUrl());
			       				returnedInfo.setName(fnameF1);
			       				returnedInfo.setImageUrl(uploadedFile.getImageUrl());
		       				}
		       			}
		       			} finally {
		       				parentShell.dispose();
		       			}
	       			}
	       		});
	       		
	       		// Clears the static ids and the dialog and lookup state so the next upload starts
	       		// clean; returnedInfo is not cleared.
	       		PostedFileId = "";
	       		resetAllFlags();
	       		return returnedInfo;
	       				       
	       	}else if(mode !=0){
	       		resetAllFlags();
	       		return null;
	       	}else if(mode == 0){
	       		InputStream fileUpload= null;
	       	
	       	// No single match (none, or multiple after the retry limit), so the file is posted
	       	// once with replace off.
	       	try {
	       		fileUpload=postFile(fileserver, templibid, filepath, fnameF, communities, communityId, false, 0);
	       	} catch(AuthorizationException ae) {
	       		returnedInfo.setError("FILES_AUTHORIZATION_ERROR");
	       	} catch(GenericException ge) {
	       		returnedInfo.setError("FILES_GENERIC_ERROR");
	       	} 
	       	if(fileUpload!=null){
	       		Files fileResponse=parseandfetchId(fileUpload);
	       		if(fileResponse==null){
	       			returnedInfo.setError("FILES_GENERIC_ERROR");
	       			return returnedInfo;
	       		}
	       		// On this path PostedFileId holds only the library id and filesUrl holds the URL.
	       		// Neither is reset here, so they remain readable after the call.
	       		PostedFileId = (fileResponse.getLibraryId());
	       		filesUrl = fileResponse.getUrl();
	       		System.err.println("id of the uploaded file was "+ PostedFileId);	
	       		if(logger.isLoggable(Level.INFO)){
	       			logger.log(Level.INFO,"id of the uploaded file was "+ PostedFileId);
	       		}
				returnedInfo.setLibraryId(fileResponse.getLibraryId());
				returnedInfo.setUrl(fileResponse.getUrl());
				returnedInfo.setName(fnameF);
				returnedInfo.setImageUrl(fileResponse.getImageUrl());
	       	}
	       	return returnedInfo;
	       	}
	       	
		return returnedInfo;
	}

	/**
	 * @param InputSourceIn Input Stream from which the file ID is to be fetched from out of the created file
	 * @return the information of the created file, or null if parsing fails
	 */
	public Files parseandfetchId(InputStream InputSourceIn) {
	    // Shared parse routine: FilesLibraryParser collects the file fields from the Atom XML as
	    // SAX events arrive.
	    FilesLibraryParser fLp = new FilesLibraryParser();
		
		try {
			SAXParserFactory fa = SAXParserFactory.newInstance();
			fa.setValidating(false);
			fa.setNamespaceAware(true);
			// External general and parameter entities are turned off, so the parser does not fetch
			// outside resources named in the reply.
			fa.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fa.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sax = fa.newSAXParser();
			sax.parse(InputSourceIn, fLp);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// Any parse or setup exception returns null above; otherwise the parsed file is returned.
		return fLp.getParsedFile();
	}

	/**
	 * @param filepath entire path of the file including ID
	 * @return Name of the file
	 */
	public static String getFileName(String filepath) {
		// Only the last path segment is kept; no file system access is needed for this.
		File file = new File(filepath);
    	return file.getName();
	}

	/**
	 * Asks the server for a document by label in the personal or community library and maps the
	 * answer to ExistingFileEnum.
	 */
	public ExistingFileEnum checkifFileAlreadyExists2(String serverUrl, String fileName, String libraryId, boolean communities) {
		try{
			fileName = URLEncoder.encode(fileName,"UTF-8");
			// URLEncoder uses form encoding, which turns spaces into "+"; the URL path needs
			// "%20". Example: "my file.txt" becomes "my%20file.txt".
			fileName= fileName.replace("+", "%20");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		String url = "";
		
		String result = "";
		

		if(!communities){
			// identifier=label makes the server treat the path segment as the file name.
			url= serverUrl + "/basic/api/library/"+ libraryId + "/document/"+fileName + "/entry?identifier=label";
		}else{
			url = serverUrl+"/basic/api/communitylibrary/"+libraryId+"/document/" + fileName + "/entry?identifier=label";
		}
		
		String encodedUrl = AccountsHelper.adjustApiEndpoint(url);
		
		try {
			// A null stream means the server returned no entry, which falls through to
			// NoExistingFile.
			InputStream input = ProfileStatusNew.getStreamForAlreadyExistingFile(encodedUrl);
			if(input!=null){
				FilesLibraryParser fLp = new FilesLibraryParser();
							
				try {
					SAXParserFactory fa = SAXParserFactory.newInstance();
					fa.setValidating(false);
					fa.setNamespaceAware(true);
					fa.setFeature("http://xml.org/sax/features/external-general-entities", false);
					fa.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser sax = fa.newSAXParser();
					sax.parse(input, fLp);
					// A parse failure leaves uploadedFile as the parser's result, or unchanged if
					// the parser was never reached, but the method still reports one match.
					uploadedFile=fLp.getParsedFile();
				} 
				catch (Exception e1) {
					
					e1.printStackTrace();
				}
				
				// Any non-null stream counts as one existing file, whatever the parse result.
				return ExistingFileEnum.OneExistingFile;
			} 
		}catch(FeedException fe){
			
			// A FeedException is a multiple match only when its message is "MultipleFilesMatched",
			// case ignored; other feed errors are printed and reported as no match.
			if ("MultipleFilesMatched".equalsIgnoreCase(fe.getMessage())){
				
				return ExistingFileEnum.MultipleExistingFiles;
			} else {
				fe.printStackTrace();
			}	
		}
	
		return ExistingFileEnum.NoExistingFile;
	}
	
	
	
	/**
	 * Gives postFile access to the dialog's change summary and new file name.
	 */
	public void setDialogReference(FilesReplaceDialog dialog){
		_dialog = dialog;
	}
	
	/**
	 * Clears both the static fields and the per-upload instance state, so it must run only after
	 * the dialog and the posts of an upload are finished.
	 */
	public void resetAllFlags(){
		launchDialogAgain = false;
		PostedFileId ="";
		filesUrl = "";
		_dialog = null;
		uploadedFile = null;
	}
}
