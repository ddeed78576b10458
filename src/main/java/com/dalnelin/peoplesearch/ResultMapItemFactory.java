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
	 * The numeric type codes decide the item class; the order of the cases has no effect.
	 */
	public static iResultMapItem getResultMapItem(ResultItemType type, String value){
		iResultMapItem item = null;
		switch(type.getType()){
		case(1):{
			item = new ResultMapURLItem(type, value);
			break;
		}
		case(0):{
			item = new ResultMapStringItem(type, value);
			break;
		}
		case(2):{
			item = new ResultMapImageItem(type, value);
			break;
		}
		case(7):{
			item = new ResultMapDateItem(type, value);
			break;
		}
		case(6):{
			item = new ResultMapEmailItem(type, value);
			break;
		}
		case(3):{
			item = new ResultMapTextItem(type, value);
			break;
		}
		case(4):{
			item = new ResultMapAvatarItem(type, value);
			break;
		}
		case(8):{
			item = new ResultMapPhoneNumberItem(type, value);
			break;
		}
		case(9):{
			item = new ResultMapNumericItem(type, value);
			break;
		}
		case(5):{
			// subset types carry no string value
			item = new ResultMapStringItem(type,"");
			break;
		}
		default:{
			// Unknown codes fall back to a string item; here a null value throws, unlike the other
			// branches.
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
		case(5):{
			item = new ResultMapSubsetItem(type, value);
			break;
		}
		}
		return item;
	}

}
