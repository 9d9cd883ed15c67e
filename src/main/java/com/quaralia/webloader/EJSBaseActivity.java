package com.quaralia.webloader;

import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * Base of the web page hosts: the app's activity with navigation bar.
 */
public class EJSBaseActivity extends MOABaseActivity {
}
