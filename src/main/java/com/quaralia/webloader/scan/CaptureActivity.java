/*
 * Activity that only hosts a CaptureFragment. The fragment is added on first creation only,
 * because after recreation the fragment manager restores it.
 */
package com.quaralia.webloader.scan;

import android.app.Activity;
import android.os.Bundle;

/**
 * Scan screen: hosts CaptureFragment.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new CaptureFragment()).commit();
        }
    }
}
