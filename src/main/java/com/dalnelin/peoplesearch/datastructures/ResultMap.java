/*
 * Collects the displayable fields of one result, keyed by item and valued by the field's key
 * string. The TreeMap orders items by type level through ResultMapItem.compareTo, so iteration
 * runs from the lowest level up.
 */
package com.dalnelin.peoplesearch.datastructures;

import com.dalnelin.peoplesearch.interfaces.iResultMapItem;

import java.util.Iterator;
import java.util.TreeMap;

public class ResultMap {
    
    private TreeMap<iResultMapItem, String> resultMap;
    
    public ResultMap () {
        this.resultMap = new TreeMap<iResultMapItem, String>();
    }
    
    public void add(String key, iResultMapItem resultMapItem) {
        // Items of equal level compare as equal, so adding a second level-2 item keeps the first
        // item and replaces its key string.
        this.resultMap.put(resultMapItem, key);
    }
    
    
    public TreeMap<iResultMapItem, String> getMap () {
        return this.resultMap;
    }
    
    public ResultMapItem getItem (String key) {
        
        for (Iterator<iResultMapItem> iterator = this.resultMap.keySet().iterator(); iterator.hasNext();) {
            // Every key must be a ResultMapItem, or this cast throws ClassCastException.
            ResultMapItem resultItem = (ResultMapItem) iterator.next();
            String resultMapKey = this.resultMap.get(resultItem);
            
            // Scans in level order and returns the first match, or null when none matches.
            if (resultMapKey.equals(key))
                return resultItem;
        }
        
        return null;
    }
    
    public ResultMapItem getItemByType (int type) {
        for (Iterator<iResultMapItem> iterator = this.resultMap.keySet().iterator(); iterator.hasNext();) {
            ResultMapItem resultItem = (ResultMapItem) iterator.next();
            int itemType = resultItem.getType().getType();
            
            // Returns the lowest-level item whose type name maps to the requested code.
            if (itemType == type)
                return resultItem;
        }
        
        return null;
    }
    
    public int getSize () {
        return this.resultMap.size();
    }

}
