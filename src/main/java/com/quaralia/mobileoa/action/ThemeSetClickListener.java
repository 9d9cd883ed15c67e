/*
 * Handles a click on the theme settings row by starting the theme selection activity from the
 * activity held by the builder that created this listener.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;

import com.quaralia.mobileoa.actys.MOAThemeSetActivity;
import com.quaralia.mobileoa.model.SetItem;

class ThemeSetClickListener implements SetItem.SetItemClickListener {
    final SettingItemsBuilder owner;

    ThemeSetClickListener(SettingItemsBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void click() {
        Intent intent = new Intent(owner.activity, MOAThemeSetActivity.class);
        owner.activity.startActivity(intent);
    }
}
