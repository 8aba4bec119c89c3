/*
 * Stand-in for the ru.j2ee.moskvin library's SearchPanel: a search field above a result area (a
 * "search for" label and a result list), built in code. Typing calls SearchListener.onAutoSuggestion(text);
 * the search key or enter, a tap on the label or a tap on a result row calls onClickSearchResult(text) and
 * closes the result area; emptying the field calls onClear. The field carries the tag given to setSearchTag.
 */
package ru.j2ee.moskvin.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ru.j2ee.moskvin.exception.SearchException;

public class SearchPanel extends LinearLayout {

	public interface SearchListener {
		void onAutoSuggestion(String text);

		void onClickSearchResult(String text);

		void onClear();
	}

	private final EditText searchField;
	private final LinearLayout resultArea;
	private final TextView searchForLabel;
	private final ListView resultList;
	private SearchListener searchListener;
	private boolean settingText;

	public SearchPanel(Context context) {
		this(context, null);
	}

	public SearchPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		searchField = new EditText(context);
		searchField.setSingleLine(true);
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The panel sits on the dark title bar: light text there.
		searchField.setTextColor(Color.WHITE);
		addView(searchField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		resultArea = new LinearLayout(context);
		resultArea.setOrientation(VERTICAL);
		resultArea.setVisibility(GONE);
		addView(resultArea, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		searchForLabel = new TextView(context);
		searchForLabel.setTextColor(Color.WHITE);
		resultArea.addView(searchForLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		resultList = new ListView(context);
		resultArea.addView(resultList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (settingText || searchListener == null) {
					return;
				}
				if (s.length() == 0) {
					resultArea.setVisibility(GONE);
					searchListener.onClear();
				} else {
					searchListener.onAutoSuggestion(s.toString());
				}
			}
		});
		searchField.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
				submit(searchField.getText().toString());
				return true;
			}
			return false;
		});
		searchForLabel.setOnClickListener(v -> submit(searchField.getText().toString()));
		resultList.setOnItemClickListener((parent, view, position, id) -> {
			String text = String.valueOf(parent.getItemAtPosition(position));
			setSearchText(text);
			submit(text);
		});
	}

	/** Tags the search field, so it can be found with findViewWithTag. */
	public void setSearchTag(String tag) {
		searchField.setTag(tag);
	}

	public void setSearchListener(SearchListener listener) {
		searchListener = listener;
	}

	/** Sets the adapter of the result list. */
	public void setSearchAdapter(ListAdapter adapter) throws SearchException {
		if (adapter == null) {
			throw new SearchException("no search adapter");
		}
		resultList.setAdapter(adapter);
	}

	/** Hides (true) or shows (false) the "search for" label above the results. */
	public void hideSearchForLabel(boolean hide) {
		searchForLabel.setVisibility(hide ? GONE : VISIBLE);
	}

	public void setTextSearchResult(String text) {
		searchForLabel.setText(text);
	}

	/** Opens the result area. */
	public void beforeShowResult() {
		resultArea.setVisibility(VISIBLE);
	}

	/** Puts the text in the field without asking for suggestions. */
	public void setSearchText(String text) {
		settingText = true;
		searchField.setText(text);
		searchField.setSelection(searchField.getText().length());
		settingText = false;
	}

	private void submit(String text) {
		resultArea.setVisibility(GONE);
		if (searchListener != null) {
			searchListener.onClickSearchResult(text);
		}
	}
}
