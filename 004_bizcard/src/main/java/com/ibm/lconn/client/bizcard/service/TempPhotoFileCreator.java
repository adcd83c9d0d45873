/*
 * Downloads the image named by the photoUri value of an IBCData into a file under a given
 * directory, then points that value at the local file. Callers run createTempFileFromPhotoURI
 * first and pass its result to getModifiedDataPointingToTempFile, where a null file clears
 * photoUri. Both steps act on the same data object.
 */
package com.ibm.lconn.client.bizcard.service;

import com.ibm.rcp.bizcard.data.IBCData;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class TempPhotoFileCreator {

	private IBCData data;
	private File tempFileDirectory;

	public TempPhotoFileCreator(IBCData data, File tempFileDirectory) {
		this.data = data;
		this.tempFileDirectory = tempFileDirectory;
	}

	/**
	 * Any IOException or RuntimeException, such as a bad or missing URL, yields null instead of
	 * propagating.
	 */
	public File createTempFileFromPhotoURI() {
		try {
			return tryCreateTempFileFromPhotoURI();
		} catch (RuntimeException exception) {
			return null;
		} catch (IOException exception) {
			return null;
		}
	}

	private File tryCreateTempFileFromPhotoURI() throws IOException {
		File file = createTempFile();
		writeContentToTempFile(file);
		
		return file;
	}
	
	private File createTempFile() throws IOException {
		// Names the file by the URL's hash code, so the same URL reuses and overwrites the same
		// file.
		File file = new File(tempFileDirectory, Integer.toString(getPhotoURL().hashCode()));
		if (file.exists()) {
			file.delete();
		}
        file.createNewFile();
        // The file is removed when the JVM exits normally.
        file.deleteOnExit();
        
        return file;
	}
	
	private void writeContentToTempFile(File file) throws IOException {
		OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
		InputStream input;
		try {
			HttpURLConnection connection = (HttpURLConnection)getPhotoURL().openConnection();
			connection.setRequestProperty("User-Agent", NetworkUrlClient.getUserAgent());
			input = new BufferedInputStream(connection.getInputStream());
		} catch (IOException e) {
			// Closes the already-open file stream when the connection fails, so it is not left
			// open.
			output.close();
			throw e;
		}
		
		byte[] buffer = new byte[1024];
        int noOfBytesRead;
        try {
	        while((noOfBytesRead = input.read(buffer)) != -1){
	            output.write(buffer, 0, noOfBytesRead);
	        }
        } catch (IOException e) {
        	// A read error part-way through is printed and rethrown, so a partial image is not
        	// treated as complete.
        	e.printStackTrace();
        	throw e;
        }
        finally {
	        output.close();
			input.close();
        }
	}

	private URL getPhotoURL() throws MalformedURLException {
		return new URL((String)data.get("photoUri"));
	}

	public IBCData getModifiedDataPointingToTempFile(File file) {
		// A null or missing file clears photoUri; otherwise photoUri becomes a file URI for the
		// local copy.
		if (file == null || !file.exists()) {
			data.set("photoUri", null);
		}
		else {
			URI uri = file.toURI();
			data.set("photoUri", uri.toString());
		}
		
		return data;
	}

}
