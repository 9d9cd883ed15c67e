/*
 * Turns the gesture-lock pattern on or off with a switch. Switching on with no stored pattern
 * launches LockPatternActivity to create one, and switching off with a stored pattern launches it
 * to compare against the pattern in LockPatternStore. onActivityResult then saves or clears the
 * stored pattern, or resets the switch to match the store when the flow fails or is cancelled.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.support.LockPatternStore;

import haibison.android.lockpattern.LockPatternActivity;

/**
 * 安全设置界面
 */
public class MOASecuritySettingActivity extends MOABaseActivity implements CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.swLockPattern)
    Switch swLockPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_securitysetting);
        getNbBar().setNBTitle("安全设置");

        swLockPattern.setOnCheckedChangeListener(this);


        // The listener is already attached, so this call can fire onCheckedChanged, but it
        // launches nothing because the switch then matches whether a pattern is stored.
        swLockPattern.setChecked(LockPatternStore.hasLockPattern());
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

        if (checked) {
            if (!LockPatternStore.hasLockPattern()) {
                // Create a new pattern
                Intent intent = LockPatternActivity.newIntentToCreatePattern(getActivity());
                startActivityForResult(intent, 1001);
            }
        } else {
            if (LockPatternStore.hasLockPattern()) {
                // Verify the stored pattern
                Intent intent = LockPatternActivity.newIntentToComparePattern(getContext(),
                        LockPatternStore.loadLockPattern().toCharArray());
                startActivityForResult(intent, 1002);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            // 1001 returns a new pattern to store; 1002 means the stored pattern was drawn
            // correctly, so it is removed. The switch is already off at that point, so
            // setChecked(false) raises no change event.
            if (requestCode == 1001) {
                char[] pattern = intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                LockPatternStore.saveLockPattern(pattern);
            } else if (requestCode == 1002) {
                // 手势密码验证成功
                StatusDialogHelper.showMessage(getContext(), "验证成功");
                swLockPattern.setChecked(false);
                LockPatternStore.clearLockPattern();
            }
        } else if (resultCode == LockPatternActivity.RESULT_FAILED) {
            // 手势密码验证失败
            swLockPattern.setChecked(LockPatternStore.hasLockPattern());
            StatusDialogHelper.showMessage(getContext(), "手势密码验证失败");
        } else {
            // On failure or cancel the switch returns to the stored state; for example, a
            // cancelled creation leaves no pattern, so the switch turns off. Re-checking it while
            // a pattern is stored launches nothing.
            swLockPattern.setChecked(LockPatternStore.hasLockPattern());
        }
    }

}
