/*
 * Plain web info row: guid, title, date and read flag.
 */
package com.quaralia.mobileoa.model;

public class MOAWebInfoModel {

    public String InfoGuid;
    public String Title;
    public String InfoDate;
    public String IsRead;

}
