/*
 * Plain holder for one app module's configuration: ids, names, type, class and package names,
 * URLs, params and a value.
 */
package com.quaralia.mobileoa.model;

public class MOAAppConfigModel {

    public String moduleId;
    public String moduleName;
    public String type;
    public String className;
    public String packageName;
    public String imageUrl;
    public String webUrl;
    public String appUrl;
    public String params;
    public String configValue;

}
