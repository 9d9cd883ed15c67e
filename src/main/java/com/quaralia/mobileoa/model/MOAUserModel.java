/*
 * Flat user profile made of public string fields, from guid and login id to contact details, photo
 * URL and sequence id.
 */
package com.quaralia.mobileoa.model;

import com.google.gson.Gson;

public class MOAUserModel {

    public String UserGuid;
    public String LoginID;
    public String DisplayName;
    public String OUGuid;
    public String OrderNumber;
    public String Title;
    public String TelephoneOffice;
    public String TelephoneHome;
    public String Mobile;
    public String Email;
    public String Sex;
    public String Fax;
    public String PostalAddress;
    public String PostalCode;
    public String PhotoUrl;
    public String Description;
    public String ShortMobile;
    public String QQNumber;
    public String NTXExtNumber;
    public String NamePYShou;
    public String SequenceId;
    public String Mark;

    /**
     * Creates a new Gson on each call and writes every field by name; under Gson's default
     * settings, null fields are left out.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

}
