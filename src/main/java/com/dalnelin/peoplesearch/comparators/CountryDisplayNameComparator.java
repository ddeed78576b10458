/*
 * Orders locales alphabetically by country name, ignoring case, with names given in the default
 * locale's language.
 */
package com.dalnelin.peoplesearch.comparators;

import java.util.Comparator;
import java.util.Locale;

public class CountryDisplayNameComparator implements Comparator<Locale> {
    
    public int compare(Locale object1, Locale object2) {
        return object1.getDisplayCountry().compareToIgnoreCase(object2.getDisplayCountry());
    }

}
