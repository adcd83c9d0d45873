/*
 * Rewrites server names inside web links, either in configured database columns or in every file
 * under a folder tree. It uses the old name as a regular expression and, when scan patterns are
 * given, replaces only inside the text spans those patterns match. The table path reads each table
 * in blocks of readSize rows and batches updates, committing every commitSize changed rows. The
 * file path walks folders in name order and replaces each changed file through a temporary copy.
 * Both public entry points report changes to a shared UpdateTracker, which they release in a
 * finally block so the optional update log is flushed and closed.
 */
package com.ibm.lconn.core.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * A helper class to help to tweak the web links in database tables and files. 
 *
 */
public class FixBrokenUrlHelper {
	
	private static Logger _mLogger = Logger.getLogger(FixBrokenUrlHelper.class.getCanonicalName());
	
	/**
	 * Built-in scan patterns that Configuration resolves for the names image, link, iframe and
	 * flash; the tag names match in any letter case.
	 */
	public static final Pattern IMG = Pattern.compile("<[iI][mM][gG] [^>]+>"); 
	/**
	 * Without DOTALL, the greedy .* cannot cross a line break, so on a single line one match runs
	 * from the first "<a " to the last closing anchor tag; FLASH behaves the same way with .+.
	 */
	public static final Pattern LINK = Pattern.compile("<[aA] [^>]+>.*</[aA]\\s*>");
	public static final Pattern IFRAME =  Pattern.compile("<[iI][fF][rR][aA][mM] [^>]+>");
	public static final Pattern FLASH =  Pattern.compile("<[oO][bB][jJ][eE][cC][tT] [^>]+>.+</[oO][bB][jJ][eE][cC][tT]\\s*>");
	
	/**
	 * Interface used to handle special data records. 
	 */
	public static interface DataHandler {
		/**
		 * Processing before the fixBrokenUrl method
		 * 
		 * @param raw -- the raw data read from database
		 * @return -- all String type data which is based on raw data and ready to be processed for broken URL fix
		 */
		public Map<String, String> beforeProcess(Map<String, Object> raw);
		/**
		 * Processing after the fixBrokenUrl method
		 * 
		 * @param processed -- the processed data
		 * @return -- data ready to updated into the database
		 */
		public Map<String, Object> afterProcess(Map<String, String> processed);
		
		/**
		 * Processing a specific column and replace all the broken url in the column
		 * 
		 * @param column
		 * @param value
		 * @param oldServerName
		 * @param newServerName
		 * @param patterns
		 * @return modified value of the column. Return null to use the default logic for the column. 
		 */
		public String process(String column, String value, String oldServerName, String newServerName, List<Pattern> patterns);
	}
	
	/**
	 * Number of row-number positions requested per SELECT, which is also the step by which the
	 * window advances.
	 */
	protected int readSize = 200;
    /**
     * Number of batched UPDATE statements after which the batch is executed and, when auto-commit
     * is off, committed.
     */
    protected int commitSize = 20;
	/**
	 * Interval for info-level progress messages: rows read per table, or files counted in the
	 * folder walk.
	 */
	protected int progressReporter = 2000;
	/**
	 * Path of the optional append-only log of changed rows and files; when it is null,
	 * UpdateTracker writes nothing.
	 */
	protected String updateLog = null;
	/**
	 * Suffix added to a file's name for the copy that is written before it replaces the original.
	 */
	protected String tempFileExtension = ".tmp";
	
	public void setReadSize(int readSize){
		this.readSize = readSize;
	}
	public void setCommitSize(int commitSize){
		this.commitSize = commitSize;
	}
	public void setProgressReporter(int progressReporter){
		this.progressReporter = progressReporter;
	}
	public void setUpdateLog(String updateLog){
		this.updateLog = updateLog;
	}
	public void setBackupFileExtension(String ext){
		this.tempFileExtension =  ext;
	}
	
