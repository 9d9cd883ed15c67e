/*
 * Contact list entry with a name, a combined department and title line, sort letters, a photo URL,
 * a user guid and a map of user data.
 */
package com.quaralia.mobileoa.model;

import java.util.HashMap;

public class MOASortModel {

    private String name;
    private String title;
    private String sortLetters;
    public String photoUrl;
    public String UserGuid;
    public HashMap<String, Object> userMap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores ouName alone when title is null or empty; otherwise it stores ouName, a space and
     * title, so "Sales" and "Lead" give "Sales Lead".
     */
    public void setTitle(String ouName, String title) {
        this.title = title == null || title.length() == 0 ? ouName : ouName + " " + title;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
