/*
 * Starts the barcode scan screen from the fragment and leaves the reply to the fragment, which
 * holds the callback under the tag openScan.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.actys.common.FrmScanActivity;
import com.quaralia.webloader.scan.CaptureFragment;
import com.quaralia.webloader.view.EJSFragment;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * 打开扫码界面
 */
final class OpenScanRunnable implements Runnable {


    final EJSFragment webLoader;
    final boolean isOrientationLocked;
    final Callback callback;


    OpenScanRunnable(EJSFragment webLoader, boolean isOrientationLocked, Callback callback) {
        this.webLoader = webLoader;
        this.isOrientationLocked = isOrientationLocked;
        this.callback = callback;
    }


    public void run() {
        // Built on the fragment, so the scan result is delivered to the fragment's activity-result
        // handling.
        IntentIntegrator integrator = new IntentIntegrator(webLoader);
        // Limits the scan intent to this app's own package, so no outside scanner app is offered.
        integrator.setSingleTargetApplication(webLoader.getActivity().getPackageName()); // FrmScanActivity
        integrator.addExtra(CaptureFragment.KEY_IS_ORIENTATION_LOCKED, isOrientationLocked);
        integrator.initiateScan();
        //设置回调
        webLoader.setEjsCallback(callback, "openScan");
    }
}