	/**
	 * Only Integer values above zero and non-blank Strings are applied. A value of another type
	 * throws ClassCastException, which is caught so that one bad key does not stop the others.
	 * updateLog is kept untrimmed, while tempFileExtension is trimmed.
	 */
	public void setOptions(Map options){
		if (options == null)
			return;
		
		try{
        	Integer readSize = (Integer)options.get("readSize");
        	if (readSize != null && readSize.intValue() > 0)
        		setReadSize(readSize.intValue());
		}
		catch(Exception e){}
		try{
        	Integer newValue = (Integer)options.get("commitSize");
        	if (newValue != null && newValue.intValue() > 0)
        		setCommitSize(newValue.intValue());
		}
		catch(Exception e){}
		try{
        	Integer newValue = (Integer)options.get("progressReporter");
        	if (newValue != null && newValue.intValue() > 0)
        		setProgressReporter(newValue.intValue());
		}
		catch(Exception e){}
		try{
        	String tmpStr = (String)options.get("updateLog");
        	if (tmpStr != null && tmpStr.trim().length() > 0)
        		setUpdateLog(tmpStr);
		}
		catch(Exception e){}
		try{
        	String tmpStr = (String)options.get("tempFileExtension");
        	if (tmpStr != null && tmpStr.trim().length() > 0)
        		setBackupFileExtension(tmpStr.trim());
		}
		catch(Exception e){}
	}
	
	/**
	 * Keyed by table name exactly as it appears in the "tables" property; tables without an entry
	 * use the pass-through handler built in the block scan.
	 */
	protected Map<String, DataHandler> customHandlers = new HashMap<String, DataHandler>();

	/**
	 * Register a custom handler for the specific table. 
	 * 
	 * @param table
	 * @param handler
	 */
	protected void registerCustomHandler(String table, DataHandler handler)
	{
		customHandlers.put(table, handler);
	}
	/**
	 * Shared by both scan paths, so each public fixBrokenUrls call ends by releasing its log
	 * writer.
	 */
	private UpdateTracker _updateTracker = new UpdateTracker();
	
	public String fixBrokenUrls(String input/*HTML*/, String oldServerName, String newServerName, List<Pattern> patterns){
		if(patterns==null||patterns.size()==0)
			return input.replaceAll(oldServerName, newServerName);
		
		for(Pattern pattern: patterns){								
			StringBuffer buffer = new StringBuffer();
			Matcher matcher = pattern.matcher(input);
			
			//Loop through and replace
			int i = 0;
			// find(i) resets the matcher and searches from i, so text between matches is copied
			// unchanged and only the matched span is rewritten.
			while (matcher.find(i)) {
				buffer.append(input.substring(i, matcher.start()));								
				buffer.append(matcher.group().replaceAll(oldServerName, newServerName));
				
				i = matcher.end();				
			}
			
			// Appends the text after the last match; without it the tail of the input would be
			// lost.
			if(i<input.length()){
				buffer.append(input.substring(i));								
			}
			
			input = buffer.toString();
			
		}
		return input;
	}
	
