/*
 * Downloads a file from a URL into the plugin's temp directory and opens it with the desktop
 * program associated with its extension. OpenFile derives a temp-file prefix and suffix from the
 * given name and passes the network stream to downloadFile. Only when that copy reports OK does it
 * schedule a UI job that launches the file. Failures are printed to the error stream rather than
 * thrown to the caller.
 */
package com.ibm.lconn.statusupdates.opensocial.helper;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings("nls")
public class FileHelper {
    
    public void OpenFile(String filename, String url)
    {

    	// temp directory the downloaded file is written to
		 String savePath = StatusUpdatesActivator.getDefault().getTempDirectory();
		
		// Splits at the first dot, so "report.v2.pdf" gives base "report" and extension ".v2.pdf";
		// with no dot the whole name is the base and the extension is empty.
		int dot = filename.indexOf(".") < 0 ? filename.length() : filename.indexOf(".");
		String fileName = filename.substring(0, dot);
		 String fileExtension = filename.substring(dot);
		
		try {
			fileName = URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		
			e1.printStackTrace();
		}
		
		
	    File file = null;
		try {
			// File.createTempFile needs a prefix of at least three characters, so "ab" becomes
			// "ab___"; a random part is inserted before the extension.
			file = File.createTempFile(fileName.length() < 3 ? fileName + "___" : fileName, fileExtension , new File(savePath));
			 InputStream is = new NetworkUrlClient().getInputStream(url);
			 // A failed copy removes the partial file and nothing is launched.
			 if (!downloadFile(fileName, is, file).isOK()) { file.delete(); return; }
			 file.deleteOnExit();
			 final String filepath = file.getPath();
			 StatusUpdatesActivator.printthis("filepath :"+filepath);
			  // Program.launch must run on the SWT UI thread, so the launch is deferred to a UI
			  // job.
			  UIJob job = new UIJob("FileHandler.programLaunch") { 
				  	 @Override
				  	public IStatus runInUIThread(IProgressMonitor monitor) {
				 					  	
				  		Program.launch(filepath);
				  
					 return Status.OK_STATUS;      
				    
				 }
		
		
			};
			
				job.schedule();
			
		}
		catch (IOException e) {
			
			e.printStackTrace();

		} catch (FeedException e) {
			
			e.printStackTrace();

		}
		
		

    }
    
	/**
	 * Copies the stream into the file in 64 KiB chunks and closes both streams in finally, so the
	 * caller's stream is always consumed; any exception is turned into an ERROR status instead of
	 * being thrown.
	 */
	private IStatus downloadFile(String filename, InputStream inputStream, File theNewFile){
		
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(theNewFile);
			int count = -1;
			byte[] buf = new byte[65536];
			
			while((count = inputStream.read(buf))!= -1)
			{
				fos.write(buf, 0, count);
			}
			
			fos.flush();
			fos.close();
			
            
			return org.eclipse.core.runtime.Status.OK_STATUS;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return new Status(IStatus.ERROR, FileHelper.class.getName(), e.getMessage(), e);
		}
		finally
		{
			try { if (fos != null) fos.close(); } catch (IOException e) { }
			try { if (inputStream != null) inputStream.close(); } catch (IOException e) { }
		}
	}

	
}
