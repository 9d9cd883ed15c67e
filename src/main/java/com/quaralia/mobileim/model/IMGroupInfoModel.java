/*
 * Plain holder of a group's descriptive fields, all strings with no defaults, so unset ones stay
 * null.
 */
package com.quaralia.mobileim.model;

/**
 * 群组
 */
public class IMGroupInfoModel {
    public String groupid;
    public String groupname;
    public String introduction;
    public String notice;
    public String joinsetting;
    public String creatorid;
    public String ownerid;
    public String ownerusertype;
    public String namepy;
    public String type;
    public String createtime;
}
