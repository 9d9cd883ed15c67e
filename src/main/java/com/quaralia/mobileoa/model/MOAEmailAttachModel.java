/*
 * Serializable pair of an attachment guid and a file name for one mail.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

public class MOAEmailAttachModel implements Serializable {

    public String AttachGuid;
    public String ATTACHFILENAME;

}
