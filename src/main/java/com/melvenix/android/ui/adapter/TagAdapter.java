/*
 * Binds a cursor of marked items to list rows. Each row is decoded into a MarkInfo and shown as an
 * avatar, a title, a relative time, and one content area chosen by media type, plus a ring icon
 * and two action views. The action views carry the MarkInfo as their tag and share the listener
 * passed to the constructor, so the handler reads the item from the clicked view. The adapter
 * starts with no cursor, so rows appear only after one is supplied through the CursorAdapter
 * methods.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.DateUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.Date;

public class TagAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private View.OnClickListener listener;

    public TagAdapter(Activity context, View.OnClickListener listener) {
        super(context, null, false);
        mInflater = LayoutInflater.from(context);

        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {

        // A negative position yields null. Any other position moves the shared cursor there and
        // decodes that row.
        if (position < 0) {
            return null;
        }

        mCursor.moveToPosition(position);
        return MarkInfo.fromCursor(mCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.fag_tag_list_item, null);
        ViewHolder vh = new ViewHolder(view);
        view.setTag(vh);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder vh = (ViewHolder) view.getTag();
        // A view that reaches bindView without a holder gets one here, so later binds can reuse
        // it.
        if (vh == null) {
            vh = new ViewHolder(view);
            view.setTag(vh);
        }
        MarkInfo item = MarkInfo.fromCursor(cursor);

        String headUrl = item.headUrl;
        ImageLoaderUtils.displayImageCircle(context, headUrl, vh.avatar);

        vh.tvOwner.setText(item.title);

        String time = item.updateTime;
        // The stored time is parsed and turned into a day label. When the label equals the app's
        // "today" string, it is replaced by hours and minutes. An empty label becomes "<未知>".
        Date formatDateNormalTime = DateUtils.getFormatDateNormalTime(time);
        String timeSum = DateUtils.getFormatMyChDayStr(formatDateNormalTime);
        String timeDetail = "";
        if (TextUtils.isEmpty(timeSum)) {
            timeSum = "<未知>";
        } else {
            if (mContext.getString(R.string.today).equals(timeSum)) {
                // 如果是今天，就显示时间，小时和分钟
                timeDetail = DateUtils.getFormatHmStr(formatDateNormalTime);
                timeSum = timeDetail;
            }
        }
        vh.tvTime.setText(timeSum);

        // 重置状态
        if (null != item.media) {
            vh.tvContent.setVisibility(View.GONE);
            vh.image.setVisibility(View.GONE);
            vh.mediaView.setVisibility(View.GONE);
            // Type 1 shows the text, 2 the image and 3 the media view. Any other type hides all
            // three, so the default branch below sets text on a view that stays hidden.
            vh.tvContent.setVisibility(item.media.type == 1 ? View.VISIBLE : View.GONE);
            vh.image.setVisibility(item.media.type == 2 ? View.VISIBLE : View.GONE);
            vh.mediaView.setVisibility(item.media.type == 3 ? View.VISIBLE : View.GONE);
        }

        // 内容分类
        if (null == item.media) {
            vh.tvContent.setVisibility(View.GONE);
            vh.image.setVisibility(View.GONE);
            vh.mediaView.setVisibility(View.GONE);
        } else {
            switch (item.media.type) {
                case 1:
                    vh.tvContent.setText(item.media.text);
                    break;
                case 2:
                    // 图片地址追加 w280 参数
                    String photoUrl = item.media.imgUrl;
                    if (null != photoUrl) {
                        // Examples: "a.jpg" becomes "a.jpg?w280" and "a.jpg?x=1" becomes
                        // "a.jpg?x=1&w280". A null URL is passed to the loader unchanged.
                        if (photoUrl.contains("?")) {
                            photoUrl += "&w280";
                        } else {
                            photoUrl += "?w280";
                        }
                    }
                    ImageLoaderUtils.displayImage(context, photoUrl, vh.image,
                            R.drawable.common_img_place_pic);
                    break;
                case 3:
                    vh.appTitle.setText(item.media.header);
                    vh.appDescription.setText(item.media.text);
                    if (TextUtils.isEmpty(item.media.icon)) {
                        ImageLoaderUtils.displayImage(context, item.media.icon, vh.appIcon, R.drawable.mark_tip_link);
                    } else if (item.media.icon.startsWith("drawable://")) {
                        int resId = Integer.parseInt(item.media.icon.substring("drawable://".length()));
                        ImageLoaderUtils.displayDrawableCommonRadixAvatar(context,
                                resId,
                                vh.appIcon,
                                R.drawable.mark_tip_link);
                    } else if (item.media.icon.startsWith("http")) {
                        ImageLoaderUtils.displayImage(context, item.media.icon, vh.appIcon, R.drawable.mark_tip_link);
                    } else {
                        // In the file case the description shows the file size derived from
                        // media.text instead of the text itself.
                        vh.appIcon.setImageResource(ImageUitls.getFileIconRes(item.media.icon, false));
                        String fileSize = StringUtils.getFileSize(item.media.text);
                        if (TextUtils.isEmpty(fileSize)) {
                            // The description's visibility is set only in this branch, so rows
                            // bound through the other branches keep whatever visibility the
                            // recycled view last had.
                            vh.appDescription.setVisibility(View.GONE);
                        } else {
                            vh.appDescription.setVisibility(View.VISIBLE);
                            vh.appDescription.setText(fileSize);
                        }
                    }

                    break;
                default:
                    vh.tvContent.setText(item.media.text);
            }
        }

        vh.iconRing.setVisibility(item.hasRing() ? View.VISIBLE : View.GONE);

        // The MarkInfo is stored as the view's tag so the shared listener can tell which row was
        // tapped.
        setOnClickListener(vh.tagNotice, item);
        setOnClickListener(vh.tagDelete, item);
    }

    private void setOnClickListener(View v, MarkInfo item) {
        v.setTag(item);
        v.setOnClickListener(listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view whose id is not xtchating_item_msg_todo is dropped, so CursorAdapter
        // inflates a fresh one through newView.
        if (convertView != null && convertView.getId() != R.id.xtchating_item_msg_todo) {
            convertView = null;
        }
        return super.getView(position, convertView, parent);
    }

    protected class ViewHolder {
        private ImageView avatar;
        private TextView tvOwner;
        private TextView tvTime;
        private TextView tvContent;
        private ImageView iconRing;
        private ImageView image;
        private View mediaView;
        private ImageView appIcon;
        private TextView appTitle;
        private TextView appDescription;
        private View tagNotice;
        private View tagDelete;

        public ViewHolder(View convertView) {
            this.avatar = (ImageView) convertView.findViewById(R.id.tag_list_item_avatar);

            tvOwner = (TextView) convertView.findViewById(R.id.tag_list_item_tv_owner);
            tvTime = (TextView) convertView.findViewById(R.id.tag_list_item_tv_time);
            tvContent = (TextView) convertView.findViewById(R.id.tag_list_item_tv_content);
            iconRing = (ImageView) convertView.findViewById(R.id.tag_list_item_iv_ring);
            image = (ImageView) convertView.findViewById(R.id.tag_list_item_image);
            mediaView = convertView.findViewById(R.id.tag_list_item_app_view);
            appIcon = (ImageView) convertView.findViewById(R.id.tag_list_item_app_icon);
            appTitle = (TextView) convertView.findViewById(R.id.tag_list_item_app_title);
            appDescription = (TextView) convertView.findViewById(R.id.tag_list_item_app_description);
            tagNotice = convertView.findViewById(R.id.tag_notice);
            tagDelete = convertView.findViewById(R.id.tag_delete);
        }
    }
}