	/**
	 * Drives the table scan from the config properties "tables", "<table>.primkey.columns",
	 * "<table>.scan.columns", "<table>.<column>.type" (default "string") and
	 * "<table>.<column>.scan.patterns" (default "all"). It returns the total number of updated
	 * rows across all tables.
	 */
	public int fixBrokenUrls(Connection con, Properties config, String oldServerName, String newServerName, Map<String, Object> options) throws Exception {
		if(options==null)
			options = new HashMap<String, Object>();
		int changes = 0;
		
		try{
			//Startup Table and startFrom
			String[] tables = config.getProperty("tables").split(",");
			int i = 0;

			//skip to the table
			if(options.get("table")!=null){
				// Resumes at the table named by options "table", skipping the tables listed before
				// it. If no name matches, i ends at tables.length and no table is scanned.
				for(;i<tables.length;i++){
					if(tables[i].equals(options.get("table")))
						break;
				}
			}
			
			//Walk through the tables
			for(;i<tables.length;i++){		
				String table = tables[i];
				String[] primKeyColumns = config.getProperty(table + ".primkey.columns").split(",");
		    	String[] columns = config.getProperty(table + ".scan.columns").split(",");
		    	
		    	Map<String, String> dataTypes = new HashMap<String, String>();
			    for(int j=0;j<primKeyColumns.length;j++) {
			    	// Types are looked up for key columns and scan columns alike, because both are
			    	// read back through DBUtils.get.
			    	String dataType = config.getProperty(table + "." + primKeyColumns[j] + ".type", "string");
			    	dataTypes.put(primKeyColumns[j], dataType);
		    	}
		    	for(int j=0;j<columns.length;j++) {
			    	String dataType = config.getProperty(table + "." + columns[j] + ".type", "string");
			    	dataTypes.put(columns[j], dataType);
		    	}
		    	
		    	Map<String, List<Pattern>> patterns= new HashMap<String, List<Pattern>>();
		        for(int j=0;j<columns.length;j++){
				    	String rawPattern = config.getProperty(table + "." + columns[j] + ".scan.patterns", "all").trim();
				    	List<Pattern> _patterns = Configuration.parseScanPattern(rawPattern, config);
				    	patterns.put(columns[j], _patterns);
		    	}
			    	
		    	// The options "data" value is a starting first-key value, and only the resumed
		    	// table uses it; every later table is scanned from its first row.
		    	if(options.get("table")!=null&&table.equals((String)options.get("table"))){
		    		changes += fixBrokenUrls(con, table, columns, primKeyColumns, oldServerName, newServerName, options.get("data"), dataTypes, patterns);
		    	}
		    	else{
		    		changes += fixBrokenUrls(con, table, columns, primKeyColumns, oldServerName, newServerName, null, dataTypes, patterns);
		    	}
			}
		}
		finally{
			// Runs even on failure, so log lines written so far reach the disk.
			_updateTracker.release();
		}
		return changes;
	}

	/**
	 * Options "file" holds a canonical path to resume from. The wrapping filter keeps ancestors of
	 * that path, rejects paths that sort before it and keeps everything after. For example, with
	 * "/d/b/x.html", "/d/a" is rejected, while "/d/b" and "/d/c" are kept. The caller's filter
	 * still applies to every kept path.
	 */
	public int fixBrokenUrls(final File folder, final FileFilter filter, final Properties config, String oldServerName, String newServerName, Map<String, Object> options) throws Exception {
		if(options==null)
			options = new HashMap<String, Object>();
	    final String startFrom = (String)options.get("file");

    	try {
	    	List<Pattern> patterns = Configuration.parseScanPattern(config.getProperty("file.scan.patterns", "all").trim(), config);
			if (startFrom != null){
				return fixBrokenUrls(folder, new FileFilter(){
					@Override
					public boolean accept(File pathname) {
						// skip the paths that sort before the file to start from
						try {
							// Tested first because an ancestor folder's path sorts before the
							// resume path but must still be entered to reach it.
							if(startFrom.startsWith(pathname.getCanonicalPath())){
								return filter==null?true:filter.accept(pathname);
							}
							else if(startFrom.compareTo(pathname.getCanonicalPath())>0){
								return false;
							}
						} 
						catch (IOException e) {
							return false;
						}
						
						return filter==null?true:filter.accept(pathname);
					}
				}, oldServerName, newServerName, patterns, new Object[]{folder, 0});
			}
			else{
				// The two-element array is a mutable holder shared through the recursion: the root
				// folder and an Integer count of files seen.
				return fixBrokenUrls(folder, filter, oldServerName, newServerName, patterns, new Object[]{folder, 0});
			}
    	}
    	finally {
    		_updateTracker.release();
        }

	}
	

