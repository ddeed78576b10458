/*
 * Fetches JSON from the lookup service over HTTP and turns it into the app's data structures with
 * Gson. getJSONData is the shared transport: it waits for a connected network, then retries the
 * request a few times, and every public fetch goes through it. getActiveSources has to run before
 * getSearchResults. getStructureMap records each field's ResultItemType on its Source with
 * addType, and search parsing reads those types back from the Source that WowApp.getSource
 * returns. The categories and icon map are static, so they are shared by all instances and rebuilt
 * on each getActiveSources call.
 */
package com.dalnelin.peoplesearch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnelin.peoplesearch.datastructures.Category;
import com.dalnelin.peoplesearch.datastructures.LocaleStore;
import com.dalnelin.peoplesearch.datastructures.NowPopularItem;
import com.dalnelin.peoplesearch.datastructures.Result;
import com.dalnelin.peoplesearch.datastructures.ResultItemDateType;
import com.dalnelin.peoplesearch.datastructures.ResultItemSubsetType;
import com.dalnelin.peoplesearch.datastructures.ResultItemType;
import com.dalnelin.peoplesearch.datastructures.ResultMap;
import com.dalnelin.peoplesearch.datastructures.Source;
import com.dalnelin.peoplesearch.interfaces.iResultMapItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GSONAdapter {
	
	private static final String TAG = "GSONAdapter";
	Gson gson = new Gson();
	/**
	 * Static, so every GSONAdapter instance sees the list that the most recent getActiveSources
	 * call stored.
	 */
	private static ArrayList<Category> categories;
	private static HashMap<String, Integer> iconMap;
	private static ArrayList<String> languageList;
	private static ArrayList<String> countryList;
	/**
	 * Milliseconds for the connect timeout; READTIMEOUT below is the read timeout, also in
	 * milliseconds.
	 */
	private static final int SOCKETTIMEOUT = 10000;
	private static final int CONNECT_INTERVAL = 1000;
    private static final int CHECK_INTERVAL = 1000;
    private static final int MAX_TRIES = 5;
    /**
     * With CHECK_INTERVAL of 1000 ms, up to 10 checks means getJSONData waits roughly 10 s for a
     * network before giving up.
     */
    private static final int MAX_CONNECTION_CHECKS = 10;
    private static final int READTIMEOUT = 12000;
    
	Context context;
	
	/**
	 * Uses the non-localized URL builder and maps the whole response body onto a single
	 * LocaleStore; the result is null only when the body text is empty.
	 */
	public LocaleStore getAvailableLocales() throws Exception {
		LocaleStore localeStore = null;
		String url = 	URLBuilder.buildNonLocalizedGetURL("http://lookup.example/getAvailableLocales?api_key=%s&api_sig=%s&signature=%s&format=json");
		String jsonData = getJSONData(url);
		
		if(!jsonData.equals("") && jsonData != null) {
			localeStore = gson.fromJson(jsonData, LocaleStore.class);
		}
		
		return localeStore;
	}
	
	/**
	 * Expects a root object with a "categories" array and a "sources" array. Each source is
	 * deserialized as a whole, and its "favicon" int is stored in iconMap under the source's "id".
	 * Its "structure" object is then walked into field types under the top-level branch "result".
	 * iconMap is replaced before the fetch, so if getJSONData throws, the previous map is already
	 * gone and an empty one remains.
	 */
	public ArrayList<Source> getActiveSources() throws Exception {
		String url = 	URLBuilder.buildGetURL("http://lookup.example/getActiveSources?lang=%s&country=%s&api_key=%s&api_sig=%s&signature=%s&format=json&structure=1");
		
		iconMap = new HashMap<String, Integer>();
		JsonParser jsonParser = new JsonParser();
		
		String jsonData = getJSONData(url);

		if(!jsonData.equals("") && jsonData != null) {
			
			JsonObject jsonRoot = jsonParser.parse(jsonData).getAsJsonObject();
			
			//---Get Categories---
			JsonElement jCategories = jsonRoot.get("categories");
			setCategories(jCategories);
			
			//---Get Sources---
			JsonElement jSources = jsonRoot.get("sources");
			ArrayList<Source> sources = new ArrayList<Source>();
			for(JsonElement jSource : jSources.getAsJsonArray()) {
				Source source = gson.fromJson(jSource, Source.class);
				JsonObject jStructures = jSource.getAsJsonObject().get("structure").getAsJsonObject();	
				String index = jSource.getAsJsonObject().get("id").getAsString();
				sources.add(source);
				int iconOffset = jSource.getAsJsonObject().get("favicon").getAsInt();
				iconMap.put(index, iconOffset);
				//---Build source.structure map for field types---
				getStructureMap(jStructures, source, "result");
			}
			
			return sources;
		} else {
			return null;
		}

	}
	/**
	 * Every entry of the element's "subset" object becomes a ResultItemType keyed by its field
	 * name. The element itself is then read as a ResultItemSubsetType that carries this map, and
	 * getSubsetResultMapList later uses the map to type each subset field.
	 */
	private ResultItemType buildSubsetResultItemType(JsonObject jStructureElement) {
		 //First create the subset map
		JsonObject jSubset = jStructureElement.get("subset").getAsJsonObject();
		HashMap<String, ResultItemType> subsetTypeMap = new HashMap<String, ResultItemType>();
		 for(Map.Entry<String, JsonElement> jSubsetEntry : jSubset.entrySet()) {
			 String subsetItemFieldName = jSubsetEntry.getKey();
			 ResultItemType subsetItemType = gson.fromJson(jSubsetEntry.getValue(), ResultItemType.class);
			 subsetTypeMap.put(subsetItemFieldName, subsetItemType);
		 }
		 ResultItemSubsetType resultItemType = gson.fromJson(jStructureElement, ResultItemSubsetType.class);
		resultItemType.setSubsetTypes(subsetTypeMap);
		return resultItemType;
	}
	
	/**
	 * Picks the Gson target class from the type string, ignoring case: "subset" builds a subset
	 * type with its child map, "date" gives ResultItemDateType, and any other string, "subresult"
	 * included, gives a plain ResultItemType.
	 */
	private ResultItemType getResultItemType(JsonObject jStructureElement, String fieldName, String type) {
		ResultItemType resultItemType;
		if(type.equalsIgnoreCase("subset")) {
			resultItemType = buildSubsetResultItemType(jStructureElement);
		} else if(type.equalsIgnoreCase("date")) {
			resultItemType = gson.fromJson(jStructureElement, ResultItemDateType.class);
		} else {
			resultItemType = gson.fromJson(jStructureElement, ResultItemType.class);
		}
		
		return resultItemType;
	}
	
	/**
	 * Every entry must be an object with a "type" string. A field whose "system" flag is missing
	 * or false is typed from its JSON. A field with "system" true gets a fixed system type with
	 * position -1. A "subresult" field recurses, registering its nested fields under a branch
	 * named after the field. For example, field "jobs" puts its children under branch "jobs",
	 * while "jobs" itself stays under the parent branch.
	 */
	public void getStructureMap(JsonObject jStructures, Source source, String branch) {
		//---Build source.structure map for field types---
		HashMap<String, ResultItemType> structureMap = new HashMap<String, ResultItemType>();
		ResultItemType resultItemType;
		for(Map.Entry<String, JsonElement> jStructureEntry : jStructures.entrySet()) {
			//Structure/Subset field object
			JsonObject jStructureElement = jStructureEntry.getValue().getAsJsonObject();
			//Get Field Name
			String fieldName = jStructureEntry.getKey();
			//Get Field Type
			String type = jStructureElement.get("type").getAsString();
			JsonElement jsonIsSystem = jStructureElement.get("system");
			if(jsonIsSystem == null || !jsonIsSystem.getAsBoolean()) {
			    if(type.equalsIgnoreCase("subresult")) {
                    //Subresult fields are registered under their own branch
                    JsonObject subresult = jStructureEntry.getValue().getAsJsonObject().get("subresult").getAsJsonObject();
                    getStructureMap(subresult, source, fieldName);
                    resultItemType = getResultItemType(jStructureElement, fieldName, type);
                } else {
                    resultItemType = getResultItemType(jStructureElement, fieldName, type);
                }
    			if(resultItemType != null) {
    				source.addType(branch, fieldName, resultItemType);
    			}		
			} else {
			    resultItemType = new ResultItemType(fieldName, true, "system", -1);
			    structureMap.put(fieldName, resultItemType);
			    source.addType(branch, fieldName, resultItemType);
			}
		}
		
		
	}
	
	/**
	 * Spaces become "+", so "Ann Lee" is sent as "Ann+Lee". Only the first element of "sources" is
	 * read, for "found", "more_results_url" and "results". "results" is either a plain array,
	 * parsed under branch "result", or an object whose keys are subresult branch names, each
	 * holding an array. Any exception is printed and rethrown, so callers never get a partly built
	 * Result.
	 */
	public Result getSearchResults(String fullname, String index) throws Exception {
		Result result = null;
		try {
			String query = fullname.replaceAll(" ", "+");
			String url = 	URLBuilder.buildSearchURL("http://lookup.example/search?lang=%s&country=%s&api_key=%s&api_sig=%s&signature=%s&format=json&fullname=%s&sources=%s", query, index);
			JsonParser jsonParser = new JsonParser();
			String jsonData = getJSONData(url);
			JsonObject jsonRoot = jsonParser.parse(jsonData).getAsJsonObject();
			long noOfResults = jsonRoot.get("sources").getAsJsonArray().get(0).getAsJsonObject().get("found").getAsLong();
			String more_results_url = jsonRoot.get("sources").getAsJsonArray().get(0).getAsJsonObject().get("more_results_url").getAsString();
			result = new Result(noOfResults, fullname, more_results_url);
			if(noOfResults > 0) {
				JsonElement jResults = jsonRoot.get("sources").getAsJsonArray().get(0).getAsJsonObject().get("results");
				if(jResults.isJsonArray()) {
					buildResultFromArray(jResults.getAsJsonArray(), result, index, "result");
				} else if(jResults.isJsonObject()) {
					for(Map.Entry<String, JsonElement> subresult : jResults.getAsJsonObject().entrySet()) {
						String key = subresult.getKey();
						JsonArray jsonArray = subresult.getValue().getAsJsonArray();
						buildResultFromArray(jsonArray, result, index, key);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// callers report the failure: SearchAction as a failed search, the headlines screen
			// with the error dialog
			throw e;
		}
		return result;
	}
	
	/**
	 * Each array element is one result object, and every key in it must have a type registered on
	 * the source for this branch. Otherwise getType yields nothing to call getType on. System
	 * fields are left out of the ResultMap. Subresult fields are added with a null item. Subset
	 * fields become a list of ResultMaps, and every other field is passed to the factory as its
	 * string value.
	 */
	private void buildResultFromArray(JsonArray jResultArray, Result result, String index, String branch) {
		//Extract the result
		for(JsonElement jResultElement : jResultArray) {
			//Iterate through the elements...
			//Create a hashmap of this result instance
			ResultMap resultMap = new ResultMap();
			for(Map.Entry<String, JsonElement> jResultField : jResultElement.getAsJsonObject().entrySet()) {
				String key = jResultField.getKey();
				iResultMapItem resultMapItem = null;
				//resultMap is a map of fields to there associated type
				ResultItemType resultItemType = WowApp.getSource(index).getType(branch, key);
				if(resultItemType.getType() != ResultItemType.SYSTEM) {
					if(resultItemType.getType() == ResultItemType.SUBSET) {
						JsonArray subsetArray = jResultField.getValue().getAsJsonArray();
						if(subsetArray != null) {
							ArrayList<ResultMap> subsetResultMapList = getSubsetResultMapList(subsetArray, resultItemType);
							resultMapItem = ResultMapItemFactory.getResultMapItem(resultItemType, subsetResultMapList);
						}
					} else if(resultItemType.getType() == ResultItemType.SUBRESULT) {
						//Ignore System types for now
					} else {
						String value = getValueAsString(jResultField.getValue());
						resultMapItem = ResultMapItemFactory.getResultMapItem(resultItemType, value);	
					}
				  			
					resultMap.add(key, resultMapItem);
				}

			}
			result.addResultMap(resultMap);
		}
	}
	
	/**
	 * Builds one ResultMap per subset item. Object items type each field through the subset type
	 * map. A primitive item is stored under the localized name of whichever type the subset map's
	 * key iteration yields first, and with several types that choice depends on HashMap order. A
	 * nested array still adds an empty ResultMap, so the list size always equals the array size.
	 */
	private ArrayList<ResultMap> getSubsetResultMapList(JsonArray subsetArray, ResultItemType resultItemType) {
		ArrayList<ResultMap> subsetResultMapList = new ArrayList<ResultMap>();
	
		for(JsonElement subsetItem : subsetArray) {
			ResultMap subsetResultMap = new ResultMap();
			if(subsetItem.isJsonObject()) {
				JsonObject jSubsetItemFields = subsetItem.getAsJsonObject();
				for(Map.Entry<String, JsonElement> jSubsetItemField : jSubsetItemFields.entrySet()) {
					String key = jSubsetItemField.getKey();
					String value = getValueAsString(jSubsetItemField.getValue());
					ResultItemType subsetResultItemType = ((ResultItemSubsetType)resultItemType).getSubsetItemType(key);
					iResultMapItem subsetResultMapItem = ResultMapItemFactory.getResultMapItem(subsetResultItemType, value);
					subsetResultMap.add(key, subsetResultMapItem);
				}
			} else if(!subsetItem.isJsonArray()) {
				HashMap<String,ResultItemType> types = ((ResultItemSubsetType)resultItemType).getSubsetTypes();
				ResultItemType subsetResultItemType = types.get(types.keySet().iterator().next());
				String value = getValueAsString(subsetItem.getAsJsonPrimitive());
				iResultMapItem subsetResultMapItem = ResultMapItemFactory.getResultMapItem(subsetResultItemType, value);
				subsetResultMap.add(subsetResultItemType.getLocalizedName(), subsetResultMapItem);
				
			}
			subsetResultMapList.add(subsetResultMap);
		}
		
		return subsetResultMapList;
	}
	
	/**
	 * Replaces the static list instead of appending, so categories from earlier calls do not build
	 * up.
	 */
	public void setCategories(JsonElement jCategories) {
		categories = new ArrayList<Category>();
		for(JsonElement category : jCategories.getAsJsonArray()) {
			Category cat = gson.fromJson(category, Category.class);
			categories.add(cat);
		}
	}
	
	public ArrayList<Category> getCategories() {
		return categories;
	}
	
	public HashMap<String, Integer> getIconMap() {
		return iconMap;
	} 
	
	/**
	 * Polls the active network up to MAX_CONNECTION_CHECKS times, sleeping CHECK_INTERVAL after
	 * each miss. If no connected network appears, it throws ConnectException. An empty body counts
	 * as a failed request. Each failure adds 2 to tries, so the count runs 2, 4, 6 and the third
	 * failure, at 6 > MAX_TRIES of 5, rethrows. That allows at most three requests, 1 s apart.
	 */
	public String getJSONData(String url) throws Exception {
		String result;
		HttpURLConnection urlConnection = null;
		boolean connected = false;
		int tries;
		ConnectivityManager conMan; 
		Context context = WowApp.getInstance().getApplicationContext();
		conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
		for(tries = 0; tries < MAX_CONNECTION_CHECKS; tries++) {
			NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
			if(networkInfo != null) {
				NetworkInfo.State networkState = conMan.getActiveNetworkInfo().getState();
				if(networkState == NetworkInfo.State.CONNECTED) {
					connected = true;
					break;
				}
			}
			Thread.sleep(CHECK_INTERVAL);
		}
		if(connected) {
			tries = 0;
			while(true) {
				try {
					URL obj = new URL(url);
		
					// Create connection
					urlConnection = (HttpURLConnection) obj.openConnection();

					urlConnection.setConnectTimeout(SOCKETTIMEOUT);
					urlConnection.setReadTimeout(READTIMEOUT);
					urlConnection.connect();
		
					// The reader has no charset argument, so the body is decoded with the platform
					// default charset, and each line gets a trailing "\n".
					BufferedReader bfr = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), 8192);
					StringBuilder buff = new StringBuilder();
					String line = null;
					while((line = bfr.readLine()) != null) {
						buff.append(line + "\n");
					}
		
					bfr.close();
					result = buff.toString();
					if(result.equals("")) {
						throw new IllegalArgumentException();
					} else {
						break;
					}
		
				} catch(Exception ex) {
					ex.printStackTrace();
					// releases the failed request's stream and socket before the next try
					if(urlConnection != null) {
						urlConnection.disconnect();
					}
					Thread.sleep(CONNECT_INTERVAL);
					// every failed request advances the counter by two
					tries += 2;
					if(tries > MAX_TRIES) {
						throw ex;
					}
				}
		
			}
			// Reached only through the break after a non-empty body has been read, so
			// urlConnection is set here.
			urlConnection.disconnect(); //close the connection
			if(result == null)
				throw new Exception();
			return result;
		} else {
			throw new ConnectException();
		}

	}
	
	/**
	 * Reads the stream line by line, appending '\n' to each, and always closes the stream in
	 * finally. An IOException mid-read is printed and the text read so far is kept. Output that
	 * ends up empty throws IllegalArgumentException.
	 */
	private String convertStreamToString(InputStream inputStream) throws Exception {
		String line = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream), 8192);
        try {
        	while ((line = br.readLine()) != null) {
                // Read data
                sb.append(line + '\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        String output = sb.toString();
        if(output.equals(""))
        	throw new IllegalArgumentException();
        return output;
	}
	
	/**
	 * Uses the localized URL builder. The response root must be a JSON array, and each element
	 * maps directly onto a NowPopularItem.
	 */
	public ArrayList<NowPopularItem> getNowPopularItems() throws Exception {
		String url = 	URLBuilder.buildGetURL("http://lookup.example/nowpopular?&lang=%s&country=%s&format=json&api_key=%s&api_sig=%s&signature=%s&format=json");
		
		ArrayList<NowPopularItem> npItemList = new ArrayList<NowPopularItem>();
		
		String jsonString = getJSONData(url);

		JsonParser jsonParser = new JsonParser();
		JsonArray jsonRoot = jsonParser.parse(jsonString).getAsJsonArray();
		
		for(JsonElement item : jsonRoot) {
			NowPopularItem npItem = gson.fromJson(item, NowPopularItem.class);
			npItemList.add(npItem);
		}
		
		return npItemList;
	}
	
	/**
	 * Strings and numbers return their getAsString text, and booleans return "true" or "false".
	 * JSON null, objects and arrays all return "".
	 */
	private String getValueAsString(JsonElement jsonElement) {
		String s = "";
		if(jsonElement.isJsonPrimitive()) {
			JsonPrimitive jValue = jsonElement.getAsJsonPrimitive();
			if(jValue.isString()) {
				s = jValue.getAsString();
			} else if(jValue.isNumber()) {
				s = jValue.getAsString();
			} else if(jValue.isBoolean()) {
				s = Boolean.toString(jValue.getAsBoolean());
			} else {
				s = "";
			}
		} 
		return s;
	}
}
