/*
 * Base for the displayable fields of a result. Each item holds a ResultItemType and raw content,
 * and subclasses build the Android view. Items compare by their type level, which is what orders
 * them inside ResultMap.
 */
package com.dalnelin.peoplesearch.datastructures;

import android.content.Context;
import android.view.View;

import com.dalnelin.peoplesearch.interfaces.iResultMapItem;

import org.apache.commons.lang.StringEscapeUtils;

abstract class ResultMapItem implements Comparable, iResultMapItem {
    
    protected ResultItemType type;
    protected String content;
    private String fieldName;
    
    public ResultMapItem (ResultItemType _type, String _content) {
        this.type = _type;
        this.content = _content;
    }
    
    public String getContent () {
        return this.content;
    }
    
    public ResultItemType getType () {
        return this.type;
    }
    
    public String getFieldName () {
        return this.fieldName;
    }
    
    public String getSanitizedContent (String data) {
        // Decodes HTML entities, then trims, e.g. "&amp; Co " becomes "& Co".
        return StringEscapeUtils.unescapeHtml(data).trim();
    }
    
    public int compareTo (Object pResultMapItem) {
        // Throws ClassCastException if the other object is not a ResultMapItem.
        int comparisonValue = ((ResultMapItem)pResultMapItem).getType().getLevel();
        int myValue = this.type.getLevel();
        
        // Sorts ascending by level: level 1 against level 3 gives -2, so level 1 comes first.
        return myValue - comparisonValue;
    }
    
    public abstract View getView (Context context);
}