	/**
	 * Scans one table in blocks ordered by its key columns and returns the number of rows updated.
	 * select pages by row number over the whole table. select2 limits the rows to those whose
	 * first key column is at least startFrom and then pages within them. update writes all scan
	 * columns back, matching on every key column.
	 */
	protected int fixBrokenUrls(final Connection con, String table, String[] columns, String[] primKeyColumns, String oldServerName, String newServerName, 
			Object startFrom, Map<String, String> dataTypes, Map<String, List<Pattern>> patterns) throws Exception{
		_mLogger.entering("FixBrokenUrlHelper", "fixBrokenUrls", new Object[]{con, table, columns, primKeyColumns, oldServerName, newServerName, startFrom, dataTypes, patterns});

	    PreparedStatement select = null;
	    PreparedStatement select2 = null;
	    PreparedStatement update = null;
	    ResultSet rs =null;
	    try {

		StringBuilder requestSql = new StringBuilder();
		requestSql.append("SELECT ").append(StringUtils.join(columns, ", ")).append(", ").append(StringUtils.join(primKeyColumns, ", "));
		requestSql.append(" FROM (");
		requestSql.append("SELECT ").append(StringUtils.join(columns, ", ")).append(", ").append(StringUtils.join(primKeyColumns, ", ")).append(", ");
		// ROW_NUMBER numbers rows from 1 in key order, so with readSize 200 the first window, rn
		// from 0 up to 200, returns rn 1 to 199.
		requestSql.append("ROW_NUMBER() over (ORDER BY ").append(StringUtils.join(primKeyColumns, ",")).append(") rn");
		requestSql.append(" FROM ").append(table);		
		requestSql.append(") t WHERE rn >= ? AND rn < ?");
		
		select = con.prepareStatement(requestSql.toString()); 
		
		StringBuilder requestSql2 = new StringBuilder();
		requestSql2.append("SELECT ").append(StringUtils.join(columns, ", ")).append(", ").append(StringUtils.join(primKeyColumns, ", "));
		requestSql2.append(" FROM (");
		requestSql2.append("SELECT ").append(StringUtils.join(columns, ", ")).append(", ").append(StringUtils.join(primKeyColumns, ", ")).append(", ");
		requestSql2.append("ROW_NUMBER() over (ORDER BY ").append(StringUtils.join(primKeyColumns, ",")).append(") rn");
		requestSql2.append(" FROM ").append(table);
		requestSql2.append(" WHERE ").append(primKeyColumns[0]).append(">= ?");
		requestSql2.append(") t WHERE rn >= ? AND rn < ?");
		
		select2 = con.prepareStatement(requestSql2.toString()); 		
		
		StringBuilder updateSql = new StringBuilder();
		updateSql.append("UPDATE ").append(table).append(" SET ");
		for(int i=0;i<columns.length;i++){
			if(i>0)
				updateSql.append(",");
			// SET placeholders come first and WHERE placeholders follow in key order; the
			// parameter indexes in the update step depend on this layout.
			updateSql.append(columns[i]).append(" = ? ");
		}
		updateSql.append(" WHERE ");
		for(int i=0;i<primKeyColumns.length;i++){
			if(i>0)
				updateSql.append(" AND ");
			updateSql.append(primKeyColumns[i]).append(" = ? ");
		}
		update = con.prepareStatement(updateSql.toString());
		
		
		DataHandler dataHandler = customHandlers.get(table);
		if(dataHandler==null){
			// The fallback handler casts every raw value, key columns included, to String. Tables
			// whose columns are read as another type therefore need a registered handler.
			dataHandler = new DataHandler(){
	
				@Override
				public Map<String, String> beforeProcess(Map<String, Object> raw) {
					Map<String, String> rtn = new HashMap<String, String>();
					for(String column:raw.keySet()){
						rtn.put(column, (String)raw.get(column));
					}
					return rtn;
				}
	
				@Override
				public Map<String, Object> afterProcess(Map<String, String> processed) {
					Map<String, Object> rtn = new HashMap<String, Object>();
					for(String column:processed.keySet()){
						rtn.put(column, processed.get(column));
					}
					return rtn;
				}

				@Override
				public String process(String column, String value,
						String oldServerName, String newServerName, List<Pattern> patterns) {
					// use default logic to handle the value for all columns.
					return null;
				}
			};
		}
		
		int changes=0;
		int totalProcessed = 0, processedSinceLastRecorded = 0;
		int startIndex = 0;
		while(true){					
			if(startFrom==null)
				_mLogger.finer("Handling " + table + ": [" + (startIndex) + " -> " +(startIndex + this.readSize) + "]...");
			else
				_mLogger.finer("Handling " + table + ": [" + (startIndex) + " -> " +(startIndex + this.readSize) + "], start from: " + startFrom + " ...");

			List<Map<String, Object>> fullSet = new ArrayList<Map<String, Object>>();
			// Ends up holding the first key column value of the last row in the block, which the
			// next block uses as its lower bound.
			Object lastColumnValues = null;
			rs = null;
			
			if(startFrom==null){
				select.setInt(1, startIndex);
				select.setInt(2, startIndex + this.readSize);
				rs = select.executeQuery();
			}
			else{
				DBUtils.set(select2, 1, startFrom);
				select2.setInt(2, startIndex);
				select2.setInt(3, startIndex + this.readSize);
				rs = select2.executeQuery();
			}
			//Read the blocks
			while(rs.next()){			
				//fetch data	    
		        Map<String, Object> data = new HashMap<String, Object>();
			    for(int i=0;i<columns.length;i++) {
			    	String dataType = (String)dataTypes.get(columns[i]);
			    	Object value = DBUtils.get(rs, i+1, dataType);
			    	data.put(columns[i], value);
		    	}
			    for(int i=0;i<primKeyColumns.length;i++) {
			    	String dataType = (String)dataTypes.get(primKeyColumns[i]);
			    	Object value = DBUtils.get(rs, i+columns.length+1, dataType);
			    	data.put(primKeyColumns[i], value);
			    	if(i==0)
			    		lastColumnValues = value;
		    	}
			    
			        fullSet.add(data);
			}
			
			// Commits after the read when auto-commit is off, so the read work is completed before
			// any updates for the block are sent.
			if(!con.getAutoCommit())					
				con.commit();
			
			//close to release all the connection resources
			rs.close();
			
			//Bail out if there's no more row to process
			if(fullSet.size()==0){
				_mLogger.exiting("FixBrokenUrlHelper", "fixBrokenUrl", changes);
				return changes;
			}
				
			//Processing the block data
			int processed = 0;
			for(Iterator<Map<String, Object>> it = fullSet.iterator();it.hasNext();){
				boolean updated = false;
				Map<String, Object> rawData = it.next();
				Map<String, String> data = dataHandler.beforeProcess(rawData);
				
				//Iterate for each column			
				for(int i=0;i<columns.length;i++) {
		    		String column = columns[i];
		    		String oldData = (String)data.get(column);
		    		
		    		// A NULL column is left as it is and is not counted as a change.
		    		if (oldData == null)
		    			continue;
		    		
		    		String newData = null;
		    		List<Pattern> _patterns = (List<Pattern>)patterns.get(column);
		    		
		    		// A handler result takes precedence over the default logic, and null from the
		    		// handler falls back to the pattern replacement.
		    		newData = dataHandler.process(column, oldData, oldServerName, newServerName, _patterns);
		    		if (newData == null)
		    			newData = fixBrokenUrls(oldData, oldServerName, newServerName, _patterns);

		    		if(!oldData.equals(newData)){
		    			updated = true;
		    			data.put(column, newData);
		    		}
				}
				
				//Prepare statement
				if(updated){
					// Converts the strings back to database values, and the key columns must still
					// be present because the WHERE parameters come from this map.
					Map<String, Object> finalData = dataHandler.afterProcess(data);
					
					for(int i=0;i<columns.length;i++){
						DBUtils.set(update, i+1, finalData.get(columns[i]));
			    	}
					for(int i=0;i<primKeyColumns.length;i++){
						DBUtils.set(update, i+columns.length+1, finalData.get(primKeyColumns[i]));
			    	}
					update.addBatch();
					
					// Logged when the row is added to the batch, before the batch is executed.
					_updateTracker.onDatabaseUpdated(table, primKeyColumns, finalData);
					
					processed++;
					changes++;
					// Flushes the batch once commitSize rows are pending. The code after the block
					// loop flushes any remainder, so no batched update is left unsent when the
					// next read starts.
					if(processed>=commitSize){
						update.executeBatch();

						if(!con.getAutoCommit())					
							con.commit();
						processed=0;
					}				
				}
			}
			if(processed>0){
				update.executeBatch();

				if(!con.getAutoCommit())					
					con.commit();
			}
			
			if(startFrom==null)
				_mLogger.finer("Done " + table + ": [" + (startIndex) + " -> " +(startIndex + this.readSize) + "].");
			else
				_mLogger.finer("Done " + table + ": [" + (startIndex) + " -> " +(startIndex + this.readSize) + "], start from: " + startFrom + ".");

			//move next
			if (lastColumnValues == null || (startFrom != null && startFrom.equals(lastColumnValues))) {
				startIndex += this.readSize;
			}
			else {
				startFrom = lastColumnValues;
				startIndex = 0; 
			}

			totalProcessed += fullSet.size();
			processedSinceLastRecorded += fullSet.size();
			// Counts rows read rather than rows changed, and resets after each message.
			if (processedSinceLastRecorded >= this.progressReporter){
				String msg = table + ": " + totalProcessed;
				if(startFrom!=null)
					msg += " [" + startFrom + "]" ;
				_mLogger.info(msg);
				processedSinceLastRecorded = 0;
			}
		}//end of while loop
	    }
	    finally {
	    	if (select != null)
	    		try {select.close();} catch (SQLException e) {}
	    	if (select2 != null)
	    		try {select2.close();} catch (SQLException e) {}
	    	if (update != null)
	    		try {update.close();} catch (SQLException e) {}
	    }
	}
	
