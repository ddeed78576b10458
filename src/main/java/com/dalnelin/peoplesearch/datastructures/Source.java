package com.dalnelin.peoplesearch.datastructures;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * One search source, holding its field-to-type maps, enabled flag, search state and latest result.
 */
public class Source {

    private Bitmap icon = null;
    private Boolean enabled = true;
    /**
     * Holds one of the STATE_ constants. setState stores any int without checking.
     */
    private int state = Source.STATE_INITIAL;
    private Result result = null;

    private final String name;
    private final String id;
    private final String category;
    private final int popular;
    private final String type;

    /**
     * Two-level lookup that goes from branch key, then field name, to the type used to display
     * that field.
     */
    private HashMap<String, HashMap<String, ResultItemType>> typeMaps;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_GALLERY = 1;
    public static final int TYPE_INTERNAL_SEARCH = 2;

    public static final int STATE_INITIAL = 0;
    public static final int STATE_SEARCHING = 1;
    public static final int STATE_SEARCHCOMPLETE = 2;
    public static final int STATE_SEARCHERROR = 3;
    public static final int STATE_NORESULTS = 4;

    // Set source defaults..

    public Source () {
        name = "";
        id = "";
        category = "";
        popular = 0;
        type = "";

        typeMaps = new HashMap<String, HashMap<String, ResultItemType>>();
    }

    // Getters and Setters..

    public String getName() { return name; }
    public String getId() { return id; }
    public String getCategory() { return category; }
    /**
     * Stored as an int, and any non-zero value counts as popular.
     */
    public Boolean isPopular() { return popular != 0; }

    public void setIcon(Bitmap _icon) {
        icon = _icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setResult(Result _result) {
        result = _result;
    }

    public Result getResult() {
        return result;
    }

    // Functions to add/retrieve result item types for the code..

    public void addType (String typeMapKey, String field_name, ResultItemType type) {
        HashMap<String, ResultItemType> typeMap;

        // Reuses the existing inner map so earlier fields of the same branch are kept. Adding a
        // field name twice replaces its type.
        if (typeMaps.containsKey(typeMapKey)) {
            typeMap = typeMaps.get(typeMapKey);
        } else {
            typeMap = new HashMap<String, ResultItemType>();
        }

        typeMap.put(field_name, type);
        typeMaps.put(typeMapKey, typeMap);
    }

    public ResultItemType getType(String branch, String key) {
        if (typeMaps.containsKey(branch)) {
            HashMap<String, ResultItemType> typeMap = typeMaps.get(branch);

            if (typeMap.containsKey(key)) {
                return typeMap.get(key);
            }
        }
        // An unknown branch or field falls back to the shared default type instead of failing.
        return ResultItemType.defaultType;
    }

    // Functions that return source information..

    public Boolean isEnabled() {
        return enabled;
    }

    // Return source type (zero means it's a normal result source, one means its a gallery source, two an internal search source)..

    public int getSourceType() {
        // The match is case-insensitive. Any text other than "gallery" or "internal_search" yields
        // TYPE_NORMAL.
        int source_type = TYPE_NORMAL;

        if (type.equalsIgnoreCase("gallery")) {
            source_type = TYPE_GALLERY;
        } else if (type.equalsIgnoreCase("internal_search")) {
            source_type = TYPE_INTERNAL_SEARCH;
        }

        return source_type;
    }

    // Function that enables/disables this source..

    public void setEnabled(Boolean value) {
        enabled = value;
    }

    // Function that enables/disables this source..

    public void setEnabled(int _value) {
        // Any non-zero value enables the source, and 0 disables it.
        enabled = _value != 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int _state) {
        state = _state;
    }
}
