/*
 * Date variant of ResultItemType. The six-argument constructor hands the name, localized name,
 * optional flag, type name and level to the superclass constructor.
 */
package com.dalnelin.peoplesearch.datastructures;

import com.dalnelin.peoplesearch.interfaces.iResultItemType;

public class ResultItemDateType extends ResultItemType implements iResultItemType {
    
    private String date_format;
    
    public ResultItemDateType() {
        super();
    }
    
    public ResultItemDateType(String name, String localizedName, boolean optional, String type, int level, String format) {
        super(name, localizedName, optional, type, level);
    }

}
