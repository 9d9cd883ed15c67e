/*
 * Tab bar fragment that publishes its most recently created instance in a static field, so other
 * code can switch tabs. setItem selects a tab as if it had been tapped.
 */
package com.quaralia.xzrd.frgs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;

/**
 * 主界面的tab栏（同FrmMainTabbarFragment，共用index与tabModels）
 */
public class XZMainTabbarFragment extends FrmMainTabbarFragment {

    /**
     * Set in onCreateView, and null until the first view has been created.
     */
    public static XZMainTabbarFragment tabbarFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabbarFragment = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 显示第index个tab的界面
     */
    public void setItem(int index) {
        tabbarItemClickListener(index);
    }
}
