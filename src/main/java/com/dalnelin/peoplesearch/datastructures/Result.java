/*
 * Holds one search response: the total result count, a full name, a link for more results, and the
 * list of ResultMap entries added one by one through addResultMap.
 */
package com.dalnelin.peoplesearch.datastructures;

import java.util.ArrayList;

public class Result {
    
    private long number_of_results;
    private String fullname;
    private ArrayList<ResultMap> resultList;
    private String more_results_url;
    
    /**
     * Leaves the count at 0 and the strings null; only the list is created.
     */
    public Result() {
        this.resultList = new ArrayList<ResultMap>();
    }
    
    public Result(long _numberOfResults, String _fullname, String _more_results_url) {
        this.number_of_results = _numberOfResults;
        this.fullname = _fullname;
        this.more_results_url = _more_results_url;
        this.resultList = new ArrayList<ResultMap>();
    }
    
    public long getNumberOfResults () {
        return this.number_of_results;
    }
    
    public void addResultMap (ResultMap resultMap) {
        this.resultList.add(resultMap);
    }
    
    /**
     * Returns the stored list itself, so changes made by callers show up here.
     */
    public ArrayList<ResultMap> getResultList () {
        return this.resultList;
    }
    
    public String getMoreResultsUrl () {
        return this.more_results_url;
    }
    
    public String getFullName () {
        return this.fullname;
    }
}
