package com.quaralia.mobileoa.model;

import java.io.Serializable;
import java.util.List;

public class MOAOperationModel implements Serializable {

    public String OperationName;
    public String OperationGuid;
    public String DefaultOpinion;
    public String Is_ShowOperationPage;
    public String Is_RequireOpinion;
    public String IsSongPY;
    public String PYNeedUsers;
    public List<MOATargetActivityInfoModel> TargetActivityList;

}
