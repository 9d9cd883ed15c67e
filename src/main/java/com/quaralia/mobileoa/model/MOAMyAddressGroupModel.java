/*
 * Plain holder that pairs an address group's guid with its name.
 */
package com.quaralia.mobileoa.model;

public class MOAMyAddressGroupModel {

    public String GroupGuid;
    public String GroupName;

}
