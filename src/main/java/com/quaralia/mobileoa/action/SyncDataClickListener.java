/*
 * Starts data sync with a wait UI when the sync row is clicked; the builder's activity must be a
 * settings activity, or the cast fails.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.model.SetItem;

class SyncDataClickListener implements SetItem.SetItemClickListener {
    final SettingItemsBuilder owner;

    SyncDataClickListener(SettingItemsBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void click() {
        ((MOASettingActivity) owner.activity).synDataAndShowWaitUI();
    }
}
