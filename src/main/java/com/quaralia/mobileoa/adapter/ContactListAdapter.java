/*
 * Renders a contact list of map rows. A row whose "type" is "ou" shows a department name with an
 * arrow. Every other row shows a person, with "Title OUName" as the subtitle and, in multi-select
 * mode, a checkbox that mirrors the row's "check" entry. Callers set showCheck directly, and
 * setSingleMode turns the checkbox off for the rest of this adapter's life.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaralia.frame.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通讯录列表："ou" 行显示部门名和箭头，"user" 行显示姓名、职务和部门，选人时按 "check" 打勾
 */
public class ContactListAdapter extends BaseAdapter {
    ArrayList<HashMap<String, Object>> data;
    Context context;
    /**
     * Public so the owning screen can switch checkboxes on; the change shows at the next getView,
     * e.g. after notifyDataSetChanged.
     */
    public boolean showCheck;
    boolean singleMode;

    public ContactListAdapter(ArrayList<HashMap<String, Object>> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Same as setData: it replaces the list reference and redraws.
     */
    public void updateData(ArrayList<HashMap<String, Object>> data) {
        setData(data);
    }

    public void setSingleMode() {
        singleMode = true;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_contact_list_adapter, null);
        }
        HashMap<String, Object> item = data.get(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
        View ivArrow = convertView.findViewById(R.id.ivArrow);
        CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
        if ("ou".equals(item.get("type"))) {
            tvName.setText(text(item.get("OUName")));
            tvSubTitle.setVisibility(View.GONE);
            ivArrow.setVisibility(View.VISIBLE);
            cbCheck.setVisibility(View.GONE);
        } else {
            tvName.setText(text(item.get("DisplayName")));
            // Missing parts become "" and trim removes the leftover space, so a row with only
            // Title "Manager" shows "Manager" with no trailing space.
            tvSubTitle.setText((text(item.get("Title")) + " " + text(item.get("OUName"))).trim());
            tvSubTitle.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);
            cbCheck.setVisibility(showCheck && !singleMode ? View.VISIBLE : View.GONE);
            // Only a Boolean TRUE value checks the box; a missing key or the string "true" leaves
            // it unchecked.
            cbCheck.setChecked(Boolean.TRUE.equals(item.get("check")));
        }
        return convertView;
    }

    /**
     * Null-safe toString that turns null into "".
     */
    static String text(Object o) {
        return o == null ? "" : o.toString();
    }
}
