/*
 * A WebView that passes every scroll change on to at most one registered listener and can tell
 * whether its content is taller than the visible area. The four constructors only hand their
 * arguments to WebView.
 */
package com.quaralia.webloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * <p>功能：增加ScrollChanged回调</p>
 */
public class EJSWebView extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public EJSWebView(final Context context) {
        super(context);
    }

    public EJSWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EJSWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public EJSWebView(final Context context, final AttributeSet attrs, final int defStyle, final boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }
    
    /**
     * Compares the total scrollable height with the visible height. A range of 2000 and an extent
     * of 1200 gives true. Equal values give false, so content that fits exactly reports no
     * scrollbar.
     */
    public boolean existVerticalScrollbar(){
        int range=this.computeVerticalScrollRange();
        int extent=this.computeVerticalScrollExtent();
        if(range>extent){
            return true;
        }
        return false;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after WebView's own handling. With no listener set, or after null is set, scrolling
        // is not passed on.
        if(mOnScrollChangedCallback != null) { 
        	mOnScrollChangedCallback.onScroll(l, t,oldl,oldt);
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public static interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
