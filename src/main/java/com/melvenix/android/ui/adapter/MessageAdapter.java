/*
 * Builds message list rows in code and fills them either from a cursor or, through makeView, from
 * a CommonMessage held by the caller. bindView turns each cursor row into a message with the
 * listener's fromCursor and then calls makeView, so both paths fill rows the same way. Each row
 * keeps its ViewHolder under a keyed tag and the message under its plain tag. The photo view also
 * carries the message, so click listeners can find it. The adapter starts with no cursor, and rows
 * appear once one is supplied.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.CommonMessage;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.MessageListBuilder;
import com.melvenix.android.util.DateUtils;
import com.melvenix.client.R;

/**
 * 短邮/消息列表：头像、名称、最后一条内容、时间和未读数；置顶的会话背景不同。
 * 列表项和头像的tag都是对应的CommonMessage
 */
public class MessageAdapter extends CursorAdapter {

    private Activity mActivity;
    private MessageListBuilder.MessageListBuilderListener mListener;
    /**
     * Set through setOnPhotoClickListener and used by bindView. While unset it is null.
     */
    private View.OnClickListener mPhotoClickListener;

    public MessageAdapter(Activity activity, MessageListBuilder.MessageListBuilderListener listener) {
        // Starts with a null cursor and auto-requery turned off.
        super(activity, null, false);
        mActivity = activity;
        mListener = listener;
    }

    public void setOnPhotoClickListener(View.OnClickListener listener) {
        mPhotoClickListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return createView();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        makeView(view, mListener.fromCursor(cursor), mPhotoClickListener, null);
    }

    private View createView() {
        // Converts dp to pixels; at density 2.0, padding is 24 px and the photo is 88 px square.
        float density = mActivity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        int photoSize = (int) (44 * density);
        LinearLayout row = new LinearLayout(mActivity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        ViewHolder holder = new ViewHolder();
        holder.photo = new ImageView(mActivity);
        row.addView(holder.photo, new LinearLayout.LayoutParams(photoSize, photoSize));

        LinearLayout texts = new LinearLayout(mActivity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        LinearLayout firstLine = new LinearLayout(mActivity);
        holder.name = new TextView(mActivity);
        holder.name.setSingleLine(true);
        holder.name.setTextColor(mActivity.getResources().getColor(R.color.common_textcolor_primary));
        // Zero width with weight 1 lets the name take the remaining space while the time keeps its
        // own width at the end.
        firstLine.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holder.time = new TextView(mActivity);
        holder.time.setTextColor(mActivity.getResources().getColor(R.color.common_textcolor_thirdary));
        firstLine.addView(holder.time);
        texts.addView(firstLine);
        holder.text = new TextView(mActivity);
        holder.text.setSingleLine(true);
        holder.text.setTextColor(mActivity.getResources().getColor(R.color.common_textcolor_secondary));
        texts.addView(holder.text);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        holder.tip = new TextView(mActivity);
        holder.tip.setTextColor(mActivity.getResources().getColor(R.color.white));
        holder.tip.setBackgroundResource(R.drawable.common_tip_dot_big);
        holder.tip.setGravity(Gravity.CENTER);
        row.addView(holder.tip);
        // A keyed tag keeps the plain tag free for the message.
        row.setTag(R.id.session_message_tag_key, holder);
        return row;
    }

    /**
     * 生成或复用一个列表项并填充数据
     * @param convertView 可复用的列表项，为null时新建
     */
    public View makeView(View convertView, CommonMessage message, View.OnClickListener photoClickListener,
                         View.OnLongClickListener longClickListener) {
        View view = convertView == null ? createView() : convertView;
        ViewHolder holder = (ViewHolder) view.getTag(R.id.session_message_tag_key);
        // The row's plain tag is replaced with the current message on every fill, so it always
        // matches what the row shows.
        view.setTag(message);

        // Uses only the first photo. With none, the URL is null and the default photo id is passed
        // instead.
        String photoUrl = message.mPhotos != null && message.mPhotos.length > 0 ? message.mPhotos[0] : null;
        ImageLoaderUtils.displayImage(mActivity, photoUrl, holder.photo, message.defaultPhotoId);
        holder.photo.setTag(message);
        // Set on every fill, so a null listener clears the one a recycled row had.
        holder.photo.setOnClickListener(photoClickListener);

        holder.name.setText(message.mName);
        holder.text.setText(message.mText);
        holder.time.setText(message.mUpdateTime == null ? "" : DateUtils.getFormatTime(message.mUpdateTime));

        // A count of 5 shows "5" and 150 shows "99+". A negative count shows an empty dot, and 0
        // hides the tip.
        if (message.mTipNum > 0) {
            holder.tip.setVisibility(View.VISIBLE);
            holder.tip.setText(message.mTipNum > 99 ? "99+" : String.valueOf(message.mTipNum));
        } else if (message.mTipNum < 0) {
            // 只显示小红点
            holder.tip.setVisibility(View.VISIBLE);
            holder.tip.setText("");
        } else {
            holder.tip.setVisibility(View.GONE);
        }

        // Rows with a priority above 0 get the shaded background; all others are white.
        view.setBackgroundColor(message.mPriority > 0
                ? mActivity.getResources().getColor(R.color.common_all_bg)
                : mActivity.getResources().getColor(R.color.white));
        // A null listener leaves whatever long-click listener the view already had.
        if (longClickListener != null) {
            view.setOnLongClickListener(longClickListener);
        }
        return view;
    }

    /**
     * Child views of one row, created in createView and looked up by makeView through the keyed
     * tag.
     */
    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView time;
        TextView text;
        TextView tip;
    }
}
