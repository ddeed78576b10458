/*
 * Orders locales by each language's name written in that same language, ignoring case, so Deutsch
 * sorts before English.
 */
package com.dalnelin.peoplesearch.comparators;

import java.util.Comparator;
import java.util.Locale;

public class LanguageDisplayNameComparator implements Comparator<Locale> {
    
    public int compare(Locale object1, Locale object2) {
        return object1.getDisplayLanguage(object1).compareToIgnoreCase(object2.getDisplayLanguage(object2));
    }

}
