/*
 * Binds one Status to a recycled item layout and shows or hides each section according to the
 * status fields. A repost nests a second instance of this view, marked as a child, to draw the
 * original status, and a child never nests further. Tasks, extra info and attachments are drawn by
 * their own item views into sub-layouts. The body text is measured after layout before it is
 * folded. The flags set through the setters before getDataView decide whether text folds and
 * whether reply info shows.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.domain.Status;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.client.R;

/********************************************
 * 动态正文：所在小组、正文（超过6行可展开）、转发的原动态、任务、图片、附件、回复、位置和附带信息
 ********************************************/
public class TimelineItemDetailsView extends BaseDataView<Status, TimelineItemDetailsHolderItem> {

    /** 动态任务的类型 */
    private static final String MSG_EXTRA_TASK = "TaskNew";

    /** 长按动态正文 */
    public interface OnViewLongClickListener {
        boolean onViewLongClick(View view, Status status);
    }

    private boolean isChild;
    private boolean isGroup;
    private AbstractDataHelper<Status> mDataHelper;
    /**
     * Text folds only when ifInTimelineList is true and ifInTimelineBodyBottomList is false. The
     * comment flag hides the reply block.
     */
    private boolean ifInTimelineList = true;
    private boolean ifInTimelineBodyBottomList = false;
    private boolean ifInTimelineBodyBottomListComment = false;
    /**
     * Office service passed on when an attachment is opened and to the nested child view.
     */
    private OfficeService mService;
    private OnViewLongClickListener mOnViewLongClickListener;

    /**
     * @param isChild 是否为被转发的原动态（显示在转发动态里面）
     * @param isGroup 是否在小组中，小组内不显示所在小组
     */
    public TimelineItemDetailsView(Context ctx, View convertView, int currentLayoutId, boolean isChild,
                                   boolean isGroup, AbstractDataHelper<Status> dataHelper) {
        super(ctx, convertView, currentLayoutId);
        this.isChild = isChild;
        this.isGroup = isGroup;
        this.mDataHelper = dataHelper;
    }

    public void setIfInTimelineList(boolean ifInTimelineList) {
        this.ifInTimelineList = ifInTimelineList;
    }

    public void setIfInTimelineBodyBottomList(boolean ifInTimelineBodyBottomList) {
        this.ifInTimelineBodyBottomList = ifInTimelineBodyBottomList;
    }

    public void setIfInTimelineBodyBottomListComment(boolean ifInTimelineBodyBottomListComment) {
        this.ifInTimelineBodyBottomListComment = ifInTimelineBodyBottomListComment;
    }

    public void setOfficeService(OfficeService mService) {
        this.mService = mService;
    }

    public void setOnLongClickListener(OnViewLongClickListener listener) {
        this.mOnViewLongClickListener = listener;
    }

    @Override
    public void initViewHolder(View convertView) {
        viewHolder.itemViews = new TimelineItemDetailsHolderItem(convertView);
    }

    @Override
    public View getDataView(final Status status) {
        final TimelineItemDetailsHolderItem views = viewHolder.itemViews;

        // 所在小组
        if (!isGroup && !isChild && !TextUtils.isEmpty(status.groupName)) {
            views.tvGroup.setVisibility(View.VISIBLE);
            views.tvGroup.setText(status.groupName);
        } else {
            views.tvGroup.setVisibility(View.GONE);
        }

        bindContent(views, status);

        // 转发的原动态
        views.layoutChild.setVisibility(View.GONE);
        if (status.retweeted_status != null && !isChild) {
            views.layoutChild.setVisibility(View.VISIBLE);
            // Reuses any child already in the container. The view returned by getDataView is added
            // only when the container had no child.
            View childView = views.layoutChild.getChildAt(0);
            TimelineItemDetailsView child = new TimelineItemDetailsView(ctx, childView,
                    R.layout.fag_timeline_item_details, true, isGroup, mDataHelper);
            // Only the list flag and the office service are passed to the child. Its other flags
            // and its long-click listener keep their defaults.
            child.setIfInTimelineList(ifInTimelineList);
            child.setOfficeService(mService);
            View contentView = child.getDataView(status.retweeted_status);
            if (childView == null) {
                views.layoutChild.addView(contentView);
            }
        }

        // 任务
        if (status.msgExtra != null && MSG_EXTRA_TASK.equalsIgnoreCase(status.msgExtra.type)
                && status.msgExtra.properties != null) {
            views.layoutTask.setVisibility(View.VISIBLE);
            new TimelineItemTaskView(ctx, views.layoutTask, 0).getDataView(status);
        } else {
            views.layoutTask.setVisibility(View.GONE);
        }

        // 图片
        views.multiImageView.setPictures(status.pictures);

        bindAttachments(views, status);

        // 回复的动态
        if (!TextUtils.isEmpty(status.inReplyToStatusText) && !ifInTimelineBodyBottomListComment) {
            views.rlAbout.setVisibility(View.VISIBLE);
            views.aboutIcon.setImageResource(R.drawable.status_img_blank_normal);
            views.aboutText.setText(status.inReplyToStatusText);
        } else {
            views.rlAbout.setVisibility(View.GONE);
        }

        // 位置
        views.ivMap.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(status.featureName)) {
            views.layoutLocation.setVisibility(View.VISIBLE);
            views.tvLocation.setText(status.featureName);
        } else {
            views.layoutLocation.setVisibility(View.GONE);
        }

