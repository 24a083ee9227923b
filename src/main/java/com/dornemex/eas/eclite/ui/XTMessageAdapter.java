package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.SearchConversationActivity;
import com.melvenix.android.ui.baseview.impl.ChatingItemMsgTodo;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.GifExpressionUtil;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 会话消息列表适配器：文本、图片、文件、语音等消息，公共号的待办/应用消息用待办样式显示
 */
public class XTMessageAdapter extends BaseAdapter {

    /** 消息类型：文本、语音、图片、公共号应用消息、分享 */
    private static final int MSG_TYPE_TEXT = 2;
    private static final int MSG_TYPE_VOICE = 3;
    private static final int MSG_TYPE_IMAGE = 4;
    private static final int MSG_TYPE_NEWS = 6;
    private static final int MSG_TYPE_SHARE = 7;
    /**
     * Merged-forward chat record; tapping it opens MergeMsgChatRecordActivity with the first
     * attachment's title and mergeId.
     */
    private static final int MSG_TYPE_MERGE = 16;

    /**
     * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1 for
     * ListView recycling to work.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_TODO = 1;

    /** 两条消息间隔超过5分钟时显示时间 */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    /** 点击消息内容 */
    public interface OnContentClickListener {
        void onContentClick(RecMessageItem msg);
    }

    /** 重发发送失败的消息 */
    public interface MessageSender {
        void reSendMessage(RecMessageItem msg);
    }

    private Activity ctx;
    private String publicId;
    /**
     * Replaced with a copy by changeDataList and appended to by insertToBack; its order must match
     * timeAsc for neighbour and newest-message lookups to be right.
     */
    private List<RecMessageItem> datas = new ArrayList<RecMessageItem>();
    /**
     * Defaults to ascending, so the newest message is at the last index until setTimeAsc(false) is
     * called.
     */
    private boolean timeAsc = true;
    private String publicUserAvatar;
    private MessageSender messageSender;
    private OnContentClickListener contentClickListener;

    /** 点语音消息播放：取下（getFile.action）后放出来，放完清掉 */
    private final VoicePlayer.OnPlayListener voicePlayListener = new VoicePlayer.OnPlayListener() {
        public void onCompletion(MediaPlayer player) {
            // Playback finished: releases the player state so the next tap starts fresh.
            VoicePlayer.clear();
        }

        public void onCancel() {
        }

        public void onPlayBegin(MediaPlayer player) {
        }

        public void onDownloadBegin() {
        }

        public void onDownloadEnd() {
        }

        public void onError() {
            // Errors release the player state the same way completion does.
            VoicePlayer.clear();
        }

        public void onReplay() {
        }

        // Gives the player the public account id this adapter was built with.
        public String getPublicId() {
            return publicId;
        }

        public void setRecMessageItem(RecMessageItem item) {
        }
    };

    /**
     * Keeps ctx for inflating rows and starting activities. Keeps publicId, whose presence decides
     * whether incoming avatars use publicUserAvatar.
     */
    public XTMessageAdapter(Activity ctx, String publicId, String groupId, String userId) {
        this.ctx = ctx;
        this.publicId = publicId;
    }

    /**
     * With a listener set, taps on image, text and card content go to it instead of the built-in
     * image, voice, merge and share handling.
     */
    public XTMessageAdapter(Activity ctx, String publicId, String groupId, String userId,
                            OnContentClickListener listener) {
        this(ctx, publicId, groupId, userId);
        this.contentClickListener = listener;
    }

    /**
     * Avatar URL used for messages not sent by self when publicId is non-empty.
     */
    public void setPublicUserAvatar(String publicUserAvatar) {
        this.publicUserAvatar = publicUserAvatar;
    }

    /** true：按时间正序（最新在最后）；false：倒序（最新在最前） */
    public void setTimeAsc(boolean timeAsc) {
        this.timeAsc = timeAsc;
    }

    public void setMessageSender(MessageSender messageSender) {
        this.messageSender = messageSender;
    }

