package com.quaralia.webloader.contact;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.webloader.action.WebloaderAction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The person chooser started for a result: the chosen users go back as a JSON array in extra resultData.
 */
public class SelectContactActivity extends MOAChoosePersonActivity {
    public static final String IN_SINGLE_MODE = "IN_SINGLE_MODE";
    public static final String IN_SELECTED_INFO_LIST = "IN_SELECTED_INFO_LIST";
    public static final String IN_QUERY_PRARMS = "IN_QUERY_PRARMS";
    public static final String TITLE_TEXT = "TITLE_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra(IN_SINGLE_MODE, false)) {
            getIntent().putExtra(Choose_Tag_Single, "1");
        }
        singleCheckCallBack = new SingleCheckCallBack() {
            @Override
            public void singleCheckCallBack(String tag, MOAUserModel checkedUser) {
                ArrayList<MOAUserModel> users = new ArrayList<MOAUserModel>();
                users.add(checkedUser);
                returnUsers(users);
            }
        };
        checkCallBack = new CheckCallBack() {
            @Override
            public void checkedCallBack(String tag, ArrayList<MOAUserModel> checkedUser,
                    HashMap<String, Object> checkObject) {
                returnUsers(checkedUser);
            }
        };
        super.onCreate(savedInstanceState);
        getNbBar().setNBTitle(getIntent().getStringExtra(TITLE_TEXT));
    }

    private void returnUsers(ArrayList<MOAUserModel> users) {
        setResult(RESULT_OK, new Intent().putExtra(WebloaderAction.RESULT_DATA, new Gson().toJson(users)));
    }
}
