package com.quaralia.frame.theme;

/**
 * 主题：导航栏、返回图标、左侧菜单背景、文字颜色（均为资源名）
 */
public class ThemeInfo {
    public String id;
    public String themeId;
    public String navBarImage;
    public String navBarBackground;
    public String backIcon;
    public String leftMenuBackground;
    public String textColor;
    public String themeColor;
    public String titleColor;
    public String fileRootPath;
    public String fileTitle;
}