    public void changeDataList(List<RecMessageItem> list) {
        // Copies the list, so later changes the caller makes to its own list do not reach the
        // adapter.
        datas = new ArrayList<RecMessageItem>(list);
        notifyDataSetChanged();
    }

    /** 把更早（或更多）的消息追加到列表末尾，返回追加条数 */
    public int insertToBack(List<RecMessageItem> list) {
        // A null or empty list returns 0 without refreshing the view.
        if (list == null || list.isEmpty()) {
            return 0;
        }
        // Always appended at the end, whatever timeAsc is; the return value is the number of
        // messages added.
        datas.addAll(list);
        notifyDataSetChanged();
        return list.size();
    }

    public void deleteItem(RecMessageItem msg) {
        Iterator<RecMessageItem> it = datas.iterator();
        while (it.hasNext()) {
            // Removes every entry with the same msgId, duplicates included. TextUtils.equals also
            // matches two null ids.
            if (TextUtils.equals(it.next().msgId, msg.msgId)) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    /** 消息已在服务器删除后，清掉本地缓存的图片和语音文件 */
    public void deleteImage(RecMessageItem msg) {
        // Evicts both the in-list image path (false) and the path opened for full-screen viewing
        // (true), then deletes the message's local file.
        ImageLoaderUtils.removeCacheByUrl(ActivityIntentTools.getRecMsgImagePath(msg, false));
        ImageLoaderUtils.removeCacheByUrl(ActivityIntentTools.getRecMsgImagePath(msg, true));
        MessageUtils.clearFile(msg.msgId);
    }

    /** 最新的一条消息 */
    public RecMessageItem getLastMessage() {
        if (datas.isEmpty()) {
            return null;
        }
        // Example: with three messages ascending, index 2 is returned; descending, index 0; with
        // none, null.
        return timeAsc ? datas.get(datas.size() - 1) : datas.get(0);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public RecMessageItem getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when messages are inserted or
        // deleted.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE values so a recycled row is only handed back to rows
        // of its own layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        RecMessageItem msg = datas.get(position);
        return msg.msgType == MSG_TYPE_NEWS && msg.param != null && !msg.param.isEmpty()
                ? VIEW_TYPE_TODO : VIEW_TYPE_NORMAL;
    }

    /** 时间上的前一条消息 */
    private RecMessageItem getPreMessage(int position) {
        // Example: ascending, position 4 compares with index 3; descending, with index 5. An index
        // outside the list gives null, so that row always shows its time.
        int pre = timeAsc ? position - 1 : position + 1;
        return pre >= 0 && pre < datas.size() ? datas.get(pre) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecMessageItem msg = datas.get(position);
        if (getItemViewType(position) == VIEW_TYPE_TODO) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.xtchating_item_msg_todo, parent, false);
            }
            ChatingItemMsgTodo todo = ChatingItemMsgTodo.getInstance(convertView);
            todo.setMyTime(msg, getPreMessage(position));
            todo.bindView(msg);
            return convertView;
        }

