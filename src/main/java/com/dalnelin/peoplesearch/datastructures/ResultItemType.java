package com.dalnelin.peoplesearch.datastructures;

import com.dalnelin.peoplesearch.interfaces.iResultItemType;

public class ResultItemType implements iResultItemType {
    
    private String localized;
    private boolean optional;
    private String type;
    private int level;
    
    public ResultItemType () {
        
    }
    
    public ResultItemType (String _name, boolean _optional, String _type, int _level) {
        this.optional = _optional;
        this.type = _type;
        this.level = _level;
    }
    
    /**
     * Sets the localized name that getLocalizedName and getFormattedName read.
     */
    public ResultItemType (String _name, String _localized, boolean _optional, String _type, int _level) {
        this (_name, _optional, _type, _level);
        this.localized = _localized;
    }
    
    public boolean isOptional () {
        return this.optional;
    }
    
    // Maps the type name to its numeric type code; unknown names count as string (0)
    public int getType () {
        // numeric and int share code 9, and system is -1. A null type, which the no-argument
        // constructor leaves, throws NullPointerException.
        return this.type.equalsIgnoreCase("string") ? 0 : 
               this.type.equalsIgnoreCase("url") ? 1 : 
               this.type.equalsIgnoreCase("image") ? 2 : 
               this.type.equalsIgnoreCase("text") ? 3 :
               this.type.equalsIgnoreCase("avatar") ? 4 :
               this.type.equalsIgnoreCase("subset") ? 5 :
               this.type.equalsIgnoreCase("emailaddress") ? 6 :
               this.type.equalsIgnoreCase("phonenumber") ? 8 :
               this.type.equalsIgnoreCase("numeric") ? 9 :
               this.type.equalsIgnoreCase("int") ? 9 :
               this.type.equalsIgnoreCase("date") ? 7 :
               this.type.equalsIgnoreCase("system") ? -1 :
               this.type.equalsIgnoreCase("subresult") ? 10 :
               0;
    }
    
    public int getLevel () {
        return this.level;
    }
    
    public String getLocalizedName () {
        return this.localized;
    }
    
    /**
     * Capitalizes the first letter and lowercases the rest, e.g. "HOME phone" becomes "Home
     * phone".
     */
    public String getFormattedName () {
        // Needs a non-empty localized name: an empty one throws StringIndexOutOfBoundsException
        // and a null one NullPointerException.
        String firstLetter = this.localized.substring(0, 1);
        String remainder = this.localized.substring(1);
        
        return firstLetter.toUpperCase() + remainder.toLowerCase();
    }

}
