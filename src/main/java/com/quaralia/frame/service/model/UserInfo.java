package com.quaralia.frame.service.model;

/**
 * 登录用户
 */
public class UserInfo {
    public String guid;
    public String displayName;
    public String loginId;
    public String password;
}
