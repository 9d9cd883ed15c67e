/*
 * Serializable mail detail: header fields, body text and its attachment list, whose elements are
 * also Serializable.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;
import java.util.List;

public class MOAEmailDetailModel implements Serializable {

    public String MAILGUID;
    public String Subject;
    public String FROMDISPNAME;
    public String FromUserGuid;
    public String SENDTIME;
    public String MailContent;
    public List<MOAEmailAttachModel> attachList;

}
