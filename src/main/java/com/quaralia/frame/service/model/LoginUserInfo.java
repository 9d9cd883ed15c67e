package com.quaralia.frame.service.model;

/**
 * UserLogin2返回的用户信息，loginResult为"true"时登录成功
 */
public class LoginUserInfo extends UserInfo {
    public String loginResult;
}
