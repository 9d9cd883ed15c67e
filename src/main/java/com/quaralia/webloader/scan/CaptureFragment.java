/*
 * Scan screen fragment that takes the code's text from a text box rather than a camera. OK sets an
 * OK result carrying the typed text under SCAN_RESULT and a fixed QR_CODE format, the same extras
 * a zxing scan result carries, then finishes the host activity. Its request code is the zxing
 * integrator's, so EJSFragment treats the result as the answer to openScan.
 */
package com.quaralia.webloader.scan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;
import com.quaralia.frame.R;

/**
 * The scan view. Without a camera decoder in the build the code's text is entered in a box; OK returns it
 * as the scanner does (extra SCAN_RESULT).
 */
public class CaptureFragment extends Fragment {
    public static final String KEY_IS_ORIENTATION_LOCKED = "SCAN_ORIENTATION_LOCKED";
    public static final int REQUEST_CODE = IntentIntegrator.REQUEST_CODE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The orientation is locked to the current one only when the starting Intent asks for it.
        if (getActivity().getIntent().getBooleanExtra(KEY_IS_ORIENTATION_LOCKED, false)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        View view = inflater.inflate(R.layout.webloader_capture, container, false);
        final EditText etScanText = (EditText) view.findViewById(R.id.etScanText);
        view.findViewById(R.id.btnScanOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("SCAN_RESULT", etScanText.getText().toString());
                intent.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        return view;
    }
}
