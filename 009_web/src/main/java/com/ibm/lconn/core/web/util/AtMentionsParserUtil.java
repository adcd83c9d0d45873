/*
 * Finds, tests and rewrites at-mentions in two forms: long HTML vcard microcards matched by a
 * regular expression, and short @{{...}} markers. The regex-based methods pass their input through
 * match, which runs HtmlEncodingUtil.htmlUnEscapeAtMentions on it before a pattern is applied.
 * parseStringForPattern and getDataFromMicroCard pass extracted text through group, which applies
 * HtmlEncodingUtil.htmlEscapeSimple. Short mentions are listed by a plain delimiter search, while
 * hasMention tests for them with the short regex.
 */
package com.ibm.lconn.core.web.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.HtmlUtils;

public class AtMentionsParserUtil {

	/*
	 * Long atMentions are the standardized at mentions that applications and resources outside of
	 * of Connections should use. They have the format:<br>
	 * <span\\s+class=\\\"vcard\\\"\\s*><a\\s*class=\\\"fn url\\\"(.*?)>(.*?)</a>\\s*<span\\s+class=\\\"x-lconn-userid\\\">(.*?)</span></span>
	 */
	private static String CLASS_NAME=AtMentionsParserUtil.class.getName();
	private static Logger logger=Logger.getLogger(CLASS_NAME);
	public static final String NOTIFY="|notify";
	
	/**
	 * In a match, group 1 is the text inside the span or a element whose class starts with fn,
	 * which is the display label. Group 2 is the body of the x-lconn-userid span, which is the
	 * user id. Every other group is non-capturing, quotes around the class values are optional,
	 * and the pattern is compiled case-insensitive.
	 */
	private static final String LONG_AT_MENTIONS_FORMAT="<span\\s+class=\\\"?vcard\\\"?\\s*>\\s*<(?:span|a)\\s*class=\\\"?fn\\s*(?:url)?\\\"?(?:.*?)>(.*?)</(?:span|a)>\\s*<span\\s+class=\\\"?x-lconn-userid\\\"?(?:.*?)>(.*?)</span>\\s*</span>";
	/*
	 * Short atMentions are the internal at mentions that Connections apps should use.
	 */
	private static final String SHORT_AT_MENTIONS_FORMAT="@\\{\\{(.*?)(?:\\|(?:notify?|(.*?\\}*))){0,2}\\}{2}";
	
	private static final String ATMENTION_PREFIX="@{{";
	private static final String ATMENTION_SUFFIX="}}";
	
	private static final Pattern longAtMentionsPattern=Pattern.compile(LONG_AT_MENTIONS_FORMAT,Pattern.CASE_INSENSITIVE);
	private static final Pattern shortAtMentionsPattern=Pattern.compile(SHORT_AT_MENTIONS_FORMAT);
	
	public enum Type {
		SHORT,LONG;
	}
	public enum UserDataType{
		LABEL,ID;
	}
	
