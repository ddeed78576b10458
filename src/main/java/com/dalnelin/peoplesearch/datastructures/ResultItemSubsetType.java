/*
 * ResultItemType whose entries hold nested item types, looked up by key in a map.
 */
package com.dalnelin.peoplesearch.datastructures;

import com.dalnelin.peoplesearch.interfaces.iResultItemType;

import java.util.HashMap;

public class ResultItemSubsetType extends ResultItemType implements iResultItemType {
    
    /**
     * Stays null after the no-argument constructor until setSubsetTypes runs. The map passed in is
     * stored as is, not copied.
     */
    private HashMap<String, ResultItemType> subsetTypes;
    
    public ResultItemSubsetType () {
        super();
    }
    
    public ResultItemSubsetType (String name, String localizedName, boolean optional, String type, int level, HashMap<String, ResultItemType> _subsetTypes) {
        super(name, localizedName, optional, type, level);
        this.subsetTypes = _subsetTypes;
    }
    
    public HashMap<String, ResultItemType> getSubsetTypes () {
        return this.subsetTypes;
    }
    
    /**
     * Returns null for a key that is not in the map.
     */
    public ResultItemType getSubsetItemType (String key) {
        return this.subsetTypes.get(key);
    }
    
    public void setSubsetTypes (HashMap<String, ResultItemType> _subsetTypes) {
        this.subsetTypes = _subsetTypes;
    }

}
