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
		
		String fileName = filename.substring(0, filename.indexOf("."));
		 String fileExtension = filename.substring(filename.indexOf("."), filename.length()-1);
		
		try {
			fileName = URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		
			e1.printStackTrace();
		}
		
		
	    File file = null;
		try {
			file = File.createTempFile(fileName, fileExtension , new File(savePath));
			 InputStream is = new NetworkUrlClient().getInputStream(url);
			 downloadFile(fileName, is, file);
			 file.deleteOnExit();
			 final String filepath = file.getPath();
			 StatusUpdatesActivator.printthis("filepath :"+filepath);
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
    
	private IStatus downloadFile(String filename, InputStream inputStream, File theNewFile){
		
		try
		{
			FileOutputStream fos = new FileOutputStream(theNewFile);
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
			return org.eclipse.core.runtime.Status.OK_STATUS;
		}
	}

	
}
