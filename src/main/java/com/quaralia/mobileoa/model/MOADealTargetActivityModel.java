/*
 * Activity guid and handler string; CommitTask sends each one as a TargetList entry.
 */
package com.quaralia.mobileoa.model;

public class MOADealTargetActivityModel {

    public String ActivityGuid;
    public String HandlePerson;

}
