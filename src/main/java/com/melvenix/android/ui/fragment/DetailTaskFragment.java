/*
 * Shows the details of a task passed in the launching intent. It fills text views with the task's
 * content, due date, visibility scope and optional forwarded text, then builds a grid of executors
 * whose height comes from its row count. It also fetches the related status in the background so
 * that its attachments can be shown. A successful result for request 110 is passed back to the
 * caller and the screen closes.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.Task;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.UserItemImageAdapter;
import com.melvenix.android.ui.baseview.impl.TimelineItemAttachView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

import org.json.JSONObject;

public class DetailTaskFragment  extends SwipeBackActivity
{
	private TextView et_content;
	private LinearLayout attachs_layout;
	private RelativeLayout attachs_detail_layout;
	/**
	 * Stays null until the status request succeeds and parses; the attachment click handler reads
	 * it.
	 */
	private Status mStatus;
	private RelativeLayout task_executors_grid;
	/**
	 * Used both as the grid's column count and as the divisor when counting rows.
	 */
	public static final int ITEMCOUNT = 4;
	private SpannableString spannableString;
	private TextView tv_task_private;
	private TextView tv_task_finish_date;
	private TextView tv_forward_content;
	private Task task;
	
	private GridView gridview;
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail);
		// Views must be looked up before initViewsValue writes into them, or those fields would
		// still be null.
		initFindViews();
		initViewsValue();
	}
    
    @Override
    protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle(getString(R.string.task_content2));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful result for request 110 that carries data is handled: the returned task
    	// replaces the field and is handed back to this screen's caller before finishing.
    	if(requestCode == 110 && resultCode == RESULT_OK){
    		if(data != null){
    			task=(Task) data.getSerializableExtra("task");
    			Intent i1 = new Intent();  
    		     i1.putExtra("task",task);  
    		    setResult(RESULT_OK, i1);  
    		    finish();
    		}
    	}
        // The superclass still receives every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void initFindViews () {
    	attachs_layout = (LinearLayout) findViewById(R.id.attachs_layout);//附件
		attachs_detail_layout = (RelativeLayout) findViewById(R.id.attachs_detail_layout);
		
		task_executors_grid=(RelativeLayout) findViewById(R.id.task_executors_grid);
		tv_task_private=(TextView) findViewById(R.id.tv_task_private);
		tv_task_finish_date=(TextView) findViewById(R.id.tv_task_finish_date);
		et_content=(TextView) findViewById(R.id.content);
		tv_forward_content=(TextView) findViewById(R.id.tv_forward_content);
    }
    
    private void initUser(List<Task.Executor> executors){
		View view = LayoutInflater.from(this).inflate(R.layout.private_header_grid , null);
    	gridview = (GridView) view.findViewById(R.id.gridview);
    	UserItemImageAdapter userItemImageAdapter = new UserItemImageAdapter(this, executors);
        int left_right_padding=getGridPadding();
		userItemImageAdapter.setItemPadding(left_right_padding);
		gridview.setAdapter(userItemImageAdapter);
		gridview.setNumColumns(ITEMCOUNT);
		// Row count is the ceiling of executors divided by ITEMCOUNT, e.g. 6 executors give 6/4+1
		// = 2 rows, 8 give 2, and an empty list gives 0.
		int gridview_count=0;
		if(executors.size()%ITEMCOUNT==0){
			gridview_count=executors.size()/ITEMCOUNT;
		}else{
			gridview_count=executors.size()/ITEMCOUNT+1;
		}
		int h;
		// a last row holding a single executor is shorter than a full row
		if(executors.size()>1&&executors.size()%ITEMCOUNT==1){
			// For example, 5 executors give 2 rows, so h = 104dp + 81dp + 30dp. A single executor
			// is excluded by size>1 and takes the other branch.
			h=(AndroidUtils.Screen.dp2pix(104) * (gridview_count-1) + AndroidUtils.Screen.dp2pix(81)+ AndroidUtils.Screen.dp2pix(30));
		}else{
			// For example, 6 executors give h = 2 × 104dp + 30dp.
			h = (AndroidUtils.Screen.dp2pix(104) * gridview_count + AndroidUtils.Screen.dp2pix(30));
		}
		task_executors_grid.addView(view);
		// Fixes the container at full width and the computed height h in pixels.
		task_executors_grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
		// Uses the same side padding that was given to the adapter items, keeping top and bottom
		// padding.
		task_executors_grid.setPadding(left_right_padding,task_executors_grid.getPaddingTop(), 
				left_right_padding, task_executors_grid.getPaddingBottom());
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    private void initViewsValue() {
    	// When no task is in the intent, only the title bar is set up and every view keeps its
    	// layout defaults.
    	task = (Task)getIntent().getSerializableExtra("task");;
    	initTitleBar();
		if(null!=task){
			setStatusContent(task.content);
			findViewById(R.id.task_executors_lineaer).setVisibility(View.VISIBLE);
			String needFinishDate=Utils.getDateByFormat(task.needFinishDate, "yyyy-MM-dd");
			tv_task_finish_date.setText(needFinishDate);
			tv_task_private.setText(getTaskScope());
			// Forwarded text is shown only when both the original user name and content are
			// non-empty, joined as "name:content".
			if(!Utils.isEmptyString(task.origUserName)&&!Utils.isEmptyString(task.origContent)){
				tv_forward_content.setVisibility(View.VISIBLE);
				setForwardStatusContent(task.origUserName+":"+task.origContent);
			}else{
				tv_forward_content.setVisibility(View.GONE);
			}
			initAttachsLayout();
			initUser(task.executors);
		}
    }
    
    private void initAttachsLayout() {
    	// The loading dialog is dismissed in both callbacks, including when the response has no
    	// JSON.
    	LoadingDialog.getInstance().showLoading(this, getString(R.string.is_uploading), true, false);
		HttpClientKDCommonGetPacket packet = StatusBusinessPacket.showStatus(task.statusId, null);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, 
				MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>(){

					@Override
					public void onSuccess(int Id,HttpClientKDCommonGetPacket response) {
						JSONObject json = response.mJsonObject;
						if(json != null) {
							try {
								// If parsing throws, mStatus keeps its earlier value, which is
								// null on the first load.
								mStatus = new Status(json);
							} catch (WeiboException e) {
								e.printStackTrace();
							}
							// The attachments section stays hidden unless the parsed status has an
							// attachment list and a positive count.
							if (mStatus != null && mStatus.attachment != null && mStatus.attachmentCount > 0) {//附件
								TimelineItemAttachView timelineItemAttachView = new TimelineItemAttachView(DetailTaskFragment.this,
										attachs_detail_layout, R.layout.fag_timeline_item_attachs, new TimelineItemAttachView.AttachmentListener() {
									
									@Override
									public void onAttachmentItemClick(int id) {
										ActivityIntentTools.gotoActivityFromWeiboAttachment(DetailTaskFragment.this, mStatus, id,null);
									}
								});
								timelineItemAttachView.getDataView(mStatus.attachment);
								attachs_layout.setVisibility(View.VISIBLE);
							}
						}
						
						LoadingDialog.getInstance().dismissLoading();
					}

					@Override
					public void onFail(int errCode, HttpClientKDCommonGetPacket response,AbsException e) {
						LoadingDialog.getInstance().dismissLoading();
					}
					
				});
	}
    /**
     * 获取组织范围
     */
	private String getTaskScope(){
		String result="";
		String visibility=task.visibility;
		String group_id=task.groupId;
		String group_name=task.groupName;
		// Checks run in order: a "private" visibility wins, then a missing group id, and only
		// otherwise is the group name returned.
		if ("private".equals(visibility)){
			result=getString(R.string.secret);
		}else if(!StringUtils.hasText(group_id)){
			result=getString(R.string.dating);
		}else{
			result=group_name;
		}
		return result;
	}
	
	private void setStatusContent(String str) {
		// The pattern matches the shortest bracketed run without whitespace, such as "[abc]", and
		// passes those runs to ExpressionUtil.
		spannableString = ExpressionUtil.getExpressionString(this, str,
				"\\[\\S*?\\]");
		et_content.setText(spannableString);
	}
	private void setForwardStatusContent(String str) {
		spannableString = ExpressionUtil.getExpressionString(this, str,
				"\\[\\S*?\\]");
		tv_forward_content.setText(spannableString);
	}
	
	private int getGridPadding(){
		int[] disply=AndroidUtils.Screen.getDisplay();
		// Falls back to a width of 480 when the display size is not available.
		int width=480;
		if(disply!=null&&disply.length>0){
			width=disply[0];
		}
		// Spreads the space left by four 55dp columns over ten gaps. For example, at width 480 and
		// 1 pixel per dp: (480 - 220) / 10 = 26.
		int left_right_padding=(width-AndroidUtils.Screen.dp2pix(55)*4)/10; 
		return left_right_padding;
	}

}
