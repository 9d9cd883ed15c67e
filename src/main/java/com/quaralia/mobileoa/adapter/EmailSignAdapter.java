/*
 * Lists sign entries as checkboxes. Each row's state lives in the model's isSelected string, where
 * "1" means selected and anything else means not. A click writes back to the model, setSign sets
 * every row at once, and getSelectedGuids joins the selected SignGuid values.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAEmailSignModel;

import java.util.List;

/**
 * 邮件签收项，勾选后以 getSelectedGuids() 取出
 */
public class EmailSignAdapter extends BaseAdapter {
    Context context;
    List<MOAEmailSignModel> list;

    public EmailSignAdapter(Context context, List<MOAEmailSignModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * "1" 全选，"0" 全不选
     */
    public void setSign(String sign) {
        for (MOAEmailSignModel model : list) {
            // Any string is stored as given; only "1" later counts as selected.
            model.isSelected = sign;
        }
        notifyDataSetChanged();
    }

    /**
     * @return 以";"结尾分隔的Guid，未选返回""
     */
    public String getSelectedGuids() {
        String guids = "";
        for (MOAEmailSignModel model : list) {
            if ("1".equals(model.isSelected)) {
                // Each guid is followed by ";", so selecting A and C gives "A;C;" with the
                // trailing separator.
                guids += model.SignGuid + ";";
            }
        }
        return guids;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_email_sign_adapter, null);
        }
        final MOAEmailSignModel model = list.get(position);
        CheckBox cbSign = (CheckBox) convertView.findViewById(R.id.cbSign);
        cbSign.setText(model.SignName);
        cbSign.setChecked("1".equals(model.isSelected));
        // The listener is replaced on every bind, so a recycled checkbox writes to the model at
        // its current position and not to the one it showed first.
        cbSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.isSelected = ((CheckBox) v).isChecked() ? "1" : "0";
            }
        });
        return convertView;
    }
}
