/*
 * Presents a search screen where a keyword is typed, picked from the current user's saved history,
 * or dictated by voice, and hands the chosen keyword back to a caller. commonSearch stores the
 * caller's listener in the static targetHost and starts the screen with a placeholder hint.
 * onCreate wires the views, loads the history and prepares the speech dialog. The search button,
 * the keyboard search/enter key and history rows all end in doSearch, which saves the keyword,
 * closes the screen and calls searchResult. The list always has one extra trailing row that clears
 * the history. Voice segments are collected in mIatResults and joined into the input box.
 */
package com.quaralia.frame.actys.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.frame.support.voice.VoiceResultParser;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpointCommonSearchActivity extends Activity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	/**
	 * Static so the launching caller can register it before the activity exists; onDestroy sets it
	 * back to null.
	 */
	public static EpointCommonSearchListener targetHost;

	ListView lv;
	ListAdapter adapter;
	EditText etKeyWord;
	Button btSearch;
	ImageView ivVoice;
	List<String> keyWordsList;

	RecognizerDialog mIatDialog;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_common_search_layout);
		findViewById(R.id.searchItem).setBackgroundResource(
				ThemeResources.getBackgroundRes(ThemeManager
						.getCurrentTheme().themeId));

		ivVoice = (ImageView) findViewById(R.id.ivVoice);
		ivVoice.setOnClickListener(this);

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);

		etKeyWord = (EditText) findViewById(R.id.etKeyWord);
		etKeyWord.setOnEditorActionListener(this);
		etKeyWord.addTextChangedListener(this);
		String placeholder = getIntent().getStringExtra(PLACEHOLDER);
		if (placeholder == null) {
			etKeyWord.setHint("");
		} else {
			etKeyWord.setHint(placeholder);
		}
		btSearch = (Button) findViewById(R.id.btSearch);
		btSearch.setOnClickListener(this);

		initKeyWords();
		adapter = new ListAdapter();
		lv.setAdapter(adapter);

		// 初始化识别对象
		mIatDialog = new RecognizerDialog(this, initListener);
		// 设置参数
		mIatDialog.setParameter("", "0");
	}

	public static final String PLACEHOLDER = "placeholder";

	@Override
	public void onClick(View v) {
		// The search button cancels when the box is empty and searches otherwise, so it acts as
		// both cancel and confirm.
		if (v.getId() == btSearch.getId()) {
			if (etKeyWord.getText().length() == 0) {
				// finish() only schedules the close, so targetHost is still set here; onDestroy
				// clears it later.
				finish();
				if (targetHost != null) {
					targetHost.searchCancel();
				}
			} else {
				doSearch(etKeyWord.getText().toString());
			}
		} else if (v.getId() == ivVoice.getId()) {
			mIatDialog.setListener(recognizerDialogListener);
			mIatDialog.show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (etKeyWord.getText().length() > 0) {
			btSearch.setText("");
		} else {
			btSearch.setText("");
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME actions usually arrive with a null event, so the null check is needed before reading
		// the key code.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (etKeyWord.getText().length() > 0) {
				doSearch(etKeyWord.getText().toString());
			}
			// Returns true for search/enter even on empty input, so the key is consumed and
			// nothing is submitted.
			return true;
		}
		return false;
	}

	public void initKeyWords() {
		keyWordsList = ConfigStore.getKeyWords(MOABaseInfo.getUserGuid());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions below the history size are keywords; the single position after them is the
		// clear row. With 3 saved words, rows 0 to 2 search and row 3 clears.
		if (position < keyWordsList.size()) {
			doSearch(keyWordsList.get(position));
		} else {
			ConfigStore.clearKeyWords(MOABaseInfo.getUserGuid());
			// Reloads from storage rather than clearing the list in place, so the adapter shows
			// exactly what is stored.
			keyWordsList = ConfigStore.getKeyWords(MOABaseInfo.getUserGuid());
			adapter.notifyDataSetChanged();
		}
	}

	public void doSearch(String word) {
		// Saving comes before finish so the keyword is stored before the screen closes.
		ConfigStore.saveKeyWord(word, MOABaseInfo.getUserGuid());
		finish();
		if (targetHost != null) {
			targetHost.searchResult(word);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		targetHost = null;
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The extra item is the trailing clear-history row that getView draws at position
			// keyWordsList.size().
			return keyWordsList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		class ViewHolder {
			public TextView tvWord;
			/**
			 * Holds the row's original text colors so a recycled view that was used as the grey
			 * clear row can be reset when reused for a keyword.
			 */
			public ColorStateList wordColor;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(EpointCommonSearchActivity.this);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.frm_common_search_list_layout, null);
				viewHolder.tvWord = (TextView) convertView
						.findViewById(R.id.tvWord);
				// Captured once, at inflation, before any position changes the color.
				viewHolder.wordColor = viewHolder.tvWord.getTextColors();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position < keyWordsList.size()) {
				viewHolder.tvWord.setTextColor(viewHolder.wordColor);
				viewHolder.tvWord.setGravity(Gravity.CENTER_VERTICAL);
				viewHolder.tvWord.setText(keyWordsList.get(position));
			} else {
				// The clear row is grey and centered, while keyword rows keep their original color
				// and are aligned to the left by vertical centering only.
				viewHolder.tvWord.setTextColor(getResources().getColor(
						R.color.text_grey));
				viewHolder.tvWord.setGravity(Gravity.CENTER);
				viewHolder.tvWord.setText("");
			}
			return convertView;
		}

	}

	public interface EpointCommonSearchListener {
		void searchResult(String keyWord);

		void searchCancel();
	}

	public static void commonSearch(Activity act, String placeholder,
			EpointCommonSearchListener listener) {
		Intent intent = new Intent(act, EpointCommonSearchActivity.class);
		intent.putExtra(PLACEHOLDER, placeholder);
		// Set before startActivity so the listener is in place by the time the new activity can
		// report a result.
		targetHost = listener;
		act.startActivity(intent);
	}

	/**
	 * 语音识别初始化的监听器
	 */
	InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// A nonzero init code means the speech engine failed to start; the code is shown in a
			// status dialog.
			if (code != 0) {
				StatusDialogHelper.show(EpointCommonSearchActivity.this, code
						+ "");
			}
		}
	};
	RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Called once per segment, so the input box is rebuilt each time a partial result
			// arrives.
			printResult(results);
		}

		@Override
		public void onError(SpeechError error) {

		}
	};

	final void printResult(RecognizerResult results) {
		String text = VoiceResultParser.parse(results.getResultString());

		String resultKey = null;
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			// The "sn" field identifies the segment; if parsing fails, the key stays null, which
			// LinkedHashMap accepts as one more entry.
			resultKey = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(resultKey, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		// Setting the text triggers afterTextChanged, just as typing does.
		etKeyWord.setText(resultBuffer);
	}
}
