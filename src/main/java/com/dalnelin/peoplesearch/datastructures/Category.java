package com.dalnelin.peoplesearch.datastructures;

/**
 * A group of sources, filled by Gson from the "categories" list of getActiveSources. Sources name
 * their category by its id.
 */
public class Category {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
