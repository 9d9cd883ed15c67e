/*
 * Plain holder for one feedback entry: display name, feedback time and content.
 */
package com.quaralia.mobileoa.model;

public class MOAEmailFeedBackModel {

    public String DisplayName;
    public String FeedBackTime;
    public String Content;

}
