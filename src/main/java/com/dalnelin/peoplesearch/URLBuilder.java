/*
 * Fills the API URL templates with the locale from WowApp and credentials from a new KeyRing on
 * each call. Values go to String.format in the placeholder order the templates use.
 */
package com.dalnelin.peoplesearch;

public class URLBuilder {
	public static final String URL_GETACTIVESOURCES = "http://persons.api.provider.example/getActiveSources?lang=%s&country=%s&api_key=%s&api_sig=%s&signature=%s&format=json&structure=1";
	public static final String URL_GETLOCALES = "http://persons.api.provider.example/getAvailableLocales?api_key=%s&api_sig=%s&signature=%s&format=json";
	public static final String URL_GETCATEGORIES = "http://persons.api.provider.example/getCategories?lang=%s&country=%s&api_key=%s&api_sig=%s&signature=%s&format=json";
	public static final String URL_GETPOPULARSOURCES = "getPopularSources?lang=%s&country=%s&api_key=%s&api_sig=%s&signature=%s&format=json";
    public static final String URL_SEARCH = "http://persons.api.provider.example/search?lang=%s&country=%s&api_key=%s&api_sig=%s&signature=%s&format=json&fullname=%s&sources=%s";
	public static final String URL_NOWPOPULAR = "http://persons.api.provider.example/nowpopular?&lang=%s&country=%s&format=json&api_key=%s&api_sig=%s&signature=%s&format=json";

	/**
	 * Fills lang, country, api_key, api_sig and signature in that order; any exception from
	 * KeyRing propagates to the caller.
	 */
	public static String buildGetURL(String format) throws Exception {
		KeyRing keyRing = new KeyRing();
		String api_key = keyRing.getApiKey();
		String unique_sig = keyRing.getUniqueSig();
		String sig = keyRing.getApiSig();

		return String.format(format, WowApp.getLanguage(), WowApp.getCountry(), api_key, sig, unique_sig);
	}

    /**
     * Constructs the search URL using the name and source json string
     * @param APIURL
     * @param name
     * @param sources
     * @return the formatted search URL
     */
    public static String buildSearchURL(String APIURL,String name, String sources) throws Exception {
        // name and sources fill the last two placeholders exactly as given, since String.format
        // applies no URL encoding.
        KeyRing keyRing = new KeyRing();
        String api_key = keyRing.getApiKey();
        String unique_sig = keyRing.getUniqueSig();
        String sig = keyRing.getApiSig();

        return String.format(APIURL,WowApp.getLanguage(), WowApp.getCountry(),api_key,sig,unique_sig,name,sources);
    }

	/**
	 * Meant for templates that start at api_key and have no locale placeholders, such as
	 * URL_GETLOCALES; the three credentials fill them in the same order as in buildGetURL.
	 */
	public static String buildNonLocalizedGetURL(String format) throws Exception {
		KeyRing keyRing = new KeyRing();
		String api_key = keyRing.getApiKey();
		String unique_sig = keyRing.getUniqueSig();
		String sig = keyRing.getApiSig();

		return String.format(format, api_key, sig, unique_sig);		
	}
}
