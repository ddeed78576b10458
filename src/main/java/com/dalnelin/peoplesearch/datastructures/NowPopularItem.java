/*
 * Holds one entry of a popular-names list: the name parts, two URLs and a rank. The no-argument
 * constructor numbers items from a class-wide counter, while the full constructor takes the rank
 * as given and leaves the counter alone.
 */
package com.dalnelin.peoplesearch.datastructures;

public class NowPopularItem {
    /**
     * Shared by all instances. resetRank sets it back so the next no-argument item gets rank 1,
     * for example 1, 2, 3, reset, 1.
     */
    private static int rankCounter = 1;
    private String firstname;
    private String lastname;
    private String fullname;
    private String fullurl;
    private String url;
    private int rank;
    
    public NowPopularItem () {
        this.firstname = "";
        this.lastname = "";
        this.fullname = "";
        this.fullurl = "";
        this.url = "";
        this.rank = rankCounter++;
    }
    public NowPopularItem(String _firstName, String _lastName, String _fullName, String _fullUrl, String _url, int _rank) {
        this.firstname = _firstName;
        this.lastname = _lastName;
        this.fullname = _fullName;
        this.fullurl = _fullUrl;
        this.url = _url;
        this.rank = _rank;
    }
    
    public String getFirstName () {
        return this.firstname;
    }
    
    public String getLastName () {
        return this.lastname;
    }
    
    public int getRank () {
        return this.rank;
    }
    
    public static void resetRank () {
        NowPopularItem.rankCounter = 1;
    }
    
    public String getFullName () {
        return this.fullname;
    }
}