	/**
	 * Recursive worker for the folder scan; it returns the number of files rewritten under the
	 * folder.
	 */
	protected int fixBrokenUrls(File folder, FileFilter filter, String oldServerName, String newServerName, List<Pattern> patterns, Object[] counter) throws Exception{
		_mLogger.entering("FixBrokenUrlHelper", "fixBrokenUrls", new Object[]{folder, filter, oldServerName, newServerName, patterns, counter});

		int changes=0;
		File[] files = folder.listFiles(filter);
		// Sorts by simple name, which makes the walk order predictable and lets the resume
		// filter's path comparison line up with it.
		Arrays.sort(files, new Comparator<File>(){
			@Override
			public int compare(File file, File file1) {
				return file.getName().compareTo(file1.getName());
			}
		});
		for(int i=0;i<files.length;i++){
			// Subfolders are also passed through the filter by listFiles, so the filter must
			// accept any folder that should be entered.
			if(files[i].isDirectory())
				changes+=fixBrokenUrls(files[i], filter, oldServerName, newServerName, patterns, counter);
			else{
				// Checked before the count is incremented. With progressReporter 2000, a message
				// appears while the 2000th file is handled and shows 1999.
				if ((((Integer)counter[1]).intValue() + 1) % this.progressReporter == 0) {
					String msg = "File" + ": " + counter[1];
					msg += " [" + files[i].getCanonicalPath() + "]" ;
					_mLogger.info(msg);
				}

				_mLogger.finer("Processing '" + files[i].getCanonicalPath() + "'.");
				
    			String content = null;
    			FileInputStream input = null;
    			try {
	    			input = new FileInputStream(files[i]);
	    			// Files are read and written as UTF-8, so other encodings are decoded and
	    			// rewritten as UTF-8.
	    			BufferedReader fin = new BufferedReader(new InputStreamReader(input, "utf-8"));
	    			StringBuffer buffer = new StringBuffer();
	    			char[] chunk = new char[1024];
	    			int len = -1 ;
	    			while ((len = fin.read(chunk)) != -1)
	    			{
	    				buffer.append(chunk, 0, len);
	    			}
	    			content = buffer.toString();
    			}
    			finally{
    				if (input != null)
    					try {input.close();} catch (IOException e) {};
    			}
    			
    			String newContent = fixBrokenUrls(content, oldServerName, newServerName, patterns);
    			if(!newContent.equals(content)){
    				// The new content goes to a sibling file first, and only after it has been
    				// written is the original deleted and the copy renamed into its place.
    				File f = new File(folder, files[i].getName() + this.tempFileExtension);
	    			FileOutputStream output = null;
	    			try {
		    			output = new FileOutputStream(f);
		    			BufferedWriter fout = new BufferedWriter(new OutputStreamWriter(output, "utf-8"));
		    			fout.write(newContent);
		    			fout.flush();
		    			output.close();
		    			output = null;
	    			}
	    			finally{
	    				if (output != null)
	    					try {output.close();} catch (IOException e) {};
	    			}
	    			// Because of short-circuit evaluation, the rename is attempted only if the
	    			// delete succeeded; either failure stops the whole walk with an IOException.
	    			boolean replaced = files[i].delete() && f.renameTo(files[i]);
	    			if (!replaced)
	    				throw new IOException("Fail to process '" + files[i].getCanonicalPath() + "', unable to replace the original file.");

					_updateTracker.onFileUpdated(files[i]);

					changes++;
    			}
				// Counts every file handled, changed or not, and is stored back as a new Integer
				// in the shared array.
				counter[1] = ((Integer) counter[1]).intValue() + 1;
			}
		}
    	
		_mLogger.exiting("FixBrokenUrlHelper", "fixBrokenUrl", changes);
		return changes;
	}

