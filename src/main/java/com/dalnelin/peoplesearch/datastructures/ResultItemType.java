/*
 * Describes one field of a result: whether it is optional, a type name, a localized label and a
 * level. getType turns the type name into an iResultItemType code, getLevel orders items through
 * ResultMapItem.compareTo, and getFormattedName prepares the label for display.
 */
package com.dalnelin.peoplesearch.datastructures;

import com.dalnelin.peoplesearch.interfaces.iResultItemType;

public class ResultItemType implements iResultItemType {
    
    /**
     * Stays null when the four-argument or no-argument constructor is used, and getFormattedName
     * then throws NullPointerException.
     */
    private String localized;
    private boolean optional;
    private String type;
    /**
     * Lower levels sort first in a ResultMap, and the display items render level 1 as a bold value
     * without the label.
     */
    private int level;
    
    public ResultItemType () {
        
    }
    
    public ResultItemType (String _name, boolean _optional, String _type, int _level) {
        this.optional = _optional;
        this.type = _type;
        this.level = _level;
    }
    
    public ResultItemType (String _name, String _localized, boolean _optional, String _type, int _level) {
        // Chains to the four-argument constructor, then adds the label.
        this (_name, _optional, _type, _level);
        this.localized = _localized;
    }
    
    public boolean isOptional () {
        return this.optional;
    }
    
    // Maps the type name to its type code; unknown names count as STRING
    public int getType () {
        // numeric and int share NUMERIC. A null type, which the no-argument constructor leaves,
        // throws NullPointerException.
        return this.type.equalsIgnoreCase("string") ? STRING : 
               this.type.equalsIgnoreCase("url") ? URL : 
               this.type.equalsIgnoreCase("image") ? IMAGE : 
               this.type.equalsIgnoreCase("text") ? TEXT :
               this.type.equalsIgnoreCase("avatar") ? AVATAR :
               this.type.equalsIgnoreCase("subset") ? SUBSET :
               this.type.equalsIgnoreCase("emailaddress") ? EMAIL :
               this.type.equalsIgnoreCase("phonenumber") ? PHONENUMBER :
               this.type.equalsIgnoreCase("numeric") ? NUMERIC :
               this.type.equalsIgnoreCase("int") ? NUMERIC :
               this.type.equalsIgnoreCase("date") ? DATE :
               this.type.equalsIgnoreCase("system") ? SYSTEM :
               this.type.equalsIgnoreCase("subresult") ? SUBRESULT :
               STRING;
    }
    
    public int getLevel () {
        return this.level;
    }
    
    public String getLocalizedName () {
        return this.localized;
    }
    
    public String getFormattedName () {
        // Needs at least one character, because an empty label throws
        // StringIndexOutOfBoundsException; for example "EMAIL address" becomes "Email address".
        String firstLetter = this.localized.substring(0, 1);
        String remainder = this.localized.substring(1);
        
        return firstLetter.toUpperCase() + remainder.toLowerCase();
    }

}