        XTViewHolder holder;
        // A new row stores its holder in the view tag so recycled rows skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.merge_msg_item, parent, false);
            holder = new XTViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (XTViewHolder) convertView.getTag();
        }
        bindNormal(holder, msg, getPreMessage(position));
        return convertView;
    }

    private void bindNormal(final XTViewHolder holder, final RecMessageItem msg, RecMessageItem preMsg) {
        holder.msgId = msg.msgId;
        // Incoming messages in a public account conversation show the account avatar. Own messages
        // and ordinary chats look up the sender in Cache; an uncached sender passes a null URL.
        if (!TextUtils.isEmpty(publicId) && !msg.isSelf()) {
            ImageLoaderUtils.displayImageCircle(ctx, publicUserAvatar, holder.avatar);
        } else {
            PersonDetail person = Cache.getPersonDetail(msg.fromUserId);
            ImageLoaderUtils.displayImageCircle(ctx, person == null ? null : ImageLoaderUtils.getPersonAvatar(person),
                    holder.avatar);
        }
        holder.tvOwner.setText(msg.nickname);

        // Example: 10:00:00 against 10:06:00 differs by 360000 ms, more than 300000, so the time
        // shows; 10:03:00 hides it. abs makes the rule work in either list order. An unparseable
        // time counts as 0.
        boolean showTime = preMsg == null || Math.abs(toTime(msg.sendTime) - toTime(preMsg.sendTime)) > SHOW_TIME_INTERVAL;
        holder.tvTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // The text is set even when hidden, so a recycled row never keeps another message's time.
        holder.tvTime.setText(DateUtils.getTimelineFormatDate(msg.sendTime));

        // Rows are recycled, so every content view is reset first; otherwise a text message bound
        // to an old image row would still show the image.
        holder.contentImage.setVisibility(View.GONE);
        holder.mediaView.setVisibility(View.GONE);
        holder.tvContent.setVisibility(View.VISIBLE);
        holder.contentImage.setTag(null);

        switch (msg.msgType) {
            case MSG_TYPE_IMAGE:
                holder.tvContent.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.VISIBLE);
                String url = ActivityIntentTools.getRecMsgImagePath(msg, false);
                // The tag and the SearchConversationActivity mapper both key the row by its image
                // URL.
                holder.contentImage.setTag(url);
                if (ctx instanceof SearchConversationActivity) {
                    ((SearchConversationActivity) ctx).putViewHolderIntoMapper(holder, url);
                }
                ImageLoaderUtils.displayImage(ctx, url, holder.contentImage, R.drawable.common_img_place_pic);
                // Without a listener, a tap opens the image viewer on the path built with the true
                // flag rather than the in-list path.
                holder.contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contentClickListener != null) {
                            contentClickListener.onContentClick(msg);
                        } else {
                            MultiImagesFrameActivity.showImageByPath1(ctx, ActivityIntentTools.getRecMsgImagePath(msg, true));
                        }
                    }
                });
                break;
            case MSG_TYPE_VOICE:
                // Example: msgLen 5 shows the voice label in brackets followed by 5".
                holder.tvContent.setText("[" + ctx.getString(R.string.voice) + "] " + msg.msgLen + "\"");
                break;
            default:
                // A first attachment with emojiType "original" marks an emoji. The pack image from
                // GifExpressionUtil is preferred; if it returns null, the image is loaded by
                // fileId through getDocumentPicUrl.
                if (msg.param != null && !msg.param.isEmpty() && "original".equals(msg.param.get(0).emojiType)) {
                    // 表情（msgType 10，解析后与文件同为8）：表情包里的用包里的图，自定义表情按fileId取
                    holder.tvContent.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.VISIBLE);
                    // Clears the image click handler a recycled image row may still carry, so
                    // tapping an emoji does nothing.
                    holder.contentImage.setOnClickListener(null);
                    String emoji = GifExpressionUtil.getPathWithFileId(msg.param.get(0).fileId);
                    ImageLoaderUtils.displayImage(ctx, emoji != null ? emoji : ImageLoaderUtils.getDocumentPicUrl(msg.param.get(0).fileId, null),
                            holder.contentImage, R.drawable.common_img_place_pic);
                } else if (msg.msgType != MSG_TYPE_TEXT && msg.param != null && !msg.param.isEmpty()) {
                    // 文件、分享等带附件的消息
                    MessageAttach attach = msg.param.get(0);
                    holder.tvContent.setVisibility(View.GONE);
                    holder.mediaView.setVisibility(View.VISIBLE);
                    holder.appTitle.setText(TextUtils.isEmpty(attach.name) ? attach.title : attach.name);
                    // A non-empty attachment type is treated as a file: its icon comes from the
                    // type and the description is the size computed from value. Otherwise the row
                    // is a link card with picUrl as its icon.
                    if (!TextUtils.isEmpty(attach.type)) {
                        holder.appIcon.setImageResource(ImageUitls.getFileIconRes(attach.type, false));
                        holder.appDescription.setText(StringUtils.getFileSize(attach.value));
                    } else {
                        ImageLoaderUtils.displayImage(ctx, attach.picUrl, holder.appIcon, R.drawable.mark_tip_link);
                        // 分享的卡片（MessageAttach.parseShare）把说明记在 value 里
                        holder.appDescription.setText(TextUtils.isEmpty(attach.content) ? attach.value : attach.content);
                    }
                } else {
                    // Bracketed tokens are replaced through ExpressionUtil; the non-greedy pattern
                    // makes "[a][b]" two tokens, not one.
                    holder.tvContent.setText(ExpressionUtil.getExpressionString(ctx, msg.content, "\\[\\S*?\\]"));
                }
                break;
        }

        // Built on every bind so it captures the current msg. The listener wins, then voice, merge
        // and share in that order; plain text does nothing without a listener.
        View.OnClickListener contentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    contentClickListener.onContentClick(msg);
                } else if (msg.msgType == MSG_TYPE_VOICE) {
                    VoicePlayer.play(msg, voicePlayListener, ctx);
                } else if (msg.msgType == MSG_TYPE_MERGE) {
                    // 合并转发的聊天记录
                    List<MessageAttach> merge = MessageAttach.parseMessageAttach(msg.paramJson, msg);
                    // If paramJson parses to no attachments, the tap does nothing.
                    if (!merge.isEmpty()) {
                        Intent intent = new Intent(ctx, MergeMsgChatRecordActivity.class);
                        intent.putExtra("title", merge.get(0).title);
                        intent.putExtra("mergeId", merge.get(0).mergeId);
                        ctx.startActivity(intent);
                    }
                } else if (msg.msgType == MSG_TYPE_SHARE && msg.param != null && !msg.param.isEmpty()) {
                    // 分享来的卡片（如动态的 cloudhub://status 链接）：打开它的链接
                    MessageAttach attach = msg.param.get(0);
                    SchemeUtil.gotoLightAppOrScheme(ctx, attach.webpageUrl, attach.appid, attach.name, attach.title, msg);
                }
            }
        };
        // The text view and the card share this handler; the image view has its own, set above.
        holder.tvContent.setOnClickListener(contentClick);
        holder.mediaView.setOnClickListener(contentClick);

        // 发送失败的消息，点击提示图标重发
        boolean failed = msg.status == SendMessageItem.STATUS_FAIL && messageSender != null;
        holder.iconRing.setVisibility(failed ? View.VISIBLE : View.GONE);
        holder.iconRing.setOnClickListener(failed ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageSender.reSendMessage(msg);
            }
        } : null);
    }

    /**
     * Parses with DateUtils.DATE_FORMAT_NORMAL and returns 0 on ParseException; only the
     * time-header comparison uses the result.
     */
    private static long toTime(String sendTime) {
        try {
            return new SimpleDateFormat(DateUtils.DATE_FORMAT_NORMAL).parse(sendTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 普通消息的控件 */
    public static class XTViewHolder {
        /**
         * Set to the message currently bound to this row on every bindNormal.
         */
        public String msgId;
        public ImageView avatar;
        public TextView tvOwner;
        public TextView tvTime;
        public TextView tvContent;
        public ImageView contentImage;
        public View mediaView;
        public ImageView appIcon;
        public TextView appTitle;
        public TextView appDescription;
        public ImageView iconRing;

        public XTViewHolder(View convertView) {
            avatar = (ImageView) convertView.findViewById(R.id.tag_list_item_avatar);
            tvOwner = (TextView) convertView.findViewById(R.id.tag_list_item_tv_owner);
            tvTime = (TextView) convertView.findViewById(R.id.tag_list_item_tv_time);
            tvContent = (TextView) convertView.findViewById(R.id.tag_list_item_tv_content);
            contentImage = (ImageView) convertView.findViewById(R.id.tag_list_item_image);
            mediaView = convertView.findViewById(R.id.tag_list_item_app_view);
            appIcon = (ImageView) convertView.findViewById(R.id.tag_list_item_app_icon);
            appTitle = (TextView) convertView.findViewById(R.id.tag_list_item_app_title);
            appDescription = (TextView) convertView.findViewById(R.id.tag_list_item_app_description);
            iconRing = (ImageView) convertView.findViewById(R.id.tag_list_item_iv_ring);
        }
    }
}