	/**
	 * Utilities help to handle the DB's data type.
	 * 
	 *
	 */
	static protected class DBUtils {
		/**
		 * Picks the setter from the value's runtime type; null and unlisted types go to setObject.
		 */
		static void set(PreparedStatement ps, int index, Object data) throws SQLException {
			if (data instanceof String) {
				ps.setString(index, (String)data);
			}
			else if (data instanceof Integer) {
				ps.setInt(index, (Integer)data);
			}
			else if (data instanceof Long) {
				ps.setLong(index, (Long)data);
			}
			else if (data instanceof Timestamp) {
				ps.setTimestamp(index, (Timestamp)data);
			}
			else if (data instanceof byte[]) {
				ps.setBytes(index, (byte[])data);
			}
			else{
				ps.setObject(index, data);
			}
		}
		
		/**
		 * Type names match without regard to case, and unknown names fall back to getObject. For
		 * "integer" and "long", JDBC returns 0 for SQL NULL, so such values come back as 0 rather
		 * than null.
		 */
		static Object get(ResultSet rs, int index, String dataType) throws SQLException {
			if ("string".equalsIgnoreCase(dataType)) {
				return rs.getString(index);
			}
			else if ("integer".equalsIgnoreCase(dataType)) {
				return rs.getInt(index);
			}
			else if ("long".equalsIgnoreCase(dataType)) {
				return rs.getLong(index);
			}
			else if ("timestamp".equalsIgnoreCase(dataType)) {
				return rs.getTimestamp(index);
			}
			else if ("binary".equalsIgnoreCase(dataType)) {
				return rs.getBytes(index);
			}
			else{
				return rs.getObject(index);
			}
			
		}
	}

