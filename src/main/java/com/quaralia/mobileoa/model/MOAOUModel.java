/*
 * Plain department record of strings: guid, name, parent guid, two has-child flags, order number,
 * NamePYShou and Mark.
 */
package com.quaralia.mobileoa.model;

public class MOAOUModel {

    public String OUGuid;
    public String OUName;
    public String ParentOUGuid;
    public String HasChildOu;
    public String HasChildUser;
    public String OrderNum;
    public String NamePYShou;
    public String Mark;

}
