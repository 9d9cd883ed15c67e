/*
 * Plain holder that pairs an address book object's guid with its name.
 */
package com.quaralia.mobileoa.model;

public class MOAMyAddressBookModel {

    public String ObjectGuid;
    public String ObjectName;

}