	/**
	 * Processes the database tables given by the scan configuration.
	 * 
	 * Arguments: -scan <scan config> -dburl <dburl> -dbuser <dbuser> -dbpassword <password> -replacePattern <replacePattern> -replaceValue <replaceValue>
	 */
	public static void main(String[] args) throws Exception{
		// Arguments are read as "-name value" pairs, and the first character of each name is
		// dropped; an odd count leaves the last name without a value.
		Map<String, String> argsMap = new HashMap<String, String>();

		for(int i=0;i<args.length;i+=2){
			argsMap.put(args[i].substring(1), args[i+1]);
		}

		String dburl = (String)argsMap.get("dburl");
		String dbuser = (String)argsMap.get("dbuser");
		String dbpassword = (String)argsMap.get("dbpassword");

		String dbtype = dburl.substring(dburl.indexOf("jdbc:")+5);
		if(dbtype.startsWith("db2"))
			Class.forName("com.ibm.db2.jcc.DB2Driver");
		else if(dbtype.startsWith("oracle"))
			Class.forName("oracle.jdbc.driver.OracleDriver");
		else if(dbtype.startsWith("sqlserver"))
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

    	Connection conn = DriverManager.getConnection(dburl, dbuser, dbpassword);

    	Properties config = new Properties();
    	config.load(new FileInputStream((String)argsMap.get("scan")));

    	String oldServerName = (String)argsMap.get("replacePattern");
    	String newServerName = (String)argsMap.get("replaceValue");

    	FixBrokenUrlHelper helper = new FixBrokenUrlHelper();

    	// Prints the number of updated rows. No options are passed, so every table is scanned from
    	// its start.
    	System.out.println(helper.fixBrokenUrls(conn, config, oldServerName, newServerName, null));
	}
	
