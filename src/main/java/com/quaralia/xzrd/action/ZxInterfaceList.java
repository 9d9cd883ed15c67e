/*
 * Keeps a shared, modifiable list of five server interface names, filled once when the class is
 * first loaded.
 */
package com.quaralia.xzrd.action;

import java.util.ArrayList;

public class ZxInterfaceList {

    public static ArrayList<String> frameInterfaceArray = new ArrayList<String>();
    static{
        frameInterfaceArray.add("UserLogin");
        frameInterfaceArray.add("GetUserInfoByGuid");
        frameInterfaceArray.add("GetYJDWList");
        frameInterfaceArray.add("GetWYList");
        frameInterfaceArray.add("GetHYWD");

    }

}