        // 评论列表里的动态不显示底部操作栏
        views.llBodyChildFooter.setVisibility(View.GONE);

        // 附带信息（如外部转入的微博）
        if (status.msgExtra != null && !MSG_EXTRA_TASK.equalsIgnoreCase(status.msgExtra.type)
                && status.msgExtra.properties != null) {
            views.layoutExtra.setVisibility(View.VISIBLE);
            TimelineItemExtraView extraView = new TimelineItemExtraView(ctx, views.layoutExtra, 0);
            extraView.setIfInTimelineList(ifInTimelineList);
            extraView.getDataView(status.msgExtra);
        } else {
            views.layoutExtra.setVisibility(View.GONE);
        }

        // Set or cleared on every bind, so a recycled row never keeps a listener tied to a status
        // it no longer shows.
        convertView.setOnLongClickListener(mOnViewLongClickListener == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mOnViewLongClickListener.onViewLongClick(v, status);
            }
        });
        return convertView;
    }

    /** 正文，列表中超过6行时折叠，点“全文”展开 */
    private void bindContent(final TimelineItemDetailsHolderItem views, Status status) {
        // Empty text hides both the body and the expand link.
        if (TextUtils.isEmpty(status.text)) {
            views.tvContent.setVisibility(View.GONE);
            views.tvExpand.setVisibility(View.GONE);
            return;
        }
        views.tvContent.setVisibility(View.VISIBLE);
        // A nested original is prefixed with its author. For example, text "hello" by a user shown
        // as name becomes "@name: hello".
        String text = isChild && status.user != null ? "@" + status.user.getScreenName() + ": " + status.text : status.text;
        // ExpressionUtil gets the text together with a pattern that matches square-bracket tokens
        // without whitespace.
        views.tvContent.setText(ExpressionUtil.getExpressionString(ctx, text, "\\[\\S*?\\]"), status.groupId, status.groupName);
        views.tvExpand.setVisibility(View.GONE);
        // Outside the list, or in the body-bottom list, the text is never folded.
        if (!ifInTimelineList || ifInTimelineBodyBottomList) {
            views.tvContent.setMaxLines(Integer.MAX_VALUE);
            return;
        }
        // The line count is only known after layout, so max lines is lifted now and the posted
        // runnable measures the full text before folding.
        views.currentLine = views.MAX;
        views.tvContent.setMaxLines(Integer.MAX_VALUE);
        views.tvContent.post(new Runnable() {
            @Override
            public void run() {
                views.maxLines = views.tvContent.getLineCount();
                // Example: if MAX is 6 and 9 lines are measured, the text folds to 6 lines and the
                // expand label shows. Six lines or fewer stay unfolded and the label stays hidden.
                if (views.maxLines > views.MAX) {
                    views.tvContent.setMaxLines(views.currentLine);
                    views.tvExpand.setVisibility(View.VISIBLE);
                    views.tvExpand.setText("全文");
                }
            }
        });
        views.tvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click switches between MAX and the measured count, and the label text
                // follows the state.
                views.currentLine = views.currentLine == views.MAX ? views.maxLines : views.MAX;
                views.tvContent.setMaxLines(views.currentLine);
                views.tvExpand.setText(views.currentLine == views.MAX ? "全文" : "收起");
            }
        });
    }

    /** 附件：与任务详情相同，第四个（“还有N个”）进入附件列表，其余由 gotoActivityFromWeiboAttachment 打开（视频进 PlayVideoActivity） */
    private void bindAttachments(TimelineItemDetailsHolderItem views, final Status status) {
        // A null or empty attachment list hides the section.
        if (status.attachment == null || status.attachment.isEmpty()) {
            views.layoutAttentment.setVisibility(View.GONE);
            return;
        }
        views.layoutAttentment.setVisibility(View.VISIBLE);
        // The clicked index is passed along with the status and the office service, so the opener
        // can tell which attachment was chosen.
        new TimelineItemAttachView(ctx, views.layoutAttentment, 0, new TimelineItemAttachView.AttachmentListener() {
            @Override
            public void onAttachmentItemClick(int index) {
                ActivityIntentTools.gotoActivityFromWeiboAttachment(ctx, status, index, mService);
            }
        }).getDataView(status.attachment);
    }
}
