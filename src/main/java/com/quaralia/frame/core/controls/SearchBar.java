package com.quaralia.frame.core.controls;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.frame.R;

/**
 * Binds the search box of layout frm_searchbar (include it in the screen's layout): the search
 * key hands the text to search(), the clear icon empties the box and searches "".
 */
public class SearchBar implements TextView.OnEditorActionListener, View.OnClickListener {

	private EditText searchEt;
	private SearchBarListener listener;

	public SearchBar(View rootView, SearchBarListener listener) {
		this.listener = listener;
		searchEt = (EditText) rootView.findViewById(R.id.searchEt);
		searchEt.setOnEditorActionListener(this);
		rootView.findViewById(R.id.searchClear).setOnClickListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The Enter key comes down and up; only the down press searches.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			listener.search(searchEt.getText().toString().trim());
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		clear();
		listener.search("");
	}

	public void clear() {
		searchEt.setText("");
	}

	public interface SearchBarListener {
		public void search(String keyWord);
	}
}
