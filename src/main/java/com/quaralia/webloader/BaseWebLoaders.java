package com.quaralia.webloader;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.SegLinstener;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.webloader.action.WebloaderAction;
import com.quaralia.webloader.model.EJSModel;
import com.quaralia.webloader.view.EJSFragment;

/**
 * Hosts several EJS pages, switched through a segment control in the navigation bar.
 */

public class BaseWebLoaders extends EJSBaseActivity implements SegLinstener
{
    public static final String PAGE_TITLES = "PAGE_TITLES";
    public static final String PAGE_URLS = "PAGE_URLS";
    private EJSFragment[] webLoaders;
    private EJSModel model;
    private int which;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_ejs_webloader);
        String[] pageTitles = getIntent().getStringArrayExtra(PAGE_TITLES);
        String[] pageUrls = getIntent().getStringArrayExtra(PAGE_URLS);
        model = WebloaderAction.getEJSModel(getActivity().getIntent());

        if (!model.showNavigation)
            getNbBar().hide();
        if (!TextUtils.isEmpty(model.pageTitle))
            getNbBar().setNBTitle(model.pageTitle);
        if (!model.showBackButton)
            getNbBar().nbBack.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(model.nbRightText)) {
            getNbBar().nbRightText.setVisibility(View.VISIBLE);
            getNbBar().nbRightText.setText(model.nbRightText);
        }
        if (!TextUtils.isEmpty(model.nbRightImage)) {
            getNbBar().nbRight.setVisibility(View.VISIBLE);
            getNbBar().nbRight.setImageResource(ThemeResources.getDrawableId(model.nbRightImage));
        }

        // With no URLs, webLoaders stays null and segment taps are ignored.
        if (pageUrls.length > 0) {
            // The segment position is used as an index into webLoaders, so titles are expected to
            // line up one-to-one with URLs.
            ActionBarSeg actionBarSeg = new ActionBarSeg(getActivity(), this, pageTitles, R.drawable.frm_nav_tab_bg,
                    0);
            getNbBar().addNBCustomView(actionBarSeg.getView());

            webLoaders = new EJSFragment[pageUrls.length];
            for (int i = 0; i < pageUrls.length; i++) {
                webLoaders[i] = new EJSFragment();
                // Each page gets its own copy, so setting its URL and hiding its navigation leaves
                // the activity's model unchanged.
                EJSModel ejsModel = model.copy();
                ejsModel.pageUrl = pageUrls[i];
                ejsModel.showNavigation = false;
                webLoaders[i].model = ejsModel;
            }
            showWhich(0);
        }
    }

    private void showWhich(int pos) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        EJSFragment currentFragment = webLoaders[pos];
        // Each page is tagged by class name plus index (e.g. "...EJSFragment2"), so a page is
        // added on first display and only shown after that.
        if (getFragmentManager().findFragmentByTag(currentFragment.getClass().getName() + pos) == null)
            transaction.add(R.id.frgContent, currentFragment, currentFragment.getClass().getName() + pos);
        else transaction.show(currentFragment);
        for (int i = 0; i < webLoaders.length; i++) {
            if (i != pos) {
                Fragment fragment = getFragmentManager().findFragmentByTag(webLoaders[i].getClass().getName() + i);
                if (fragment != null) transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    @Override
    public void segAction(int pos) {
        if (webLoaders != null) {
            showWhich(pos);
            // The web view may not exist yet on a page's first display; the script call is then
            // skipped. For pos 2 it runs onChangeSegEJS('2').
            if (webLoaders[pos].wv != null)
                webLoaders[pos].wv.loadUrl("javascript:onChangeSegEJS('" + pos + "')");
            // which selects the page that later nav-bar, back and lifecycle events go to.
            which = pos;
        }
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        webLoaders[which].wv.loadUrl("javascript:onClickNBRightEJS()");
    }

    @Override
    public void onNBBack() {
        super.onNBBack();
        if (model.isListenerNBBack)
            webLoaders[which].wv.loadUrl("javascript:onClickBackEJS('0')");
        else finish();
    }

    @Override
    public void onBackPressed() {
        // An open custom view is closed before back is handled any other way.
        if (webLoaders[which].customView != null) {
            webLoaders[which].hideCustomView();
        } else if (model.isListenerSysBack) {
            webLoaders[which].wv.loadUrl("javascript:onClickBackEJS('1')");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.selectphotos.common.PhotoSelector.reset();
        if (webLoaders[which].wv != null)
            webLoaders[which].wv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webLoaders[which].wv != null)
            webLoaders[which].wv.onPause();
    }
}
