/*
 * Turns a ResultItemType code plus a value into the matching result map item class. The string
 * overload covers the single-value types, while the list overload builds only subset items from a
 * list of nested result maps. Callers choose the overload by the kind of value they hold.
 */
package com.dalnelin.peoplesearch;

import com.dalnelin.peoplesearch.datastructures.ResultItemType;
import com.dalnelin.peoplesearch.datastructures.ResultMap;
import com.dalnelin.peoplesearch.datastructures.ResultMapAvatarItem;
import com.dalnelin.peoplesearch.datastructures.ResultMapDateItem;
import com.dalnelin.peoplesearch.datastructures.ResultMapEmailItem;
import com.dalnelin.peoplesearch.datastructures.ResultMapImageItem;
import com.dalnelin.peoplesearch.datastructures.ResultMapNumericItem;
import com.dalnelin.peoplesearch.datastructures.ResultMapPhoneNumberItem;
import com.dalnelin.peoplesearch.datastructures.ResultMapStringItem;
import com.dalnelin.peoplesearch.datastructures.ResultMapSubsetItem;
import com.dalnelin.peoplesearch.datastructures.ResultMapTextItem;
import com.dalnelin.peoplesearch.datastructures.ResultMapURLItem;
import com.dalnelin.peoplesearch.interfaces.iResultMapItem;

import java.util.ArrayList;

public class ResultMapItemFactory {
	
	/**
	 * The type codes decide the item class; the order of the cases has no effect.
	 */
	public static iResultMapItem getResultMapItem(ResultItemType type, String value){
		iResultMapItem item = null;
		// A null type throws NullPointerException here, before any case is reached.
		switch(type.getType()){
		case(ResultItemType.URL):{
			item = new ResultMapURLItem(type, value);
			break;
		}
		case(ResultItemType.STRING):{
			item = new ResultMapStringItem(type, value);
			break;
		}
		case(ResultItemType.IMAGE):{
			item = new ResultMapImageItem(type, value);
			break;
		}
		case(ResultItemType.DATE):{
			item = new ResultMapDateItem(type, value);
			break;
		}
		case(ResultItemType.EMAIL):{
			item = new ResultMapEmailItem(type, value);
			break;
		}
		case(ResultItemType.TEXT):{
			item = new ResultMapTextItem(type, value);
			break;
		}
		case(ResultItemType.AVATAR):{
			item = new ResultMapAvatarItem(type, value);
			break;
		}
		case(ResultItemType.PHONENUMBER):{
			item = new ResultMapPhoneNumberItem(type, value);
			break;
		}
		case(ResultItemType.NUMERIC):{
			item = new ResultMapNumericItem(type, value);
			break;
		}
		case(ResultItemType.SUBSET):{
			// subset types carry no string value
			item = new ResultMapStringItem(type,"");
			break;
		}
		default:{
			// Unknown codes fall back to a plain string item. Calling toString on a String gives
			// the same text, but a null value throws here, whereas the named cases hand null to
			// their constructors unchanged.
			item = new ResultMapStringItem(type, value.toString());
		}
		}
		return item;
	}
	
	
	/**
	 * Used for putting subsets inside the result map; returns null for any other type
	 */
	public static iResultMapItem getResultMapItem(ResultItemType type, ArrayList<ResultMap> value){
		iResultMapItem item = null;
		switch(type.getType()){
		// Any other code skips the switch, so item stays null.
		case(ResultItemType.SUBSET):{
			item = new ResultMapSubsetItem(type, value);
			break;
		}
		}
		return item;
	}

}
