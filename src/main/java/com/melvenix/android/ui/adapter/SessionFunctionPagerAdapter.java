/*
 * Supplies the cells of a chat function grid from an insertion-ordered map whose keys are either
 * String ids mapped to ChatBottomMenu entries, or string resource ids mapped to drawable resource
 * ids. getView walks the key set to the requested position and fills a reused cell's label and
 * icon. It stores the entry (the menu object or the resource id) on a BadgeView kept as the cell
 * button's tag. A click hides that badge and forwards the button view to the listener given at
 * construction or through setOnClickListener, which reaches the entry through the view's tag and
 * then the badge's tag.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.ChatBottomMenu;

import java.util.LinkedHashMap;

public class SessionFunctionPagerAdapter extends BaseAdapter implements OnClickListener {

	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Raw map: for String keys the values are cast to ChatBottomMenu, and for any other key both
	 * the key and the value are cast to Integer.
	 */
	private LinkedHashMap mHashMap;
	private OnClickListener mOnClickListener;
	private ColorStateList mColorStateList;

	public SessionFunctionPagerAdapter(Activity ctx, LinkedHashMap<String, Integer> hashMap, OnClickListener onClickListener) {
		mActivity = ctx;
		mInflater = LayoutInflater.from(ctx);
		mHashMap = hashMap;
		mOnClickListener = onClickListener;
		
		int status_normal = mActivity.getResources().getColor(R.color.session_message_function_text_normal);
		int status_press = mActivity.getResources().getColor(R.color.session_message_function_text_press);
		mColorStateList = Utils.getColorStateList(status_press, status_press, status_normal, status_normal);
	}
	
	public void setOnClickListener(OnClickListener onClickListener){
		mOnClickListener = onClickListener;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so callers find the
		// entry through the badge tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int i = 0;
		FuncHolder holder = null;
		BadgeView badgeView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.session_func_item, null);
			holder = new FuncHolder(convertView);
			
			// One badge is created per inflated cell and kept as the button's tag, so recycled
			// cells reuse it and the click handler can find it.
			badgeView = new BadgeView(mActivity, holder.ll_btn_item);
			// 2: top-right position
			badgeView.setBadgePosition(2);
			holder.ll_btn_item.setTag(badgeView);
			
			holder.ll_btn_item.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					BadgeView badgeView = (BadgeView) v.getTag();
					if(badgeView != null){
						badgeView.hide();
					}
					SessionFunctionPagerAdapter.this.onClick(v);
				}
				
			});
			convertView.setTag(holder);
		} else {
			holder = (FuncHolder) convertView.getTag();
			badgeView = (BadgeView) holder.ll_btn_item.getTag();
		}

		// Linear scan in map insertion order: position n is served after skipping n keys, so
		// position 2 returns on the third key and each call costs O(position).
		for (Object obj : mHashMap.keySet()) {
			if(obj instanceof String){
				String lightAppId = (String)obj;
				if (i == position) {
					ChatBottomMenu chatBottomMenu = (ChatBottomMenu) mHashMap.get(lightAppId);
					// The menu name wins, and the light app title is used only when the menu name
					// is null or empty.
					holder.text.setText(TextUtils.isEmpty(chatBottomMenu.getMenuName())?chatBottomMenu.getLightAppTitle():chatBottomMenu.getMenuName());
					ImageLoaderUtils.displayV8AppIconStyle(mActivity, chatBottomMenu.getMenuPicUrl(), holder.icon,
		                     R.drawable.app_img_app_normal_v8, R.drawable.app_img_app_normal_v8, true);
					badgeView.setTag(chatBottomMenu);
					return convertView;
				}
			} else {
				int rid = (Integer) obj;
				if (i == position) {
					holder.text.setText(mActivity.getResources().getString(rid));
					// For resource keys the map value is used as the icon's background resource,
					// not its image source.
					holder.icon.setBackgroundResource((Integer) mHashMap.get(rid));
					badgeView.setTag(Integer.valueOf(rid));
					return convertView;
				}
			}
			i++;
		}
		// Reached only when position is at or past the map size; the cell then keeps whatever
		// contents it last held.
		return convertView;
	}

	@Override
	public int getCount() {
		return mHashMap.size();
	}

	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
	}

	private class FuncHolder {
		ImageView icon;
		TextView text;
		RelativeLayout ll_btn_item;

		public FuncHolder(View v) {
			this.icon = (ImageView) v.findViewById(R.id.session_func_item_icon);
			this.text = (TextView) v.findViewById(R.id.session_func_item_text);
			
			ll_btn_item = (RelativeLayout) v.findViewById(R.id.ll_btn_item);
		}
	}

}
