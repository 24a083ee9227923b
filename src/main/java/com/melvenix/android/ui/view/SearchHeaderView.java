/*
 * Wraps a search field and a search button whose visibility follows the field's content: the
 * button starts hidden, and a text watcher shows it whenever StringUtils.hasText accepts the
 * current text and hides it otherwise. A button click reaches the caller only after
 * initSearchItemListener stores the listener and attaches the click handler. Of the interface's
 * four callbacks, only onSearchClick is invoked here.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

public class SearchHeaderView extends LinearLayout{
	private EditText  editText;
	private TextView searchBtn;
	private Context mContext;
	private SearchItemListener searchItemListener;

	public SearchHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.colleage_search_header, this);
		initLayout();
	}

	public SearchHeaderView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.colleage_search_header, this);
		// Only the code-built path forces full-size layout params.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		initLayout();
	}

	/**
	 * Must run after inflation, because it looks up the field and button among the inflated
	 * children.
	 */
	private void initLayout(){
		editText = (EditText)findViewById(R.id.txtSearchedit);
		searchBtn = (TextView)findViewById(R.id.searchBtn);
		// 设置hint 的值
		editText.setHint(mContext.getResources().getString(R.string.search_hint));
		//设置搜索按钮
		searchBtn.setText(mContext.getResources().getString(R.string.search_btn));
		// 设置搜索按钮的状态
		searchBtn.setVisibility(View.GONE);
		initListener();
	}
	
	private void initListener(){
		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable content) {
				// Checked after every edit, so clearing the field hides the button again.
				String input = content.toString();
				if (StringUtils.hasText(input)) {
					searchBtn.setVisibility(View.VISIBLE);
				} else {
					searchBtn.setVisibility(View.GONE);
				}
			}

		};
		
		editText.addTextChangedListener(textWatcher);
	}
	
	/**
	 * Assigned in initListener and registered once on the edit text.
	 */
	private TextWatcher textWatcher;
	
	public interface SearchItemListener{
		public void onSearchClick();
		public void onSetEditTextHint();
		public void onSetDrawableLeft();
		public void onSetSearchBtnState();
	}
	
	/**
	 * Until this runs, the button has no click handler; passing null still installs the handler,
	 * which then does nothing because of the null check.
	 */
	public void initSearchItemListener(SearchItemListener searchItemListener){
		this.searchItemListener = searchItemListener;
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SearchHeaderView.this.searchItemListener != null) {
					SearchHeaderView.this.searchItemListener.onSearchClick();
				}
			}
		});
	}
}
