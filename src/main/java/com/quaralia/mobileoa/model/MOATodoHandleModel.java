package com.quaralia.mobileoa.model;

public class MOATodoHandleModel {

    public String MessageItemGuid;
    public String Title;
    public String SenderName;
    public String SendTime;
    public String CanHanle;

}
