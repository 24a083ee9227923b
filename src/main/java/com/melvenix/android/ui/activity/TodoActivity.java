/*
 * Shows a task list split into four categories (undo, done, ignore, create), selected by tapping
 * one of four tabs, with the chosen category's WorkFragment placed in the group_timeline
 * container. The starting tab comes from an optional deep-link URI, and every tab choice goes
 * through setChosen, which restyles the tabs and then calls changeWorkType to swap the fragment.
 * The title bar's right button opens task creation for a result. On success that result reselects
 * the undo tab, but only while mWorkTypesIndex is still 0.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.DialogWorkTop;
import com.melvenix.android.data.Category;
import com.melvenix.android.ui.SwipeBackActivity2;
import com.melvenix.android.ui.fragment.CreateTaskFragment;
import com.melvenix.android.ui.fragment.WorkFragment;
import com.melvenix.android.ui.view.WorkTypesView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ExpandAnimation;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

public class TodoActivity extends SwipeBackActivity2 implements View.OnClickListener{

	public static final String SHOW_TIMELINE = "show_timeline";
	/**
	 * Request code for the task-creation screen; onActivityResult matches it to tell that result
	 * apart from others.
	 */
	private final int REQ_CREATE_TASK_CODE = 17;
	private FragmentTransaction ft;
	private Fragment workFragment = null;
	private TextView tv_todofinish;
	private TextView tv_todofinished;
	private TextView tv_todoignore;
	private TextView tv_todocreate;
	private View line_todofinish;
	private View line_todofinished;
	private View line_todoecreate;
	private View line_todoignore;
	private DialogWorkTop workDialog = null;
	private LinearLayout llWorkTypesViewBg;
	private WorkTypesView mWorkTypesView;
	/**
	 * Category picked through the work-types view or dialog: 0 undo, 1 done, 2 ignore, 3 create.
	 * The tab clicks do not change it, so it stays 0 unless one of those listeners runs.
	 */
	private int mWorkTypesIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_todo);
		initActionBar(this);
		// Views must be looked up before setChosen runs below, because setChosen dereferences
		// every tab and underline field.
		initViews();
		initEvents();
		Uri uri = getIntent().getData();
		String strType = null;
		if (uri != null) {
			String host = uri.getHost();
			if ("todolist".equals(host)) {
				strType = uri.getQueryParameter("type");
			}
		}
		Category.Todo type = Category.Todo.UNDO;
		if (strType != null) {
			if (strType.equals("todo") || strType.equals("undo")) {
				type = Category.Todo.UNDO;
			} else if (strType.equals("done")) {
				type = Category.Todo.DONE;
			} else if (strType.equals("ignore")) {
				type = Category.Todo.IGNORE;
			} else if (strType.equals("create")) {
				type = Category.Todo.CREATE;
			} else {
				type = Category.Todo.UNDO;
			}
			DebugTool.info(TodoActivity.class.getSimpleName(), strType);
		}
		setChosen(type);
	}

	private void initViews() {
		tv_todofinish = (TextView) findViewById(R.id.tv_todofinish);
		tv_todofinished = (TextView) findViewById(R.id.tv_todofinished);
		tv_todocreate = (TextView) findViewById(R.id.tv_todomycreate);
		tv_todoignore = (TextView) findViewById(R.id.tv_todoignore);
		line_todofinish = findViewById(R.id.line_todofinish);
		line_todofinished = findViewById(R.id.line_todofinished);
		line_todoecreate = findViewById(R.id.line_todomycreate);
		line_todoignore = findViewById(R.id.line_todoignore);
	}

	private void initEvents() {
		tv_todofinish.setOnClickListener(this);
		tv_todofinished.setOnClickListener(this);
		tv_todoignore.setOnClickListener(this);
		tv_todocreate.setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTitleBgColorAndStyle(R.color.guide_fc5, false, true);
		mTitleBar.setSystemStatusBg(this);
		mTitleBar.setTopTitle(getResources().getString(R.string.task));
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_create);
		// Starts task creation for a result under REQ_CREATE_TASK_CODE and records a tracking
		// event for the tap.
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityIntentTools.gotoActivityForResult(TodoActivity.this, CreateTaskFragment.class, REQ_CREATE_TASK_CODE);
				TrackUtil.traceEvent(TodoActivity.this, "task_create");
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == tv_todofinish) {
			setChosen(Category.Todo.UNDO);
		} else if (v == tv_todofinished) {
			setChosen(Category.Todo.DONE);
		} else if (v == tv_todoignore) {
			setChosen(Category.Todo.IGNORE);
		} else if (v == tv_todocreate) {
			setChosen(Category.Todo.CREATE);
		}
	}

	/**
	 * Creates the dialog on the first call and shows it on later calls. Each item handler
	 * dismisses the dialog, records the index and swaps the fragment.
	 */
	private void initWorkDialog() {
		// 工作列表的切换类
		if (workDialog == null) {
			workDialog = new DialogWorkTop(this, R.style.dialog_transparent);
			workDialog.initTypeItemListener(new WorkTypesView.TypeItemListener() {

				@Override
				public void onTodoClick() {
					workDialog.dismiss();
					mWorkTypesIndex = 0;
					changeWorkType(Category.Todo.UNDO);
				}

				@Override
				public void onIgnoreClick() {
					workDialog.dismiss();
					mWorkTypesIndex = 2;
					changeWorkType(Category.Todo.IGNORE);
				}

				@Override
				public void onDoneClick() {
					workDialog.dismiss();
					mWorkTypesIndex = 1;
					changeWorkType(Category.Todo.DONE);
				}

				@Override
				public void onCreateClick() {
					workDialog.dismiss();
					mWorkTypesIndex = 3;
					changeWorkType(Category.Todo.CREATE);
				}

				@Override
				public void onDismissListener() {

				}
			});
		} else {
			workDialog.show();
		}
	}

	/**
	 * Wires the work-types view and its background. Until this runs llWorkTypesViewBg is null,
	 * which is why setTitleBarClickEnable checks it.
	 */
	private void init() {
		llWorkTypesViewBg = (LinearLayout) findViewById(R.id.work_types_ll_bg);
		llWorkTypesViewBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWorkTypesView.expand(200);
			}
		});
		mWorkTypesView = (WorkTypesView) findViewById(R.id.work_types_view);
		mWorkTypesView.initExpandAnimationListener(new ExpandAnimation.KDAnimationListener() {
			@Override
			public void onAnimationEnd() {
				// Title clicks are re-enabled once the expand animation has finished.
				setTitleBarClickEnable(true);

			}
		});
		mWorkTypesView.initTypeItemListener(new WorkTypesView.TypeItemListener() {
			@Override
			public void onTodoClick() {
				mWorkTypesIndex = 0;
				changeWorkType(Category.Todo.UNDO);
			}

			@Override
			public void onIgnoreClick() {
				mWorkTypesIndex = 2;
				changeWorkType(Category.Todo.IGNORE);
			}

			@Override
			public void onDoneClick() {
				mWorkTypesIndex = 1;
				changeWorkType(Category.Todo.DONE);
			}

			@Override
			public void onDismissListener() {
				// The background is shown while the types view is not visible and hidden while it
				// is, so the two never appear together.
				if (mWorkTypesView.getVisibility() != View.VISIBLE) {
					llWorkTypesViewBg.setVisibility(View.VISIBLE);
				} else {
					llWorkTypesViewBg.setVisibility(View.GONE);
				}
			}

			@Override
			public void onCreateClick() {
				mWorkTypesIndex = 3;
				changeWorkType(Category.Todo.CREATE);
			}
		});
	}

	/**
	 * Exactly one tab is highlighted: for DONE, only line_todofinished is visible and only
	 * tv_todofinished uses guide_fc5, while the rest use secondary_fc2. INVISIBLE keeps the hidden
	 * underlines' space so the tab row does not shift.
	 */
	private void setChosen(Category.Todo mCurrentTodo) {
		line_todofinish.setVisibility(mCurrentTodo == Category.Todo.UNDO ? View.VISIBLE : View.INVISIBLE);
		line_todofinished.setVisibility(mCurrentTodo == Category.Todo.DONE ? View.VISIBLE : View.INVISIBLE);
		line_todoecreate.setVisibility(mCurrentTodo == Category.Todo.CREATE ? View.VISIBLE : View.INVISIBLE);
		line_todoignore.setVisibility(mCurrentTodo == Category.Todo.IGNORE ? View.VISIBLE : View.INVISIBLE);
		tv_todofinish.setTextColor(getResources().getColor(mCurrentTodo == Category.Todo.UNDO ? R.color.guide_fc5 : R.color.secondary_fc2));
		tv_todofinished.setTextColor(getResources().getColor(mCurrentTodo == Category.Todo.DONE ? R.color.guide_fc5 : R.color.secondary_fc2));
		tv_todocreate.setTextColor(getResources().getColor(mCurrentTodo == Category.Todo.CREATE ? R.color.guide_fc5 : R.color.secondary_fc2));
		tv_todoignore.setTextColor(getResources().getColor(mCurrentTodo == Category.Todo.IGNORE ? R.color.guide_fc5 : R.color.secondary_fc2));
		changeWorkType(mCurrentTodo);
	}

	/**
	 * Builds a new WorkFragment on every call, even for the category already shown, and replaces
	 * whatever is in group_timeline.
	 */
	public void changeWorkType(Category.Todo type) {
		mTitleBar.setTopTitle(getResources().getString(R.string.task));
		workFragment = WorkFragment.newInstance(type);
		ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.group_timeline, workFragment);
		// Allowing state loss lets this run after the activity state has been saved, as the
		// delayed call in onActivityResult can. The change is then dropped if the activity is
		// restored.
		ft.commitAllowingStateLoss();
	}

	private void setTitleBarClickEnable(boolean enable) {
		mTitleBar.setTitleClickEnable(enable);
		if (llWorkTypesViewBg != null)
			llWorkTypesViewBg.setEnabled(enable);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQ_CREATE_TASK_CODE: {
				//创建成功后切换到待办列表
				if (resultCode == RESULT_OK && mWorkTypesIndex == 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setChosen(Category.Todo.UNDO);
						}
					},300);
				}
			}
			break;
		}
	}
}
