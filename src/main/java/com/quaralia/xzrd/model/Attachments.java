/*
 * Serializable carrier of one attachment's fields, all public strings. UploadTask reads only
 * AttachPath from it, as the local file to send.
 */
package com.quaralia.xzrd.model;

import java.io.Serializable;

public class Attachments implements Serializable {

    public String AttachGuid;
    public String AttachPath;
    public String FileName;
    public String FileContent;
    public String CaseGuid;
    public String AttachType;
    public String AttachFileName;
    //照片2进制编码
    public String AttContent;
    public String AttFileName;
    public String AttachLength;
    public String ImgPath;
    public String DateTime;
    public String FileDate;
    public String UploadUserDisplayName;
    public String UploadDateTime;
    public String AttachUrl;
    public String CliengGuid;
}
