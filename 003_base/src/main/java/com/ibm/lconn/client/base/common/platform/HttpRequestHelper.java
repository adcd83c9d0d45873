package com.ibm.lconn.client.base.common.platform;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.os.internal.OSServiceImpl;

import java.util.Locale;

import org.eclipse.core.runtime.Platform;

public class HttpRequestHelper {
	
	public static final String ACCEPT_LANGUAGE = "Accept-Language";
	
	private static String _acceptLanguage = null;
	private static OSServiceImpl _osServiceImpl = null;
	
	public static String getAcceptLanguageHeader()
	{	
		//check if we have cached the string already
		if (_acceptLanguage != null)
		{
			return _acceptLanguage;
		}
		
		//read in a preference for language
		ManagedSettingsScope mss = new ManagedSettingsScope();
		String acceptLang = mss.getNode("com.ibm.lconn.client.base").get("http.request.accept.language", "");
		
		//if found, return
		if (acceptLang != null && acceptLang.length() > 0)
		{
			_acceptLanguage = acceptLang;
			return _acceptLanguage;
		}
		
		String defaultAcceptLang = "en-us,en;q=0.7";
		
		//we need to create a header that takes the architected format of lang-country
		//Examples: en-us, en-uk, zh-cn, fr-ca, ar-eg

		String eclipseLang = Platform.getNL();
		if (eclipseLang != null && eclipseLang.length() != 0) 
		{
			String lang = eclipseLang.replace('_', '-').toLowerCase();
			if (!lang.equals("en"))
			{
				lang = lang + ",en;q=0.5";
			}
			_acceptLanguage = lang;
		}
		else 
		{
			//no eclipse NL available, use the Locale from the OS
			_osServiceImpl = OSServiceImpl.getOSServiceImpl();
			Locale locale = _osServiceImpl.getLocale(); 
			if (locale.getLanguage() != null && locale.getLanguage().length() > 0)
			{
				String resultLang = locale.getLanguage().toLowerCase();
				if (locale.getCountry() != null && locale.getCountry().length() > 0)
				{
					resultLang = resultLang + "-" + locale.getCountry().toLowerCase();
				}
								
				if (!resultLang.equals("en"))
				{
					resultLang = resultLang + ",en;q=0.5";
				}
				_acceptLanguage = resultLang;
			}
		}
		
		return _acceptLanguage;
	}
}
