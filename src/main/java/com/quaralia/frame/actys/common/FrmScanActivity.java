package com.quaralia.frame.actys.common;

import com.quaralia.webloader.scan.CaptureActivity;

/**
 * The scan screen under the name IntentIntegrator targets (action com.google.zxing.client.android.SCAN).
 */
public class FrmScanActivity extends CaptureActivity {
}
