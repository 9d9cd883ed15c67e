/*
 * Opens the about screen when its settings row is clicked, starting that activity with an explicit
 * intent from the activity held by the builder.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;

import com.quaralia.mobileoa.actys.MOAAboutActivity;
import com.quaralia.mobileoa.model.SetItem;

class AboutClickListener implements SetItem.SetItemClickListener {
    final SettingItemsBuilder owner;

    AboutClickListener(SettingItemsBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void click() {
        Intent intent = new Intent(owner.activity, MOAAboutActivity.class);
        owner.activity.startActivity(intent);
    }
}
