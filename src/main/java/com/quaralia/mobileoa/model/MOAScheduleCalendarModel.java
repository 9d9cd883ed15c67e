/*
 * One calendar cell. Its string flags default to "1" for isShowMonth and to "0" for the others.
 */
package com.quaralia.mobileoa.model;

public class MOAScheduleCalendarModel {

    public String dateStr;
    public String dayofmonth;
    public String chineseDay;
    public String isShowMonth = "1";
    public String isSelected = "0";
    public String isToday = "0";
    public String hasSchedule = "0";

}
