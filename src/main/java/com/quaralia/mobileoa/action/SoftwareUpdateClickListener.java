/*
 * Starts an update check on the builder's activity when the update row is clicked, passing a
 * callback that shows the already-latest message.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.support.UpdateHelper;
import com.quaralia.mobileoa.model.SetItem;

class SoftwareUpdateClickListener implements SetItem.SetItemClickListener {
    final SettingItemsBuilder owner;

    SoftwareUpdateClickListener(SettingItemsBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void click() {
        UpdateHelper.checkUpdate(owner.activity, new LatestVersionCallback(this));
    }
}
