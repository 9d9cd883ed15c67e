/*
 * Holds one member's fields as strings; every field is null until assigned.
 */
package com.quaralia.mobileim.model;

/**
 * 群组/讨论组成员
 */
public class IMGroupMemberModel {
    public String memberid;
    public String name;
    public String ismanager;
    public String lastrecvmsgid;
    public String msghintsetting;
    public String jointime;
    public String modifycardbymng;
}
