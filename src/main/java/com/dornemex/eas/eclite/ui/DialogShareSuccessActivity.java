/*
 * Shows a title-less, dialog-styled screen after a share and offers ways to leave it. onCreate
 * reads userId, groupId, appName and shareType from the launching intent. When groupId is blank it
 * falls back to the cached single-chat group id for userId, then loads that group from Cache. For
 * light-app shares the back-to-app button is hidden, and the other button broadcasts
 * light_app_share and opens ChatActivity for the group, or just finishes when no group was loaded.
 * For other share types that button opens HomeMainFragmentActivity instead. Both buttons set
 * RESULT_OK first.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

public class DialogShareSuccessActivity extends Activity {

	/**
	 * Reference to this activity, used from inside the anonymous click listener.
	 */
	private Activity that = this;
	private String userId;
	private String groupId;
	private Group group = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.share_dialog_success);
		userId = this.getIntent().getStringExtra("userId");
		groupId = this.getIntent().getStringExtra("groupId");

		if (StringUtils.isBlank(groupId)) {
			groupId = Cache.getSingleGroupid(userId);
		}
		if (!StringUtils.isBlank(groupId)) {
			group = Cache.loadGroup(groupId);
		}
		final String appName = this.getIntent().getStringExtra("appName");
		final String shareType = this.getIntent().getStringExtra("shareType");
		stay_in_paper = (Button) findViewById(R.id.stay_in_paper);
		back_to_applications = (Button) findViewById(R.id.back_to_applications);
		// With a non-blank appName the back_to_who string is formatted with it; otherwise the same
		// resource is shown unformatted.
		back_to_applications.setText(!StringUtils.isBlank(appName) ? this.getResources().getString(R.string.back_to_who, appName) : this.getResources().getString(R.string.back_to_who));
		back_to_applications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				// Besides finishing this screen, the button also asks the home activity to finish
				// itself.
				HomeMainFragmentActivity.finishSelf();
			}
		});

		// Light-app shares keep only one button, relabelled as confirm.
		if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(shareType)) {
			back_to_applications.setVisibility(View.GONE);
			stay_in_paper.setText(R.string.btn_confirm);
		}
		stay_in_paper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(shareType)) {
					if (group != null) {
						that.sendBroadcast(new Intent("light_app_share"));
						gotoChatActivity(group);
					} else {
						finish();
					}
				} else {
					ActivityIntentTools.gotoActivity(DialogShareSuccessActivity.this,HomeMainFragmentActivity.class);

				}
			}
		});
	}

	private Button stay_in_paper;
	private Button back_to_applications;

	/**
	 * 进入单聊以及生成单聊
	 *
	 * @param group
	 */
	private void gotoChatActivity(Group group) {
		Intent intent = new Intent();

		intent.setClass(this, ChatActivity.class);
		intent.putExtra("groupId", group.groupId);
		intent.putExtra("header", group);
		intent.putExtra("title", group.groupName);

		// The userId extra is added only when the group has exactly one participant.
		if (group.paticipant.size() == 1) {
			intent.putExtra("userId", group.paticipant.get(0).id);
		}

		startActivity(intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses return false without reaching the superclass, so Activity's default back
		// handling is not started from this key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
