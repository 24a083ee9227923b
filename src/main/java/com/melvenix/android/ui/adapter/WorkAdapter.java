package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.data.Category;
import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DateUtils;
import com.melvenix.client.R;

/**
 * 任务列表：发起人（“我发起的”中为执行人）头像、姓名、任务内容和更新时间，点击进入任务讨论
 */
public class WorkAdapter extends CursorAdapter {

    private Category mCategory;

    public WorkAdapter(Context context, Category category) {
        // Starts with no cursor and no auto-requery, so the list is empty until a cursor is
        // supplied through CursorAdapter methods such as swapCursor or changeCursor.
        super(context, null, false);
        mCategory = category;
    }

    @Override
    public TodoMessage getItem(int position) {
        return TodoMessage.fromCursor((Cursor) super.getItem(position));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        // At density 2.0 this gives 24 px padding and an 80 px square avatar.
        int avatarSize = (int) (40 * density);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding, padding, padding);
        ViewHolder holder = new ViewHolder();
        holder.avatar = new ImageView(context);
        row.addView(holder.avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        holder.name = new TextView(context);
        holder.name.setTextColor(context.getResources().getColor(R.color.common_textcolor_primary));
        holder.content = new TextView(context);
        // Long contents are cut at three lines so rows keep a bounded height.
        holder.content.setMaxLines(3);
        holder.time = new TextView(context);
        holder.time.setTextColor(context.getResources().getColor(R.color.common_textcolor_thirdary));
        texts.addView(holder.name);
        texts.addView(holder.content);
        texts.addView(holder.time);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.setTag(holder);
        return row;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final TodoMessage todo = TodoMessage.fromCursor(cursor);
        // Compared by reference, so only that exact Category instance selects the recipient.
        User user = mCategory == Category.Todo.CREATE ? todo.getTo_user() : todo.getFrom_user();
        // A row without a user is cleared explicitly, because a reused view would otherwise keep
        // the previous row's name and picture.
        if (user != null) {
            holder.name.setText(user.getScreenName());
            ImageLoaderUtils.displayImage(context, user.profileImageUrl, holder.avatar, R.drawable.common_img_userpic_normal);
        } else {
            holder.name.setText("");
            holder.avatar.setImageResource(R.drawable.common_img_userpic_normal);
        }
        holder.content.setText(todo.getContentHead() + todo.getContent());
        // A missing update date leaves the time empty.
        holder.time.setText(todo.getUpdateDate() == null ? "" : DateUtils.getFormatDateTime(todo.getUpdateDate()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the context passed to bindView, which CursorAdapter takes from
                // the constructor, to be an Activity.
                ActivityIntentTools.gotoDiscussTaskActivity((Activity) context, todo.getFromId());
            }
        });
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView time;
    }
}
