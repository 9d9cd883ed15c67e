/*
 * Sign item with a guid and a name; isSelected is a string flag that starts at "0".
 */
package com.quaralia.mobileoa.model;

public class MOAEmailSignModel {

    public String SignGuid;
    public String SignName;
    public String isSelected = "0";

}
