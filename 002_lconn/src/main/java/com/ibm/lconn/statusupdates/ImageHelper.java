package com.ibm.lconn.statusupdates;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.browser.service.WebBrowser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

public class ImageHelper {

	/**
	 * Must stay declared above TEMP_LOCATION. Static fields initialize in text order, and
	 * TEMP_LOCATION's initializer sets this flag; declared below it, this assignment would reset
	 * it to false.
	 */
	private static boolean CACHE_DELETED = false;

	// container for singleton Utilities instance
	private static Utilities _instance;

	/**
	 * Get singleton Utilities instance
	 * 
	 * @return Utilities
	 */
	public static Utilities getDefault() {
		// test singleton instance
		if (_instance == null) {
			// create the singleton instance
			_instance = new Utilities();
		}

		// return singleton instance
		return _instance;
	}

	// flag indicating if a download is in progress
	public static boolean downloadInProgress = false;

	//the location in the os's temp directory, where the images and html are injected to get them to display
	public static final String TEMP_LOCATION = ImageHelper.getTempDirectory() + "/";

	//given a url, return where to store the image
	public static String getImageTempFileName(String imageUrl) {
		String imagePath = ImageHelper.getPath(imageUrl, true);

		// remove leading / or \
		if ((imagePath != null) && (imagePath.startsWith("\\") || imagePath.startsWith("/"))) {
			imagePath = imagePath.substring(1);
		}

		String imageTempFile = ImageHelper.TEMP_LOCATION + imagePath;

		// Limit file length to 255 characters since many file system can't
		// handle path names longer than 260 characters of which 255 is the max
		// we will use
		int maxlen = 255;
		if (imageTempFile != null && imageTempFile.length() > maxlen) {
			// Distinct long URLs that share their first 255 characters map to the same file.
			imageTempFile = imageTempFile.substring(0, maxlen);
		}
		return imageTempFile;
	}

