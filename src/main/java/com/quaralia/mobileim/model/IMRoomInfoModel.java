/*
 * String fields describing a discussion group, like the group model but without type; all start
 * null.
 */
package com.quaralia.mobileim.model;

/**
 * 讨论组
 */
public class IMRoomInfoModel {
    public String roomid;
    public String roomname;
    public String introduction;
    public String notice;
    public String joinsetting;
    public String creatorid;
    public String ownerid;
    public String ownerusertype;
    public String namepy;
    public String createtime;
}
