/*
 * Pairs a ResultItemType with its content string and a localized name. All three are set once in
 * the constructor, have no setters and are read through getters.
 */
package com.dalnelin.peoplesearch.datastructures;

public class ResultItem {
    
    private ResultItemType type;
    private String content;
    private String localizedName;
    
    public ResultItem (ResultItemType _type, String _content, String _localizedName) {
        this.type = _type;
        this.content = _content;
        this.localizedName = _localizedName;
    }
    
    public String getContent () {
        return this.content;
    }
    
    public ResultItemType getType () {
        return this.type;
    }
    
    public String getLocalizedName () {
        return this.localizedName;
    }

}