	protected class UpdateTracker {
		BufferedWriter updateLogWriter = null;
		
		/**
		 * Opens the log lazily in append mode, so no file is created when nothing changes, and
		 * repeated runs add to the same file.
		 */
		BufferedWriter getUpdateLogWriter() throws Exception {
			
			if (updateLog == null) {
				return null;
			}
			if (updateLogWriter == null) {
				File updateLogFile = new File(updateLog);
				if (!updateLogFile.exists())
				{
					updateLogFile.createNewFile();
				}
				
				FileOutputStream fos = new FileOutputStream(updateLogFile, true);
				updateLogWriter = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
			}
			return updateLogWriter;
		}
		
		void onDatabaseUpdated(String table, String[] primKeyColumns, Map<String, Object> finalData) throws Exception{
			BufferedWriter writer = getUpdateLogWriter();
			
			if (writer != null) {
				StringBuffer keys = new StringBuffer();
				keys.append(table).append("\t");
				keys.append("[");
				for(int i = 0; i<primKeyColumns.length; i++)
				{
					if (i>0)
					{
						keys.append(", ");
					}
					// Writes one line per row, in the form "table<TAB>[key1=value1, key2=value2]".
					keys.append(primKeyColumns[i]).append("=").append(finalData.get(primKeyColumns[i]));
				}
				keys.append("]");
				writer.write(keys.toString());
				writer.newLine();
			}		
		}
		
		void onFileUpdated(File file) throws Exception
		{
			BufferedWriter writer = getUpdateLogWriter();
			
			if (writer != null) {
				writer.write(file.getAbsolutePath());
				writer.newLine();
			}		
		}
		
		/**
		 * Resets the writer to null so a later run on the same helper reopens the log; errors
		 * while closing are ignored.
		 */
		void release() throws Exception {
			if (updateLogWriter != null) {
				try {
					updateLogWriter.flush();
					updateLogWriter.close();
				}
				catch (Exception e) {
					
				}
				updateLogWriter = null;
			}
		}
	}
	
	/**
	 * Representing the configuration of the fixing scope. 
	 * 
	 *
	 */
	static protected class Configuration {
		
		/**
		 * The static cache is keyed only by pattern name and shared by every configuration in the
		 * JVM, so the first definition found for a name is used from then on. Unknown names store
		 * null and are looked up again on each call.
		 */
		static Map<String, Pattern> _cache = new HashMap<String, Pattern>();
		
		static List<Pattern> parseScanPattern(String pattern, Properties config){
			List<Pattern> patterns = new ArrayList<Pattern>();
			// "all" in any letter case yields an empty list, which makes the text replacement
			// apply to the whole value.
			if(pattern.equalsIgnoreCase("all"))
				return patterns;
			
			String[] ph = pattern.split(",");
			
			for(int k=0;k<ph.length;k++){
				String s = ph[k].trim();
				Pattern p = _cache.get(s);
				if(p==null){
					// A "scan.pattern.<name>" property takes precedence over the built-in
					// patterns; names that match neither are skipped.
					String patternStr = config.getProperty("scan.pattern." + s);
					if(patternStr==null){
						if("link".equals(s))
							p = LINK;
						else if("image".equals(s))
							p = IMG;
						else if("iframe".equals(s))
							p = IFRAME;
						else if("flash".equals(s))
							p = FLASH;
					}
					else{
						p = Pattern.compile(patternStr);
					}
					_cache.put(s, p);
				}
				if (p!=null)
					patterns.add(p);
			}
			
			return patterns;
		}		
	}
}
