/*
 * Plain holder for a net disk file's guid, name and size, all strings.
 */
package com.quaralia.mobileoa.model;

public class MOANetDiskFileInfoModel {

    public String FileGuid;
    public String FileName;
    public String FileSize;

}
