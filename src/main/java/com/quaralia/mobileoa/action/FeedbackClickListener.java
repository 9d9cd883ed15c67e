/*
 * Handles a click on the feedback settings row by starting the framework's input activity, with no
 * extras, from the builder's activity.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;

import com.quaralia.frame.actys.FrmInputActivity;
import com.quaralia.mobileoa.model.SetItem;

class FeedbackClickListener implements SetItem.SetItemClickListener {
    final SettingItemsBuilder owner;

    FeedbackClickListener(SettingItemsBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void click() {
        Intent intent = new Intent(owner.activity, FrmInputActivity.class);
        owner.activity.startActivity(intent);
    }
}
