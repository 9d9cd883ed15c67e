/*
 * Shows the activity_contast layout with the base navigation bar hidden and has no other
 * behaviour.
 */
package com.quaralia.xzrd.actys;

import android.os.Bundle;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

public class ContastActivity extends MOABaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_contast);
        getNbBar().hide();
    }
}
