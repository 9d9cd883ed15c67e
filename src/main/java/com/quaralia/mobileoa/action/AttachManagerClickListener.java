/*
 * Handles a click on the attachment-management settings row by starting the download attachment
 * manager activity from the activity held by the builder that created this listener.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;

import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;
import com.quaralia.mobileoa.model.SetItem;

class AttachManagerClickListener implements SetItem.SetItemClickListener {
    final SettingItemsBuilder owner;

    AttachManagerClickListener(SettingItemsBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void click() {
        Intent intent = new Intent(owner.activity, MOADownloadAttachManagerActivity.class);
        owner.activity.startActivity(intent);
    }
}
