/*
 * Plain holder of one user's fields, all public strings.
 */
package com.quaralia.xzrd.model;

public class UserModel {

    public String DisplayName;
    public String JB;
    public String LoginID;
    public String Partisan;
    public String SerialNum;
    public String Tel;
    public String UserGuid;

}
