/*
 * Plain strings that link a department guid to a user guid, with a title, phone and order numbers.
 */
package com.quaralia.mobileoa.model;

public class MOASecondOUModel {

    public String OUGuid;
    public String OrderNumber;
    public String Tel;
    public String Title;
    public String UserGuid;
    public String User_OrderNumber;

}
