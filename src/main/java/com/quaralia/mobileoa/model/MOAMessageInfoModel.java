/*
 * Plain message entry: info and mail guids, subject, content, display name and feedback time.
 */
package com.quaralia.mobileoa.model;

public class MOAMessageInfoModel {

    public String InfoGuid;
    public String MailGuid;
    public String Subject;
    public String Content;
    public String DisplayName;
    public String FeedBackTime;

}
