package com.quaralia.xzrd.action;

import java.util.ArrayList;

public class ZxInterfaceList {

    /**
     * Names of interface calls, filled once when the class loads.
     */
    public static ArrayList<String> frameIntefaceArray = new ArrayList<String>();
    static{
        frameIntefaceArray.add("UserLogin");
        frameIntefaceArray.add("GetUserInfoByGuid");
        frameIntefaceArray.add("GetYJDWList");
        frameIntefaceArray.add("GetWYList");
        frameIntefaceArray.add("GetHYWD");

    }

}
