package com.quaralia.webloader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quaralia.frame.R;
import com.quaralia.webloader.action.WebloaderAction;
import com.quaralia.webloader.view.EJSFragment;

/**
 * Hosts one EJS page (extra PAGE_URL); the page's own navigation bar is shown. With extra localPage
 * (openLocal) it opens that activity instead (one of WebloaderAction.LOCAL_PAGES), handing on the extras and
 * the caller's result.
 */
public class BaseWebLoader extends EJSBaseActivity {
    private EJSFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String localPage = getIntent().getStringExtra("localPage");
        if (!TextUtils.isEmpty(localPage)) {
            try {
                Intent intent = new Intent(getIntent());
                intent.setClass(this, WebloaderAction.getLocalPageClass(localPage));
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                if (getIntent().getBooleanExtra("openExistLocal", false))
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            finish();
            return;
        }
        getNbBar().hide();
        setLayout(R.layout.frm_ejs_webloader);
        fragment = new EJSFragment();
        fragment.model = WebloaderAction.getEJSModel(getIntent());
        getFragmentManager().beginTransaction().add(R.id.frgContent, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment.customView != null) {
            fragment.hideCustomView();
        } else if (fragment.model.isListenerSysBack) {
            fragment.wv.loadUrl("javascript:onClickBackEJS('1')");
        } else {
            super.onBackPressed();
        }
    }
}
