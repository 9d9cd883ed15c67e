/*
 * Shows the push-notification settings as four switches, filled from the stored values that
 * MessagePushHelper.loadPushSettings returns, and writes each later toggle back at once through
 * MessagePushHelper.savePushSetting under a fixed key per switch. The block holding the sound,
 * vibration and micro-back switches is visible only while the main notify switch is on. The row
 * with id rl_wxx and its two divider lines are hidden when MOABaseInfo.isWxxEnable() returns 0.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MessagePushHelper;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class MOASettingMessagePushActivity extends MOABaseActivity {

    @InjectView(R.id.switchNotify)
    Switch switchNotify;

    @InjectView(R.id.switchSound)
    Switch switchSound;

    @InjectView(R.id.switchViba)
    Switch switchViba;

    @InjectView(R.id.switchMicroBackReceive)
    Switch switchMicroBackReceive;

    @InjectView(R.id.subSetItem)
    LinearLayout subSetItem;

    MOASetMessagePushModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_set_messagepush);
        getNbBar().setNBTitle("推送设置");

        // The switches are set from this model before any listener is attached, so filling them
        // here saves nothing.
        model = MessagePushHelper.loadPushSettings();

        switchNotify.setChecked(model.isNotifyEnable());
        // On load the sub-settings start hidden when notifications are off; from then on the
        // notify listener shows or hides them on each toggle.
        if (!model.isNotifyEnable()) {
            subSetItem.setVisibility(View.GONE);
        }
        switchSound.setChecked(model.isSoundEnable());
        switchViba.setChecked(model.isVibaEnable());
        switchMicroBackReceive.setChecked(model.isMicroBackEnable());

        switchNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is stored under the notify key and the sub-settings are shown or
                // hidden to match; the three sub-switches keep their stored values while hidden.
                if (isChecked) {
                    subSetItem.setVisibility(View.VISIBLE);
                    MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY", true);
                } else {
                    subSetItem.setVisibility(View.GONE);
                    MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY", false);
                }

            }
        });
        // The sound, vibration and micro-back listeners each only save the switch's new state
        // under their own key.
        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_SOUND", true);
                } else {
                    MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_SOUND", false);
                }

            }
        });
        switchViba.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_VIBA", true);
                } else {
                    MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_VIBA", false);
                }

            }
        });
        switchMicroBackReceive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE", true);
                } else {
                    MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE", false);
                }

            }
        });
        // Only a result of exactly 0 hides the row and its two lines; any other value leaves them
        // visible.
        if(MOABaseInfo.isWxxEnable() == 0){
            View rl_wxx = findViewById(R.id.rl_wxx);
            rl_wxx.setVisibility(View.GONE);
            View iv_line1 = findViewById(R.id.iv_line1);
            iv_line1.setVisibility(View.GONE);
            View iv_line2 = findViewById(R.id.iv_line2);
            iv_line2.setVisibility(View.GONE);
        }
    }

}
