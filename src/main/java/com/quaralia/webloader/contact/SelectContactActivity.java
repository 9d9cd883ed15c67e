/*
 * Turns the web bridge's extras into the extras of the inherited person chooser, writing each on
 * the activity's own intent ahead of super.onCreate: the single-mode flag, a map of preselected
 * users keyed by guid and marked checked, and ';'-joined names and guids of the users that pass
 * both filter conditions. Both selection callbacks, also set before super.onCreate, pass the
 * chosen users to returnUsers, which sets RESULT_OK with the users as JSON. meets tests one filter
 * condition per call.
 */
package com.quaralia.webloader.contact;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.webloader.action.WebloaderAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The person chooser started for a result: the chosen users go back as a JSON array in extra resultData.
 * The bridge's preselected guids and name/guid conditions become the chooser's own preselection and filter.
 */
public class SelectContactActivity extends MOAChoosePersonActivity {
    public static final String IN_SINGLE_MODE = "IN_SINGLE_MODE";
    public static final String IN_SELECTED_INFO_LIST = "IN_SELECTED_INFO_LIST";
    public static final String IN_QUERY_PARAMS = "IN_QUERY_PRARMS";
    public static final String TITLE_TEXT = "TITLE_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The chooser's own single-selection tag takes the string "1"; when the extra is false or
        // absent, nothing is added.
        if (getIntent().getBooleanExtra(IN_SINGLE_MODE, false)) {
            getIntent().putExtra(Choose_Tag_Single, "1");
        }
        ContactSyncAction contacts = new ContactSyncAction(this);
        ArrayList<String> selected = getIntent().getStringArrayListExtra(IN_SELECTED_INFO_LIST);
        if (selected != null) {
            HashMap<String, Object> checked = new HashMap<String, Object>();
            // A guid whose lookup gives an empty map is left out; a guid listed twice overwrites
            // its own entry, so each user appears once in the map.
            for (String guid : selected) {
                HashMap<String, Object> user = contacts.getUserByGuid(guid);
                if (!user.isEmpty()) {
                    user.put("check", true);
                    checked.put(guid, user);
                }
            }
            getIntent().putExtra(CheckObjct, checked);
        }
        // Only the keys filtername and filterguid are read; a null or empty map leaves the chooser
        // unfiltered.
        Map<String, String> query = (Map<String, String>) getIntent().getSerializableExtra(IN_QUERY_PARAMS);
        if (query != null && !query.isEmpty()) {
            // the chooser's own filter lists the people offered: those whose name and guid meet the conditions
            StringBuilder names = new StringBuilder();
            StringBuilder guids = new StringBuilder();
            for (Object entry : contacts.getAllUsers()) {
                HashMap<String, Object> user = (HashMap<String, Object>) entry;
                String name = String.valueOf(user.get("DisplayName"));
                String guid = String.valueOf(user.get("UserGuid"));
                // Both conditions must hold; a key missing from the map counts as met (see meets).
                if (meets(query.get("filtername"), name) && meets(query.get("filterguid"), guid)) {
                    // Each entry ends with ';', e.g. "Ann;Bob;"; if no user passes, both extras
                    // are empty strings.
                    names.append(name).append(';');
                    guids.append(guid).append(';');
                }
            }
            getIntent().putExtra(TransactorFilterUserNamesTAG, names.toString());
            getIntent().putExtra(TransactorFilterUserGuidsTAG, guids.toString());
        }
        // Both callbacks are assigned before super.onCreate, like the extras above.
        singleCheckCallBack = new SingleCheckCallBack() {
            @Override
            public void singleCheckCallBack(String tag, MOAUserModel checkedUser) {
                ArrayList<MOAUserModel> users = new ArrayList<MOAUserModel>();
                users.add(checkedUser);
                // A single choice is wrapped in a one-element list, so the result is a JSON array
                // in both modes.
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

    /**
     * Whether value meets a condition as the bridge writes it, "运算符:notin,a;b；" or "运算符:regex,pattern；";
     * a missing one is met by every value.
     */
    private static boolean meets(String condition, String value) {
        if (condition == null) {
            return true;
        }
        // Strips everything through the first ':' and ends at the last full-width '；':
        // "运算符:notin,a;b；" gives "notin,a;b" and operand "a;b". Without a '；', lastIndexOf is -1
        // and substring throws StringIndexOutOfBoundsException.
        String expression = condition.substring(condition.indexOf(':') + 1, condition.lastIndexOf('；'));
        String operand = expression.substring(expression.indexOf(',') + 1);
        // find matches anywhere in the value, so "regex,an" accepts "Jan"; any operator other than
        // regex is handled as an exclusion list.
        if (expression.startsWith("regex,")) {
            return Pattern.compile(operand).matcher(value).find();
        }
        // The match is exact and case-sensitive: with operand "a;b", value "a" fails and "c"
        // passes.
        return !Arrays.asList(operand.split(";")).contains(value);
    }

    private void returnUsers(ArrayList<MOAUserModel> users) {
        setResult(RESULT_OK, new Intent().putExtra(WebloaderAction.RESULT_DATA, new Gson().toJson(users)));
    }
}
