/*
 * Handles a click on the message-push settings row by starting the push-settings activity from the
 * activity held by the builder that created this listener.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;

import com.quaralia.mobileoa.actys.MOASettingMessagePushActivity;
import com.quaralia.mobileoa.model.SetItem;

class MessagePushClickListener implements SetItem.SetItemClickListener {
    final SettingItemsBuilder owner;

    MessagePushClickListener(SettingItemsBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void click() {
        Intent intent = new Intent(owner.activity, MOASettingMessagePushActivity.class);
        owner.activity.startActivity(intent);
    }
}
