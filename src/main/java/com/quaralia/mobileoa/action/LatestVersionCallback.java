/*
 * Callback given to the update check; when it is invoked, it shows a status message on the
 * settings builder's activity saying the app is already the newest version.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.support.UpdateHelper;

class LatestVersionCallback implements UpdateHelper.UpdateCallback {
    final SoftwareUpdateClickListener updateItem;

    LatestVersionCallback(SoftwareUpdateClickListener updateItem) {
        this.updateItem = updateItem;
    }

    @Override
    public void deal() {
        StatusDialogHelper.showMessage(updateItem.owner.activity, "当前已经是最新版本");
    }
}
