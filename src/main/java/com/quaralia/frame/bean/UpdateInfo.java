/*
 * Holds a new version's number and its release notes as public fields.
 */
package com.quaralia.frame.bean;

/**
 * 新版本信息：版本号与更新说明
 */
public class UpdateInfo {
    public String version;
    public String description;
}
