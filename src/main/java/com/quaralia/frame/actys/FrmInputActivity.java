/*
 * Feedback screen where the user types text and taps the navigation bar's right text to submit it
 * through FeedbackTask. Empty or whitespace-only text is ignored; otherwise a non-cancelable
 * loading dialog stays up until the task reports back. A result equal to Boolean.TRUE shows a
 * success toast and closes the screen; any other result shows a failure toast and keeps the text.
 */
package com.quaralia.frame.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaralia.frame.R;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.service.FeedbackTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * 意见反馈：输入内容，点右上角提交（FeedbackTask）
 */
public class FrmInputActivity extends MOABaseActivity {

    EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayout must run before findViewById, because it inflates the content into the base
        // layout.
        setLayout(R.layout.frm_input_layout);
        getNbBar().setNBTitle(getString(R.string.frm_feedback_title));
        getNbBar().nbRightText.setText(R.string.frm_submit);
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        etInput = (EditText) findViewById(R.id.etInput);
    }

    @Override
    public void onNBRight() {
        String content = etInput.getText().toString().trim();
        if (content.length() == 0) {
            return;
        }
        showLoading();
        FeedbackTask task = new FeedbackTask();
        task.content = content;
        // The loading dialog is hidden in both the success and the failure branch.
        task.refreshHandler = new SearchCallbacks.SearchListener() {
            @Override
            public void refresh(Object result) {
                hideLoading();
                if (Boolean.TRUE.equals(result)) {
                    Toast.makeText(getContext(), R.string.frm_submit_ok, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getContext(), R.string.frm_submit_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.start();
    }
}