	/**
	 * Fix relative src links in img
	 * 
	 * @param html
	 * @return
	 */
	public static String fixImageLinks(String html, final WebBrowser browser, final Composite parent, final boolean isLoadingMore) {
		StringBuffer sb = new StringBuffer();
		// Groups 2-4 match an img tag with its src value in group 3. Groups 6-8 match a CSS
		// url(...) with its value in group 7.
		Pattern p = Pattern.compile("((<\\s*img\\s.*?src\\s*=\\s*['\"])(.*?)(['\"].*?>))|((url\\s*\\(['\"]?)((?!http)[^'\"].*?)(['\"]?\\)))", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
		final Composite theBrowserParent = parent;
		final WebBrowser theBrowser = browser;
		final String theHtmlContent = html;

		Set<String> set = new HashSet<String>();
		Matcher m = p.matcher(html);
		while (m.find()) {
			if (m.group(3) != null) {
				String ln = m.group(3); // get the url, ie: src=""
				String imagePath = "";
				// The original link text is kept, because fetchAndSave works out the download URL
				// and target file from it again.
				set.add(ln);
				if (ln.startsWith("http")) {
					try {	
						imagePath = ImageHelper.getPath(ln, true);
					} catch (Exception e) {
					}
				}
				if (imagePath.length() > 0) {			
					m.appendReplacement(sb, "$2file://" + Matcher.quoteReplacement(ImageHelper.TEMP_LOCATION + imagePath.substring(1,imagePath.length())) + "$4");		
				} else if (!ln.startsWith("file")) {
					m.appendReplacement(sb, "$2file://" + Matcher.quoteReplacement(ImageHelper.TEMP_LOCATION + ln) + "$4");
				}
			} else if (m.group(7) != null) {
				String ln = m.group(7);
				String replace = "$6file://" + Matcher.quoteReplacement(ImageHelper.TEMP_LOCATION + m.group(7)) + "$8";
				set.add(m.group(7));
				m.appendReplacement(sb, replace);
			}
		}
		m.appendTail(sb);
		// No link matched, so the untouched html is shown at once and no download job runs.
		if(set.isEmpty()) {
			//There are no urls that we need to handle, so we give the browser back the content we received.
			new UIJob("") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					if(!theBrowserParent.isDisposed())
						theBrowser.setText(theHtmlContent);
					return Status.OK_STATUS;
				}
			}.schedule();
			return html;
		}
		// The browser gets the rewritten HTML later, from the job, once the images are on disk.
		fetchAndSave(set, browser, parent, sb.toString(), isLoadingMore);
		return sb.toString();
	}

	@SuppressWarnings("deprecation")
	/**
	 * Fetch content and save locally. Then set the contents of the
     * text in the browser.<br><br>
     * New images are downloaded on get more.
     *
	 * @param set	
	 * @param isLoadingMore 
	 * @return void
	 */
	private static void fetchAndSave(final Set<String> set, final WebBrowser browser, final Composite parent, final String html, final boolean isLoadingMore) {
			final String content = html;
			final Composite theBrowserParent = parent;
			final WebBrowser theBrowser = browser;
			Job job = new Job("") {
				protected IStatus run(IProgressMonitor monitor) {
					String server = ImageHelper.getServerWithContextRoot();
					List<Job> jobs = new ArrayList<Job>();
					for (String ln : set) {
						String imageUrl;
						String getpath = "" ;
						
						// The target file uses the translated path, so "?" and "%" never appear in
						// file names.
						if (ln.startsWith("http")) {
							imageUrl =ln;
							try {		
								getpath = ImageHelper.getPath(imageUrl, true);	
								ln  = getpath ;
							} catch (Exception e) {
							}
						} else if (ln.startsWith("/")) {
							if (server == null)
								continue;
							String path = "";
							try {
							path = (new URL(server)).getPath();
							} catch (MalformedURLException e) {}
							imageUrl = server.substring(0, server.lastIndexOf(path));
							imageUrl += ln;
						} else if(ln.startsWith("file")) {
							// These links are already local files, so there is nothing to
							// download.
							continue;
						} else {
							imageUrl = server + "/" + ln;
						}
						ImageHelper.ImageDownloader job = new ImageHelper.ImageDownloader(imageUrl, ImageHelper.TEMP_LOCATION + ln);
						jobs.add(job);
						job.schedule();
					}
					// Waits for every download so the browser never renders before its images
					// exist.
					for (Job job : jobs) {
						try {
							job.join();
							job.setPriority(Job.INTERACTIVE);
						} catch (InterruptedException e) {
							logException(Level.SEVERE, "err.generic", e);
						}
					}
					ImageHelper.setDownloadInProgress(true);
					// if not already loaded once then set the html text in the browser 
					if(!isLoadingMore) {
						new UIJob("") {
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								if(!theBrowserParent.isDisposed())
									theBrowser.setText(content);
								return Status.OK_STATUS;
							}
						}.schedule();
					} 										
					return Status.OK_STATUS;
				}
			};
			
			job.schedule();
		}

	static class ImageDownloader extends Job {
		private final String url;
		private final String imageLocation;

		public ImageDownloader(String url, String imageLocation) {
            super("");
			this.url = url;
			this.imageLocation = imageLocation;
		}

		protected IStatus run(IProgressMonitor monitor) {
			File f = new File(imageLocation);
			// An existing file is reused and never fetched again.
			if (!f.exists()) {
				try {
					// Canonical paths resolve ".." and links, so a link whose path climbs out of
					// the temp directory is not written.
					if (!isInTempLocation(f)) {
						return Status.OK_STATUS;
					}
					URL url = new URL(this.url);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					try {
					con.connect();
					// On a 301/302 redirect, reconnect to the redirected image address
					if (con.getResponseCode()==302 || con.getResponseCode()==301) {
						String redirectLocation = con.getHeaderField("Location");   
						if (redirectLocation==null)
							return Status.OK_STATUS;
						URL url2 = new URL(redirectLocation);   //redirectLocation is the right URL
						HttpURLConnection con2 = (HttpURLConnection) url2.openConnection();
						try {
						con2.connect();
						extractImageFile(f, con2.getInputStream());  
						} finally {
							con2.disconnect();
						}
						return Status.OK_STATUS;
					} else if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
						// Nothing is written, so the file stays absent and a later run tries
						// again.
						StatusUpdatesActivator.getLogger().log(
								Level.WARNING, "URL: " + this.url + " Status: " + con.getResponseCode());
					} else {
						extractImageFile(f, con.getInputStream());
					}
					} finally {
						con.disconnect();
					}
				} catch (Exception e) {
					logException(Level.WARNING,
                            "error.objecthandler.open.object", e);
				}
			}
			return Status.OK_STATUS;
		}

		private boolean isInTempLocation(File f) throws IOException {
			// The separator is appended so that a sibling such as "temp2" does not pass the prefix
			// test.
			String base = new File(ImageHelper.TEMP_LOCATION).getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		}

		private void extractImageFile(File f, InputStream is)
				throws FileNotFoundException, IOException {
			int i = 0;
			byte[] buffer = new byte[1024 * 64]; // 64k
			
			// Creates the nested folders that mirror the URL path. TEMP_LOCATION ends in "/", so a
			// slash is always found.
			File dir = new File(imageLocation.substring(0, imageLocation.lastIndexOf('/')));
			dir.mkdirs();
			// Downloaded files are removed when the JVM exits.
			f.deleteOnExit();
			try {
				FileOutputStream file = new FileOutputStream(f);
				try {
					while ((i = is.read(buffer)) != -1) {
						file.write(buffer, 0, i);
					}
					file.flush();
				} finally {
					file.close();
				}
			} finally {
				is.close();
			}
		}
	}

    private static void logException(Level level, String key, Throwable tr) {
    	StatusUpdatesActivator.getLogger().log(level, key, tr);
    }

	public static String getTempDirectory() {
		// The plug-in's own folder under user.home/temp is deleted the first time this runs in a
		// class load; the user's other files in user.home/temp stay.
		String objtempdir = System.getProperty("user.home") + File.separator + "temp" + File.separator + StatusUpdatesActivator.PLUGIN_ID; 
		File file = new File(objtempdir);
		//Delete cache one time to clean up everything, including previously saved images stored in cache
		if(!CACHE_DELETED) {
			ImageHelper.removeDirectory(file);
			CACHE_DELETED = true;
		}			
		if(!file.exists()){
			file.mkdirs();
		}
		return objtempdir;
	}

	/**
	 * Get the configured server with the context root
	 * @return String
	 */
	public static String getServerWithContextRoot() {
		// get the HTTP scheme and host defined in the Profiles account provider
		String server = null;
		// Returns null when there is no account named "profiles" or it has no server property.
		Account account = AccountsHelper.getDefault().getAccountByName("profiles"); 
		if (account != null) {
			server = account.getProperty("server");
		} 
		return server;
	}

	/**
	 * Get the path portion of a URL
	 *
	 * @param lnin
	 * @param translate
	 * @return String
	 */
	public static String getPath(final String lnin, boolean translate) {
		// With translate set, the query string becomes part of the path and no percent escapes
		// remain. Relative or malformed input returns "".
		String ln = new String(lnin);
		// replace query and escape characters
		if (translate) {
			ln = ln.replace('?', '_');
			ln = ln.replace('%', '-');
		}

		String path;
		try {
			path = (new URL(ln)).getPath();
		} catch (MalformedURLException e){
		   return "";
		}
		
		if (!translate) {
			// Reverses only the '?' mapping; '-' is not turned back into '%'.
			path = path.replace('_', '?');
		}

		return path;
	}

	/**
	 * Get the value of downloadInProgress i.e. a download in progress
	 * @return boolean
	 */
	public static boolean getDownloadInProgress() {
		return ImageHelper.downloadInProgress;
	}

	/**
	 * Set the downloadInProgress flag to true or false
	 * @return void
	 */
	public static void setDownloadInProgress(boolean downloadInProgress) {
		ImageHelper.downloadInProgress = downloadInProgress;
	}

	/**
	 * Recursively delete files for particular directory and all subdirectories
	 * @param dir
	 * @return boolean
	 */
	public static boolean removeDirectory(File dir) {
		// Stops at the first failed delete and can leave the tree partly removed. A missing
		// directory counts as success.
		try {
			// return false if null directory
			if (dir == null) { 
				return false;
            }
			
			// return true if directory doesn't exist
			if (!dir.exists()) {
				return true;
			}

			// return false if dir is not a directory
			if (!dir.isDirectory()) {
				return false;
			}

			// delete directory contents
			String[] files = dir.list();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = new File(dir, files[i]);
					if (file.isDirectory()) {
						if (!removeDirectory(file)) {
							return false;
						}
					} else {
						if (!file.delete()) {
							return false;
						}
					}
				}
			}
			
			return dir.delete();
		} catch (Exception e) {
			return false;
		}
	}
}
