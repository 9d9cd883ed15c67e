/*
 * Lets the user enter the server address. A saved value is shown again. Confirming saves the
 * trimmed text under the CommonConfig.ip key and moves on to MainActivity.
 */
package com.quaralia.xzrd.actys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.xzrd.action.CommonConfig;

public class ConfigActivity extends MOABaseActivity {


    @InjectView(R.id.ip)
    EditText ip;
    @InjectView(R.id.login)
    Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_config);
        getNbBar().setNBTitle("配置ip");
        // An empty stored value leaves the field as the layout defines it.
        if(!ConfigStore.getValue(CommonConfig.ip).equals("")){
            ip.setText(ConfigStore.getValue(CommonConfig.ip));
        }
    }

    @OnClick(R.id.login)
    public void onViewClicked() {
        Intent intent = new Intent(this, MainActivity.class);
        ConfigStore.setValue(CommonConfig.ip,ip.getText().toString().trim());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }
}