	/**
	 * Returns null when str or type is null. LONG yields whole microcards found by the regex.
	 * SHORT yields @{{...}} markers found by delimiter search, not by the short regex.
	 */
	public static List<String> parseStringForAtMentions(String str,Type type){
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME,"parseStringForAtMentions",new Object[]{str,type});			
		}
		
		List<String> atMentions=null;
		if(str !=null && type !=null){
			if(Type.LONG.equals(type)){
				atMentions=parseStringForPattern(str, longAtMentionsPattern);
			}else if(Type.SHORT.equals(type)){
				atMentions=parseForInternalAtMentions(str);
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, "parseStringForAtMentions",atMentions);
		}
		return atMentions;
	}

	public static List<String> parseForInternalAtMentions(String str) {
		String method="findInternalAtMentions";
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, method,new Object []{str});
		}
		
		List<String> list=null;
		// Takes each text between a @{{ and the next }}; for example "a @{{u1|notify}} b @{{u2}}"
		// gives "u1|notify" and "u2". When this returns null, the method returns null rather than
		// an empty list.
		String [] strArray=StringUtils.substringsBetween(str,ATMENTION_PREFIX,ATMENTION_SUFFIX);
		if(strArray !=null){

			list=new LinkedList<String>();
			
			for(String temp:strArray){
				// A null separator makes join a plain concatenation, so "u1|notify" is rebuilt as
				// "@{{u1|notify}}".
				temp=StringUtils.join(new String[]{ATMENTION_PREFIX,temp,ATMENTION_SUFFIX},null);
				list.add(temp);
			}
		}
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME,method,list);
		}
		
		return list;
	}
	
	public static List<String> parseStringForMicrocards(String str){
		// HTML entities are unescaped here before the pattern runs, in addition to the unescaping
		// step inside match.
		return parseStringForPattern(HtmlUtils.htmlUnescape(str), longAtMentionsPattern);
	}
	
	public static List<String> parseStringForInternalAtMentions(String str){
		List<String> list=null;
		// Unlike a direct call to parseForInternalAtMentions, an empty string short-circuits to
		// null.
		if(str !=null && !str.isEmpty()){
			list=parseForInternalAtMentions(str);
		}
		return list;
	}
	
	public static List<String> parseStringForPattern(String str,Pattern pattern){
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, "parseStringForPattern",new Object [] {str,pattern});			
		}
		List<String> searchResults=null;
		// Null or empty input, or a null pattern, gives null; otherwise the result is a list that
		// may be empty.
		if(str !=null && pattern !=null && !str.isEmpty()){
			searchResults=new ArrayList<String>();
			Matcher matcher=null;
			matcher=match(pattern, str);
			if(matcher !=null)
			while(matcher.find()){
				// -1 asks group for the whole match, which is then passed through
				// htmlEscapeSimple.
				searchResults.add(group(matcher, -1));
			}
		}
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, "parseStringForPattern", searchResults);
		}
		return searchResults;
	}
	public static String getDataFromMicroCard(String microCard,UserDataType type){
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, "getDataFromMicroCard",new Object []{microCard, type});
		}
		
		String data=null;
		if(microCard!=null && type !=null){
			Matcher matcher=match(longAtMentionsPattern,microCard);
			// Only the first microcard in the input is read.
			if(matcher !=null && matcher.find()){
				if(UserDataType.LABEL.equals(type)){
					data=group(matcher, 1);
				}else if(UserDataType.ID.equals(type)){
					data=group(matcher,2);
				}
			}
		}
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, "getDataFromMicroCard", data);
		}
		
		return data;
	}
	
	public static List<String>getMentionedPeopleExtIdsFromMicrocard (String microCard){
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, "getMentionedPeopleExtIdsFromMicrocard",microCard);
		}
		
		List<String> peopleIds=new ArrayList<String>();
		// A null microCard makes match return null, so the method returns an empty list rather
		// than null.
		Matcher matcher=match(longAtMentionsPattern,microCard);
		if(matcher !=null){
			while(matcher.find()){
				// The id is taken straight from the matcher, without the htmlEscapeSimple step
				// that group applies.
				String extId=matcher.group(2);
				if(extId !=null){
					peopleIds.add(extId);
				}
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, "getMentionedPeopleExtIdsFromMicrocard",peopleIds);
		}
		return peopleIds;
	}
	
	public static String replaceMicrocardsWithLabel(String microCard){
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, "replaceMicrocardsWithLabel",microCard);
		}
		
		String result=null;
		if(microCard !=null){
			// Each microcard is replaced by its label ($1). The surrounding text in the result is
			// the output of htmlUnEscapeAtMentions, not the original string.
			result=match(longAtMentionsPattern, microCard).replaceAll("$1");
		}
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, "replaceMicrocardsWithLabel",result);
		}
		
		return result;
	}
	public static Matcher match(Pattern pattern, String regexData){
		Matcher matcher=null;
		if(pattern!=null &&  regexData!=null){
			// Matching runs on the output of htmlUnEscapeAtMentions, so match positions refer to
			// that text, not to regexData.
			String unescapedInput=HtmlEncodingUtil.htmlUnEscapeAtMentions(regexData);
			matcher=pattern.matcher(unescapedInput);
		}
		return matcher;
	}

	public static final Pattern getPattern(Type type){
		// Any value other than SHORT, including null, selects the long form.
		return Type.SHORT.equals(type) ? shortAtMentionsPattern : longAtMentionsPattern;
	}
	
	public static final String getRexex(Type type){
		return Type.SHORT.equals(type) ? SHORT_AT_MENTIONS_FORMAT : LONG_AT_MENTIONS_FORMAT;
	}
	
	/**
	 * Returns null only for a null matcher; group -1 means the whole match.
	 */
	public static String group(Matcher matcher, int group){
		String data=null;
		if(matcher!=null){
			if(group !=-1){
				data=matcher.group(group);
			}else{
				data=matcher.group();
			}
			data=HtmlEncodingUtil.htmlEscapeSimple(data);
		}
		return data;
	}
	
	public static boolean hasMention(String input,Type type) {
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, "hasAtMention", new Object []{input, type});
		}
		
		boolean found=false;
		if(input !=null && type !=null){
			// Only the first match matters, so find is called once.
			Matcher matcher=match(Type.SHORT.equals(type) ? getPattern(Type.SHORT) : getPattern(Type.LONG), input);
			found=matcher!=null && matcher.find() ? true : false;
		}
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME,"hasAtMention",found);
		}
		
		return found;
	}
	public static boolean hasMention(String str){
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, "hasMention",new Object [] {str});
		}
		
		int occurances=0;
		// Long microcards are checked first, and the short check runs only when none is found.
		// occurances is only ever 0 or 1.
		occurances=hasMention(str,Type.LONG) || hasMention(str,Type.SHORT)?1:0;
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, "hasMention",occurances>0);
		}
		
		return occurances>0;
	}
}
