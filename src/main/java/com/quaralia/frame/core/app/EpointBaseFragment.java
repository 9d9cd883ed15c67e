/*
 * Gives fragments a shared frame: a themed base layout with a navigation bar above an empty
 * content area. onCreateView inflates the frame, wraps it in a NavigationBar and attaches a back
 * handler with an empty body. Subclasses then call setLayout to add their own layout to that area,
 * which works only after onCreateView has run.
 */
package com.quaralia.frame.core.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.core.controls.NavigationBar;

public class EpointBaseFragment extends Fragment {

	public View rootView ;
	FrameLayout subContent;
	NavigationBar epointNavigationbar;

	public EpointBaseFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		rootView = inflater.inflate(ThemeResources.layout("frm_baselayout"), container, false);
		subContent = (FrameLayout) rootView.findViewById(ThemeResources.id("subContent"));
		
		epointNavigationbar = new NavigationBar(rootView);
		
		epointNavigationbar.setBackClickListener( new NavigationBar.NavClickListener() {

			@Override
			public void onClick() {
				// 默认不处理返回点击
			}
		});
		
		return rootView;
	}

	
	public NavigationBar getEpointNavigationbar(){
		return epointNavigationbar;
	}
	
	public void setLayout(int viewId){
		// Inflated with no parent, so the layout's own root size attributes are ignored and the
		// FrameLayout gives it default full-size parameters.
		View child = LayoutInflater.from(this.getActivity()).inflate(viewId, null);
		
		subContent.addView(child);
	}
}
