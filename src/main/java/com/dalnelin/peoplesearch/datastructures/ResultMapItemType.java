/*
 * Builds a field description from four strings, turning the optional flag, type name and level
 * into a boolean, an iResultItemType code and an int.
 */
package com.dalnelin.peoplesearch.datastructures;

import com.dalnelin.peoplesearch.interfaces.iResultItemType;

public class ResultMapItemType {
    
    private String fieldName;
    private boolean optional;
    private int type;
    private int level;
    
    public ResultMapItemType (String fieldName, String optional, String type, String level) {
        this.fieldName = fieldName;
        // The test ignores case: "TRUE" and "1" give true, and anything else, such as "yes" or
        // "0", gives false. A null string throws NullPointerException.
        if (optional.equalsIgnoreCase("true") || optional.equalsIgnoreCase("1"))
            this.optional = true;
        else
            this.optional = false;
        
        // Uses the codes of ResultItemType.getType, but "int", "system", "subresult" and unknown
        // names all leave the type at STRING.
        if(type.equalsIgnoreCase("string"))
            this.type = iResultItemType.STRING;
        else if(type.equalsIgnoreCase("url"))
                this.type = iResultItemType.URL;
            else if(type.equalsIgnoreCase("image"))
                    this.type = iResultItemType.IMAGE;
                else if(type.equalsIgnoreCase("text"))
                        this.type = iResultItemType.TEXT;
                    else if(type.equalsIgnoreCase("avatar"))
                            this.type = iResultItemType.AVATAR;
                        else if (type.equalsIgnoreCase("subset"))
                                this.type = iResultItemType.SUBSET;
                            else if (type.equalsIgnoreCase("emailaddress"))
                                    this.type = iResultItemType.EMAIL;
                                else if (type.equalsIgnoreCase("phonenumber"))
                                        this.type = iResultItemType.PHONENUMBER;
                                    else if (type.equalsIgnoreCase("numeric"))
                                            this.type = iResultItemType.NUMERIC; 
                                        else if (type.equalsIgnoreCase("date"))
                                                this.type = iResultItemType.DATE;
        
        // Throws NumberFormatException for text that is not a plain integer: "2" gives 2, but " 2"
        // or "two" fail.
        this.level = Integer.parseInt(level);
    }
    
    public String getName() {
        return this.fieldName;
    }
    
    public boolean isOptional () {
        return this.optional;
    }
    
    /**
     * Returns the code picked in the constructor, for comparison with iResultItemType constants
     * such as EMAIL.
     */
    public int getType () {
        return this.type;
    }
    
    /**
     * Parsed from the level string; where levels order items, lower values sort first.
     */
    public int getLevel () {
        return this.level;
    }

}
