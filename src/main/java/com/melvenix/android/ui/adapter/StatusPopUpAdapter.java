/*
 * Builds the rows of a status popup menu from a list of StatusPopWindowItem. A null item, or one
 * titled "header", becomes a header row showing the current user's name and a round-cornered
 * avatar bitmap. Every other row shows its title and, when present, its drawable. Rows are
 * recycled through ViewHolder.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.impl.StatusPopWindowItem;
import com.melvenix.client.R;

import java.util.ArrayList;

public class StatusPopUpAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<StatusPopWindowItem> mActionItems;

	public StatusPopUpAdapter(Context context,
			ArrayList<StatusPopWindowItem> list) {
		this.mContext = context;
		this.mActionItems = list;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mActionItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mActionItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.status_pop_item, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.popup_username);
			holder.im = (ImageView) convertView.findViewById(R.id.popup_portrait);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StatusPopWindowItem item = mActionItems.get(position);
		
		// The image is made visible again on every bind, because a recycled row may have been
		// hidden by an earlier item without a drawable.
		holder.im.setVisibility(View.VISIBLE);
		
		// A null item falls into the header branch, like a title equal to "header".
		if(item != null && !item.mTitle.toString().equals("header")) {	
			holder.tv.setText(item.mTitle);			
			if (item.mDrawable == null) {
				holder.im.setVisibility(View.GONE);
			} else {
				holder.im.setImageDrawable(item.mDrawable);
			}
		} else {
			User user = UserPrefs.getUser();
			// The lookup key is the profile URL with "&spec=180" appended and then "_roundcorner"
			// appended, and it must match the key under which the bitmap was stored.
			String profileImageUrl = user.profileImageUrl + "&spec=180";
			String profileImageCircleUrl = profileImageUrl + "_roundcorner";
			Bitmap bmp = ImageLoaderUtils.findBitmapByUri(profileImageCircleUrl, null);
			// When no bitmap is found, the header row keeps whatever text and image the recycled
			// view last showed.
			if (bmp != null) {
				holder.tv.setText(user.screenName);				
				holder.im.setImageBitmap(bmp);
			}
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView tv;
		public ImageView im;
	}

}
