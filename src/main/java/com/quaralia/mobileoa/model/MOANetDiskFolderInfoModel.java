/*
 * Plain holder that pairs a net disk folder id with its name.
 */
package com.quaralia.mobileoa.model;

public class MOANetDiskFolderInfoModel {

    public String FolderID;
    public String FolderName;

}
