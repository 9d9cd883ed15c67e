/*
 * Plain holder for one mail list row: guid, subject, sender, send time and read flag.
 */
package com.quaralia.mobileoa.model;

public class MOAEmaiListlModel {

    public String MAILGUID;
    public String Subject;
    public String FROMDISPNAME;
    public String SENDTIME;
    public String haveread;

}
