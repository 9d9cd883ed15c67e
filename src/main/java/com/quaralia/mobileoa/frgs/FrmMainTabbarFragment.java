/*
 * Hosts the bottom tab bar and switches the tab fragments shown in R.id.frgContent. The static
 * tabModels default to three tabs and are replaced by other sets when isWxxEnable() returns 1 or
 * 2. The static index, 1 by default and restored from saved state, selects the tab. setItem adds
 * that tab's fragment the first time, tagged by class name, or shows it again, and hides every
 * other tab's fragment. mainTabbarFragment exposes this instance so other screens can change tab
 * badges.
 */
package com.quaralia.mobileoa.frgs;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaralia.easeim.EaseIMAction;
import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.TabBar;
import com.quaralia.frame.core.controls.model.TabModel;
import com.quaralia.mobileim.action.FileTransferHelper;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 系统主功能界面，为程序提供显示入口和各功能模块之间切换
 *
 */
public class FrmMainTabbarFragment extends Fragment implements TabBar.OnTabClickListener {

    public TabBar tabbar;

    // 请根据个人的需要设置tab-item
    public static TabModel[] tabModels = new TabModel[]{
            new TabModel("提醒", R.drawable.moa_tab_remind_normal, R.drawable.moa_tab_remind_selected, new FrmMessageAlertsListFragment()),
            new TabModel("应用", R.drawable.moa_tab_app_normal, R.drawable.moa_tab_app_selected, new FrmMainAppFragment()),
            new TabModel("通讯录", R.drawable.moa_tabbar_contacts_normal, R.drawable.moa_tabbar_contacts_selected, new FrmContactsFragment()),
    };

    /**
     * Static, so the selection outlives this instance. The default 1 is the second entry, "应用" in
     * the default array.
     */
    public static int index = 1;

    /**
     * Set in onCreateView and null before that, so callers such as changeTips users must run
     * afterwards.
     */
    public static FrmMainTabbarFragment mainTabbarFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainTabbarFragment = this;

        View tabbarLayout = inflater.inflate(R.layout.frm_maintabbarlayout, null);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        LinearLayout llTabbar = (LinearLayout) tabbarLayout.findViewById(R.id.llTabbar);

        //微信相关功能是否显示
        if (MOABaseInfo.isWxxEnable() == 1) {
            // The replacement set is written into the static field, so it stays in place for later
            // instances.
            tabModels = FileTransferHelper.getTabItems();
        } else if (MOABaseInfo.isWxxEnable() == 2) {
            tabModels = EaseIMAction.getTabItems();
        }

        // One tab view per model, each with weight 1 so the tabs share the bar's width equally.
        for (int i = 0; i < tabModels.length; i++) {

            View tabitem = inflater.inflate(R.layout.frm_tabitem, null);

            llTabbar.addView(tabitem, lParams);

        }

        tabbar = new TabBar(llTabbar, tabModels);

        tabbar.setBackgroundColor(getResources().getColor(R.color.tab_bg));
        tabbar.setOnItemClickListener(this);
        tabbar.init();

        if (savedInstanceState != null) {
            // The saved index overrides the static one; 1 is used if the key is missing.
            index = savedInstanceState.getInt("index", 1);
        }
        setDefaultIndex(index);

        return tabbarLayout;
    }

    /**
     * 设置首页是哪个tab-item的界面
     */
    private void setDefaultIndex(int index) {
        setItem();
        tabbar.selectItem(index);
    }

    //改变提醒数量
    public void changeTips(int index, String num) {
        tabbar.setBadge(index, num);
    }

    @Override
    public void tabbarItemClickListener(int index) {
        FrmMainTabbarFragment.index = index;
        setItem();
    }

    private void setItem() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment tabFragment = tabModels[index].fragment;
        // Fragments are found by their class name as tag, so each tab must use a distinct fragment
        // class. The same instance from tabModels is reused across switches.
        Fragment fragment = getFragmentManager().findFragmentByTag(tabFragment.getClass().getName());
        if (fragment == null) {
            transaction.add(R.id.frgContent, tabFragment, tabFragment.getClass().getName());
        } else {
            transaction.show(fragment);
        }

        // Hides every other tab's fragment that has been added, so only the selected one is
        // visible after the commit.
        for (int i = 0; i < tabModels.length; i++) {

            if (i != index) {
                fragment = getFragmentManager().findFragmentByTag(tabModels[i].fragment.getClass().getName());
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
    }

}
