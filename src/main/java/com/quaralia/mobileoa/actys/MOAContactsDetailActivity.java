/*
 * Shows one contact's name, department, photo and six labelled detail rows, all read from the
 * userMap extra. Rows are built in a loop from the parallel labels and keys arrays; non-empty
 * number rows get a click that opens phoneAction, which offers a call or an SMS through PhoneUtil.
 * Every lookup goes through value, so a missing map or key shows as an empty string.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.sort.PhoneUtil;
import com.quaralia.frame.support.ServiceConfig;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 人员详情：显示"userMap"中的人员信息，点击号码可拨打电话或发送短信
 */
public class MOAContactsDetailActivity extends MOABaseActivity {

    /**
     * labels and keys are read at the same index, so they must stay the same length and order.
     */
    final String[] labels = {"职务", "手机", "短号", "办公电话", "家庭电话", "邮箱"};
    final String[] keys = {"Title", "Mobile", "ShortMobile", "TelephoneOffice", "TelephoneHome", "Email"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_contacts_detail);
        getNbBar().setNBTitle("人员详情");
        HashMap<String, Object> userMap = (HashMap<String, Object>) getIntent().getSerializableExtra("userMap");
        ((TextView) findViewById(R.id.tvName)).setText(value(userMap, "DisplayName"));
        ((TextView) findViewById(R.id.tvOU)).setText(value(userMap, "OUName"));
        ImageLoader.getInstance().displayImage(ContactPhotoUtils.getPhotoUrl(value(userMap, "UserGuid")),
                (ImageView) findViewById(R.id.ivPhoto),
                ServiceConfig.buildImageOptions(0, R.drawable.img_man_head_bg, false, false));
        LinearLayout linItems = (LinearLayout) findViewById(R.id.linItems);
        for (int i = 0; i < keys.length; i++) {
            final String text = value(userMap, keys[i]);
            // Inflating against linItems with attachToRoot false gives the row the parent's layout
            // params while leaving the add to the end of the loop.
            View row = LayoutInflater.from(this).inflate(R.layout.moa_setting_item, linItems, false);
            ((TextView) row.findViewById(R.id.tvTitle)).setText(labels[i]);
            ((TextView) row.findViewById(R.id.tvTips)).setText(text);
            // 职务和邮箱之间的各项是号码
            if (i > 0 && i < keys.length - 1 && !TextUtils.isEmpty(text)) {
                // With six keys the condition admits indexes 1 to 4; an empty number gets no click
                // listener.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneAction(text);
                    }
                });
            }
            linItems.addView(row);
        }
    }

    /**
     * Dialog item 0 dials; any other item opens an SMS to the number with an empty body.
     */
    void phoneAction(final String number) {
        new AlertDialog.Builder(this).setTitle(number)
                .setItems(new String[]{"拨打电话", "发送短信"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            PhoneUtil.dial(getContext(), number);
                        } else {
                            PhoneUtil.sendSms(getContext(), number, "");
                        }
                    }
                }).show();
    }

    /**
     * A null map or missing key yields an empty string; other values use toString.
     */
    static String value(HashMap<String, Object> map, String key) {
        Object v = map == null ? null : map.get(key);
        return v == null ? "" : v.toString();
    }
}
