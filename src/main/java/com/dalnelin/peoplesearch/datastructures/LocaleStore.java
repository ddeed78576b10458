/*
 * Holds lists of country and language strings and hands back the stored lists themselves, not
 * copies.
 */
package com.dalnelin.peoplesearch.datastructures;

import java.util.List;

public class LocaleStore {
    private List<String> countries;
    private List<String> languages;
    
    public List<String> getCountries() {
        return countries;
    }
    
    public List<String> getLanguages() {
        return languages;
    }
}
