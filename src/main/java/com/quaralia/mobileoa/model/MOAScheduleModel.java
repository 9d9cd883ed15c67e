/*
 * Serializable schedule entry of strings: id, subject, location, importance, description, start
 * and end times, TXMobile, send time and IFNotice.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

public class MOAScheduleModel implements Serializable {

    public String ActivityID;
    public String Subject;
    public String Location;
    public String Importance;
    public String ActivityDescription;
    public String FromDateTime;
    public String ToDateTime;
    public String TXMobile;
    public String SendTime;
    public String IFNotice;

}
