/*
 * Holds one opinion text string, with no other fields or logic.
 */
package com.quaralia.mobileoa.model;

public class MOATodoOpinionModel {

    public String OpinionText;

}
