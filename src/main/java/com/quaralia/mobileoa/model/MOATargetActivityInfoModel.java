/*
 * Serializable target activity record: name, guid, flags for editing and selecting users, split
 * type, a PDF sign flag, and two Transactor holders for the default and filter handler lists.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * 去向活动；也用作当前步骤信息（ActivityName, SplitType, CanPDFSign）
 */
public class MOATargetActivityInfoModel implements Serializable {

    public String ActivityName;
    public String ActivityGuid;
    public String Is_TargetTransactor_Editable;
    public String Is_ShowSelectUser;
    public String SplitType;
    public String CanPDFSign;
    public Transactor DefaultTransactorList;
    public Transactor TransactorFilterList;

    /**
     * 处理人，UserGuid / UserName 为以";"分隔的列表
     */
    public static class Transactor implements Serializable {
        public String UserGuid;
        public String UserName;
    }

}
