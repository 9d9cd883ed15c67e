/*
 * Handles a click on the security settings row by starting the security-settings activity from the
 * activity held by the builder that created this listener.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;

import com.quaralia.mobileoa.actys.MOASecuritySettingActivity;
import com.quaralia.mobileoa.model.SetItem;

class SecuritySettingClickListener implements SetItem.SetItemClickListener {
    final SettingItemsBuilder owner;

    SecuritySettingClickListener(SettingItemsBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void click() {
        Intent intent = new Intent(owner.activity, MOASecuritySettingActivity.class);
        owner.activity.startActivity(intent);
    }
}
