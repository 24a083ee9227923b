package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.SearchCommonActivity;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.t9.T9SearchResult;
import com.dornemex.eas.eclite.t9.T9Utils;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.PrettyDateFormat;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AllCommonMemberHolder {

    public Context context;

    /**
     * 头像
     */
    public ImageView avatar;

    /**
     * 人员注销图片
     */
    public ImageView logoutIcon;

    private LinearLayout llItem;
    /**
     * 人员名称
     */
    public TextView tvName;
    /**
     * 内容
     */
    public TextView tvDepartment;
    /**
     * 搜索结果：所在部门Lab
     */
    public TextView tvSearchDept;
    /**
     * 内容左侧 提示
     */
    public TextView tvContentLeftTips;
    /**
     * 时间
     */
    public TextView tvTime;
    /**
     * 未读消息数量
     */
    public TextView tvUnread;

    public View llItemInfo;


    /**
     * 右边缘的iv
     */
    public ImageView rightIcon;

    public BadgeView badgeStatusView;

    public RelativeLayout flPhotos;

    public BadgeView badgeView;

    public View diverLine;

    public ImageView ivContentLeftIcon;

    public ImageView topIcon;

    public AllCommonMemberHolder(View convertView) {

        if (convertView.getId() == R.id.common_item_withavatar) {
            context = convertView.getContext();
            avatar = (ImageView) convertView.findViewById(R.id.common_item_withavatar_iv_photo1);
            // 人员注销图片
            logoutIcon = (ImageView) convertView.findViewById(R.id.iv_logout_icon);
            llItem = (LinearLayout) convertView.findViewById(R.id.common_item_withavatar);
            tvName = (TextView) convertView.findViewById(R.id.common_item_withavatar_tv_name);
            tvDepartment = (TextView) convertView.findViewById(R.id.common_item_withavatar_tv_department);
            ivContentLeftIcon = (ImageView) convertView.findViewById(R.id.common_item_withavatar_leftIcon);
            tvContentLeftTips = (TextView) convertView.findViewById(R.id.common_item_withavatar_tv_left_tips);
            tvTime = (TextView) convertView.findViewById(R.id.common_item_withavatar_tv_time);
            tvUnread = (TextView) convertView.findViewById(R.id.common_item_withavatar_tv_unread);
            tvSearchDept = (TextView) convertView.findViewById(R.id.common_item_withavatar_tv_search_dept);
            rightIcon = (ImageView) convertView.findViewById(R.id.common_item_withavatar_iv_righticon);
            topIcon = (ImageView) convertView.findViewById(R.id.common_item_withavatar_iv_top);
            hideTopIcon();
            llItemInfo = convertView.findViewById(R.id.common_item_withavatar_ll_info);

            badgeStatusView = new BadgeView(avatar.getContext(), avatar);

            flPhotos = (RelativeLayout) convertView.findViewById(R.id.common_item_withavatar_fl_photo);
            badgeView = new BadgeView(flPhotos.getContext(), flPhotos);

            diverLine = convertView.findViewById(R.id.common_item_withavatar_diverline);

            hideRightIcon();

        }
    }

    public void showRightIcon() {
        rightIcon.setVisibility(View.VISIBLE);
    }

    public void hideRightIcon() {
        rightIcon.setVisibility(View.GONE);
    }


    public void showTopIcon() {
        topIcon.setVisibility(View.VISIBLE);
    }

    public void hideTopIcon() {
        topIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示群组未读信息条数
     *
     * @param count
     */
    public void showUnreadCount(int count) {
        if (count <= 0) {
            tvUnread.setVisibility(View.INVISIBLE);
        } else {
            tvUnread.setVisibility(View.VISIBLE);
            tvUnread.setText((count > 99 ? "99+" : (count + "")));
            if (count > 99) {
                Drawable drawable = tvUnread.getContext().getResources().getDrawable(R.drawable.common_tip_dot_small);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvUnread.setCompoundDrawables(null, null, drawable, null);
                tvUnread.setBackgroundResource(0);
                tvUnread.setText("");
            } else {
                tvUnread.setCompoundDrawables(null, null, null, null);
                tvUnread.setBackgroundResource(R.drawable.common_tip_dot_big);
                tvUnread.setText(String.valueOf(count));
            }
        }
    }

    public void showAvatarIfSingle(boolean ifShow) {
    }


    /**
     * 人员状态
     */
    public static void resetPersonStatus(BadgeView badgeStatusView) {
        if (badgeStatusView != null) {
            badgeStatusView.hide();
        }
    }

    public void showPublicAvatar() {
        showAvatarIfSingle(true);
        ImageLoaderUtils.displayCommonRadixAvatar(context, "", avatar, R.drawable.group_icon_subscription);
        if (Me.isKingdeeCompany()) {
            tvName.setText(R.string.title_public_account_kingdee);
        } else {
            tvName.setText(R.string.title_public_account);
        }
    }

    public void showItemView() {
        llItemInfo.setVisibility(View.VISIBLE);
    }

    public void hideItemView() {
        llItemInfo.setVisibility(View.GONE);
    }

    public void setItemViewBackgroudColor(int color) {
        llItemInfo.setBackgroundColor(color);
    }

    /**
     * 设置背景图片
     *
     * @param resourceId
     */
    public void setItemViewBackgroudResource(int resourceId) {
        llItem.setBackgroundResource(resourceId);
    }

    /**
     * 内容左侧提示
     *
     * @param tips
     */
    public void showContentLeftTips(String tips) {
        if (tvContentLeftTips == null || TextUtils.isEmpty(tips)) {
            return;
        }
        tvContentLeftTips.setVisibility(View.VISIBLE);
        tvContentLeftTips.setText(tips);
    }

    public void hideContentLeftTips() {
        if (tvContentLeftTips != null) {
            tvContentLeftTips.setVisibility(View.GONE);
        }
    }

    public void hideContentLeftIcon() {
        if (ivContentLeftIcon != null) {
            ivContentLeftIcon.setVisibility(View.GONE);
        }
    }

    public void showContentLeftIcon(int drawableId) {
        if (ivContentLeftIcon != null) {
            ivContentLeftIcon.setVisibility(View.VISIBLE);
            ivContentLeftIcon.setBackgroundResource(drawableId);
        }
    }

    public void loadAvatar(Group group) {
        loadAvatar(group, R.drawable.common_img_people);
    }

    public void loadAvatar(Group group, int defaultIconId) {
        if (group == null) {
            return;
        }
        if (group.isInventGroup()) {
            //公众号。
            showPublicAvatar();
        } else {
            showAvatarIfSingle(true);
            if (group.groupType == 1) {  // 单人会话的头像
                ImageLoaderUtils.displayImage(context, group.headerUrl + "&spec=105", avatar, defaultIconId, false, 90);
            } else {
                ImageLoaderUtils.displayImage(context, group.headerUrl, avatar, defaultIconId, false, 90);
            }
            PersonDetail pt = group.getSinglePerson();
            if (pt != null) {
                if (pt.hasOpened == -1) {
                    badgeStatusView.setText(context.getResources().getString(R.string.canceled));

                    badgeStatusView.showAvatarTips1((int) context.getResources().getDimension(R.dimen.common_member_info_avatar),
                            (int) context.getResources().getDimension(R.dimen.common_member_info_avatar));
                } else {
                    if (!pt.hasOpened()) {
                        badgeStatusView.setText(context.getResources().getString(R.string.unactivated));

                        badgeStatusView.showAvatarTips1((int) context.getResources().getDimension(R.dimen.common_member_info_avatar),
                                (int) context.getResources().getDimension(R.dimen.common_member_info_avatar));
                    } else {
                        if (badgeStatusView != null) {
                            badgeStatusView.hide();
                        }
                    }
                }
            } else {
                if (badgeStatusView != null) {
                    badgeStatusView.hide();
                }
            }
        }

    }

    /**
     * 设置消息内容
     *
     * @param group
     */
    public void setMsgContent(Group group) {
        if (StringUtils.isBlank(group.draftMsg)) {
            tvTime.setText(getGroupMsgTime(group));
            String lastMsgContent = getGroupContent(tvTime.getContext(), group, group.isInventGroup());
            hightlightMention(group.notifyDesc, tvDepartment, lastMsgContent, group.mentionUnreadCount);
        } else {
            replaceDraft(group.draftMsg, tvDepartment);
        }
    }


    /**
     * 草稿替换所有,固定显示[草稿]。
     */
    private void replaceDraft(String draftStr , TextView tv) {

        if (!TextUtils.isEmpty(draftStr)) {
            final String draftTips = "[" + tv.getContext().getResources().
                    getString(R.string.draft).toString() + "] ";
            StringBuilder sb = new StringBuilder();
            sb.append(draftTips).append(draftStr);
            SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
            style.setSpan(
                    new ForegroundColorSpan(tv.getContext().getResources().getColor(R.color.invites_colleagues_point)),
                    0, 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(style);
        }
    }

    /**
     * 高亮显示@我
     *
     * @param notifyDesc
     * @param tv
     * @param text
     * @param mentionUnreadCount
     */
    private void hightlightMention(String notifyDesc, TextView tv, String text, int mentionUnreadCount) {
        String atMeTips = notifyDesc;
        if (StringUtils.isBlank(atMeTips)) {
            atMeTips = String.format("[%s]", AndroidUtils.s(R.string.someone_at_you));
        }

        if (mentionUnreadCount > 0) {
            SpannableStringBuilder style = new SpannableStringBuilder(atMeTips + " " + text);
            style.setSpan(new ForegroundColorSpan(tv.getContext().getResources().getColor(R.color.high_text_color)), 0, atMeTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(style);
        } else {
            tv.setText(text);
        }
    }

    /**
     * 初始化Item View
     *
     * @param context
     * @param convertView
     * @return
     */
    public static View initConvertView(Context context, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fag_common_item_withavatar, null);
            AllCommonMemberHolder holder = new AllCommonMemberHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * 返回Holder
     *
     * @param convertView
     * @return
     */
    public static AllCommonMemberHolder returnHolder(View convertView) {
        AllCommonMemberHolder holder = (AllCommonMemberHolder) convertView.getTag();
        if (holder == null) {
            holder = new AllCommonMemberHolder(convertView);
            convertView.setTag(holder);
        }
        holder.hideContentLeftIcon();
        holder.hideContentLeftTips();
        resetPersonStatus(holder.badgeStatusView);
        return (AllCommonMemberHolder) convertView.getTag();
    }

    /**
     * 获取元素的最后消息时间
     *
     * @param lastMsg
     * @return
     */
    public static String getGroupMsgTime(RecMessageItem lastMsg) {
        String time = "";
        if (lastMsg != null) {
            time = Utils.getPrettyDatePattern(lastMsg.sendTime);
        }
        return time;
    }

    public static String getGroupMsgTime(Group group) {
        String time = "";

        final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        final PrettyDateFormat tm = new PrettyDateFormat("# HH:mm", AndroidUtils.s(R.string.common_chat_date_ftm));

        if (group.lastMsg != null) {
            try {
                Date date = sdf2.parse(group.lastMsg.sendTime);
                time = tm.format(date);
            } catch (Exception e) {
            }
        } else {
            try {
                if (!StringUtils.isBlank(group.lastMsgSendTime)) {
                    Date date = sdf2.parse(group.lastMsgSendTime);
                    time = tm.format(date);
                }
            } catch (Exception e) {
            }
        }
        return time;
    }

    /**
     * 获取最后一条消息的内容
     *
     * @param context
     * @param group
     * @param showPublic
     * @return
     */
    public static String getGroupContent(Context context, Group group, boolean showPublic) {
        String content = "";
        if (group.lastMsg != null && !StringUtils.isBlank(group.lastMsg.content)) {
            content = group.lastMsg.content;
        } else if (group.lastMsgContent != null) {
            content = (showPublic ? (group.groupName + ": ") : ("")) + group.lastMsgContent;
        } else {
            content = getLastMsgContent(context, group, showPublic);
        }
        return content;
    }

    /**
     * 获取最后消息的内容
     *
     * @param context
     * @param group
     * @param showPublic
     * @return
     */
    public static String getLastMsgContent(Context context, Group group, boolean showPublic) {
        String lastMsgContent = "";
        if (group.lastMsg != null) {
            SpannableStringBuilder str = new SpannableStringBuilder();
            if (showPublic) {//公众号，单聊，显示
                str.append(group.groupName + ": ");
            } else if (group.groupType == 2) {//群组
                if (group.lastMsg.direction == 1) {
                    str.append(MelvenixApplication.getContext().getResources().getString(R.string.me_colon).toString());
                } else {
                    if (!StringUtils.isBlank(group.lastMsg.nickname)) {
                        str.append(group.lastMsg.nickname + ":");
                    }
                }
            }
            if (group.lastMsg.msgType == 2) {
                str.append(group.lastMsg.content == null ? "" : group.lastMsg.content);
            } else if (group.lastMsg.msgType == 3) {
                str.append(context.getResources().getString(R.string.voice).toString());
            } else if (group.lastMsg.msgType == 4) {
                str.append(context.getResources().getString(R.string.pic).toString());
                //分享文件
            } else if (group.lastMsg.msgType == 8 || group.lastMsg.msgType == 10) {
                if (group.lastMsg.param != null && !group.lastMsg.param.isEmpty() && ImageUitls.isImageByExt(group.lastMsg.param.get(0).type)) {
                    str.append(context.getResources().getString(R.string.pic).toString());
                } else {
                    str.append(context.getResources().getString(R.string.share_doc).toString());
                }
            } else if (group.lastMsg.msgType == 20) {
                str.append(context.getResources().getString(R.string.vedio).toString());
            } else {
                str.append(group.lastMsg.content);
            }
            lastMsgContent = str.toString();
        } else {
            lastMsgContent = group.lastMsgContent;
        }
        return lastMsgContent;
    }

    /**
     * *********************************************
     * <p>
     * 下面是搜索结果展示部分代码
     */

    /**
     * 显示搜索到的信息
     *
     * @param info         信息实体
     * @param position     列表位置
     * @param preItem      前一个item
     * @param keyWord      关键字
     */
    public void showSearchInfo(SearchInfo info, int position, SearchInfo preItem, String keyWord) {
        if (info == null) {
            return;
        }
        switch (info.searchType) {
            case 0://人员
                showSearchPerson(info.person, position, preItem, keyWord, info.t9SearchResult);
                break;
            case 1://群组
                showSearchGroup(info.group, position, preItem, keyWord, info.personIds);
                break;
            case 2://公众号
                showSearchPublicAccount(info.group, position, preItem, keyWord);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void showSearchWebMsg(SearchInfo info, int position, SearchInfo preItem, SearchInfo nextItem, String keyWord, boolean ifHideTipsHead, boolean ifHideTipsFooter) {
        showUnreadCount(0);
        showAvatarIfSingle(true);

        tvSearchDept.setVisibility(View.GONE);
        logoutIcon.setVisibility(View.GONE);
        tvName.setText(VerifyTools.getHighLightText(info.group.groupName, keyWord, tvName.getContext().getResources()
                .getColor(R.color.high_text_color)));

        tvDepartment.setVisibility(View.VISIBLE);
        if (info.highlight != null && !info.highlight.isEmpty()) {
            tvDepartment.setText(Html.fromHtml(SearchInfo.getHighLightToShowForHtml(info.highlight,
                    tvDepartment.getContext().getResources().getColor(R.color.high_text_color))));
        } else {
            tvDepartment.setText(VerifyTools.getHighLightText(info.message.content, keyWord,
                    tvDepartment.getContext().getResources().getColor(R.color.high_text_color)));
        }
        tvTime.setVisibility(View.VISIBLE);
        tvTime.setText(getGroupMsgTime(info.message));

        if (info.group.partnerType == 1) {
            ActivityUtils.setTextViewDrawableLeft(tvName, R.drawable.message_tip_shang);
        } else {
            ActivityUtils.cleanTextViewDrawable(tvName);
        }

        loadAvatar(info.group);

        if (!ifHideTipsHead) {
            if (position == 0) {//第一个元素，肯定需要加上头waring title
                checkTipsView(false, R.string.search_common_tips_message, false);
            } else {
                if (preItem == null) {//前一个元素为空，肯定需要加上头
                    checkTipsView(false, R.string.search_common_tips_message, false);
                } else {
                    if (preItem.searchType != info.searchType) {//前后两项数据类型不相同
                        checkTipsView(false, R.string.search_common_tips_message, true);
                    } else {
                        checkTipsView(true, R.string.search_common_tips_message, true);
                    }
                }
            }
        }

        if (!ifHideTipsFooter) {
            if (nextItem == null) {//如果为最后一个元素，那么加上点击更多的footer
                checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
            } else {
                if (nextItem.searchType != info.searchType) {//如果前后两项数据类型不相同，那么也需要添加更多的footer
                    checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
                } else {
                    checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
            resetDiverLine(info, nextItem);
        }
    }

    @SuppressWarnings("deprecation")
    private void showSearchWebFile(SearchInfo info, int position, SearchInfo preItem, SearchInfo nextItem, String keyWord, boolean ifHideTipsHead, boolean ifHideTipsFooter) {
        List<String> highlight = info.highlight;
        RecMessageItem msg = info.message;
        showUnreadCount(0);
        showAvatarIfSingle(true);

        if (msg != null && msg.paramJson != null && (msg.param == null || msg.param.isEmpty())) {
            try {
                msg.param = MessageAttach.parseShareFile(new JSONObject(msg.paramJson), msg);
            } catch (Exception e) {
            }
        }
        if (msg != null && msg.param != null && msg.param.size() > 0) {
            MessageAttach attach = msg.param.get(0);
            if (info.highlight != null && !info.highlight.isEmpty()) {
                tvName.setText(Html.fromHtml(SearchInfo.getHighLightToShowForHtml(info.highlight,
                        tvName.getContext().getResources().getColor(R.color.high_text_color))));
            } else {
                tvName.setText(VerifyTools.getHighLightText(attach.name, keyWord,
                        tvName.getContext().getResources().getColor(R.color.high_text_color)));
            }
            avatar.setImageResource(ImageUitls.getFileIconRes(attach.type, false, attach.isEncrypted));

            tvDepartment.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(msg.sendTime)) {
                sb.append(DateUtils.getTimelineFormatDate(msg.sendTime));
                sb.append("  ");
            }
            if (!TextUtils.isEmpty(attach.value)) {
                sb.append(StringUtils.getFileSize(attach.value));
                sb.append("  ");
            }
            if (!TextUtils.isEmpty(attach.title)) {
                sb.append(attach.title);
                sb.append("  ");
            }
            if (sb.length() > 0) {
                tvDepartment.setText(sb.toString().trim());
            } else {
                tvDepartment.setVisibility(View.GONE);
            }
        } else {
            tvName.setText(VerifyTools.getHighLightText(msg.content, keyWord,
                    tvName.getContext().getResources().getColor(R.color.high_text_color)));
            tvDepartment
                    .setText(VerifyTools.getHighLightText(info.message.content, keyWord,
                            tvDepartment.getContext().getResources().getColor(R.color.high_text_color)));
            avatar.setImageResource(R.drawable.file_icon_unknow_big);
        }

        ActivityUtils.cleanTextViewDrawable(tvName);

        tvTime.setVisibility(View.GONE);
        tvSearchDept.setVisibility(View.GONE);
        logoutIcon.setVisibility(View.GONE);

        if (!ifHideTipsHead) {
            if (position == 0) {//第一个元素，肯定需要加上头waring title
                checkTipsView(false, R.string.search_common_tips_document, false);
            } else {
                if (preItem == null) {//前一个元素为空，肯定需要加上头
                    checkTipsView(false, R.string.search_common_tips_document, false);
                } else {
                    if (preItem.searchType != info.searchType) {//前后两项数据类型不相同
                        checkTipsView(false, R.string.search_common_tips_document, true);
                    } else {
                        checkTipsView(true, R.string.search_common_tips_document, true);
                    }
                }
            }
        }

        if (!ifHideTipsFooter) {
            if (nextItem == null) {//如果为最后一个元素，那么加上点击更多的footer
                checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
            } else {
                if (nextItem.searchType != info.searchType) {//如果前后两项数据类型不相同，那么也需要添加更多的footer
                    checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
                } else {
                    checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
            resetDiverLine(info, nextItem);
        }
    }

    private void showSearchPerson(PersonDetail person, int position, SearchInfo preItem, String keyWord,
                                  T9SearchResult searchResult) {
        showUnreadCount(0);
        tvName.setText(VerifyTools.getHighLightText(person.name, keyWord,
                tvName.getContext().getResources().getColor(R.color.high_text_color)));
        loadPersonAvatar(person);
        tvTime.setVisibility(View.GONE);

        tvDepartment.setVisibility(View.VISIBLE);
        tvSearchDept.setVisibility(View.VISIBLE);
        tvSearchDept.setText(person.department);
        String phone = StringUtils.isStickBlank(person.defaultPhone) ? "" : String.valueOf(person.defaultPhone);
        if (keyWord.length() >= 4 && VerifyTools.verifyNumber(keyWord)) {//手机号搜索的时候，将手机号显示部分匹配高亮效果
            tvDepartment.setText(VerifyTools.getHighLightText(phone, keyWord,
                    tvName.getContext().getResources().getColor(R.color.high_text_color)));
        } else {//汉字和数字都不是，按照拼音存在即显示的既定规则进行高亮，只有部分匹配
            CharSequence sequence = Html.fromHtml(T9Utils.getHtmlPinYin(person.pinyin.split(" "), searchResult.getMatch()));
            if (sequence == null)
                tvDepartment.setText(person.pinyin);
            else {
                tvDepartment.setText(VerifyTools.isEmpty(sequence.toString()) ? person.pinyin : sequence);
                if (!TextUtils.isEmpty(person.defaultPhone)) {
                    tvDepartment.setText(person.defaultPhone);
                } else {
                    tvDepartment.setText("");
                }
            }
        }

        if (position == 0) {//第一个元素，肯定需要加上头waring title
            checkTipsView(false, R.string.search_common_tips_contact, false);
        } else {
            checkTipsView(true, R.string.search_common_tips_contact, false);
        }
    }

    private void showSearchGroup(Group group, int position, SearchInfo preItem, String keyWord,
                                 List<String> personIds) {
        showUnreadCount(group.unreadCount);
        tvSearchDept.setVisibility(View.GONE);

        if (group.groupName.contains(keyWord)) {
            tvName.setText(VerifyTools.getHighLightText(group.groupName, keyWord,
                    tvName.getContext().getResources().getColor(R.color.high_text_color)));
            tvDepartment.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
        } else {
            tvDepartment.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            tvName.setText(group.groupName);
            // 搜索结果高亮
            if (group.paticipant != null && !group.paticipant.isEmpty()) {
                StringBuffer sb = new StringBuffer(tvTime.getContext().getResources()
                        .getString(R.string.merber_contain).toString());
                boolean isChinese = true;
                for (PersonDetail item : group.paticipant) {
                    if (keyWord.length() != keyWord.getBytes().length) {//中文
                        isChinese = true;
                        if (item != null && item.name != null && item.name.contains(keyWord)) {//按照拼音部分匹配高亮显示
                            sb.append(item.name);
                            sb.append(",");
                        }
                    } else {//输入都是英文，那么显示拼音部分高亮
                        isChinese = false;
                        if (personIds != null) {
                            for (String id : personIds) {
                                if (item != null && item.id.equals(id)) {
                                    sb.append(VerifyTools.getHtmlHighLightStr(item.name, item.name, tvName.getContext()
                                            .getResources().getColor(R.color.high_text_color)));
                                    sb.append(",");
                                }
                            }
                        }
                    }
                }
                if (sb.length() > 0) {
                    if (isChinese)
                        tvDepartment.setText(VerifyTools.getHighLightText(
                                sb.substring(0, sb.length() - 1), keyWord, tvName.getContext().getResources()
                                        .getColor(R.color.high_text_color)));
                    else
                        tvDepartment.setText(Html.fromHtml(sb.substring(0, sb.length() - 1)));
                } else {
                    setMsgContent(group);
                }
            } else {
                tvDepartment.setVisibility(View.GONE);
            }
            tvTime.setText(getGroupMsgTime(group));
        }

        if (group.partnerType == 1) {
            ActivityUtils.setTextViewDrawableLeft(tvName, R.drawable.message_tip_shang);
        }

        loadAvatar(group);

        if (position == 0) {//第一个元素，肯定需要加上头waring title
            checkTipsView(false, R.string.search_common_tips_chat, false);
        } else {
            if (preItem == null) {//前一个元素为空，肯定需要加上头
                checkTipsView(false, R.string.search_common_tips_chat, false);
            } else {
                if (preItem.searchType != 1) {//前后两项数据类型不相同
                    checkTipsView(false, R.string.search_common_tips_chat, true);
                } else {
                    checkTipsView(true, R.string.search_common_tips_chat, true);
                }
            }
        }
    }

    /**
     * 检查是否需要显示HeadView
     *
     * @param isAdd        为false时加入View，为true时隐藏
     * @param strId        资源文件ID
     */
    private void checkTipsView(boolean isAdd, final int strId, boolean isNeedDiver) {
        if (!isAdd) {//需要加入View
            View topView = llItem.getChildAt(0);
            if (topView.getId() == R.id.common_item_header) {//只需要改变Tips内容
                TextView tips = (TextView) topView.findViewById(R.id.common_item_header_tips);
                tips.setText(strId);
                topView.setVisibility(View.VISIBLE);
                View marginView = topView.findViewById(R.id.common_item_header_margin);
                marginView.setVisibility(View.GONE);
            } else {//之前View中不包含这个View，需要新加
                View tipsView = LayoutInflater.from(tvName.getContext()).inflate(
                        R.layout.fag_common_item_header, null);
                TextView tips = (TextView) tipsView.findViewById(R.id.common_item_header_tips);
                tips.setText(strId);
                View marginView = tipsView.findViewById(R.id.common_item_header_margin);
                marginView.setVisibility(View.GONE);

                llItem.addView(tipsView, 0);
                tipsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } else {//不需要加入View，如果View中包含这个View，需要隐藏
            View topView = llItem.getChildAt(0);
            if (topView.getId() == R.id.common_item_header) {
                topView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 人员激活通知
     *
     * @param badgeStatusView
     * @param isActived       是否激活
     */
    public static void showActiveTips(BadgeView badgeStatusView, boolean isActived) {
        if (badgeStatusView != null) {
            if (isActived) {
                badgeStatusView.hide();
            } else {
                badgeStatusView.setText(badgeStatusView.getContext().getResources().getString(R.string.not_active)
                        .toString());
                badgeStatusView.showAvatarTips((int) badgeStatusView.getContext().getResources()
                                .getDimension(R.dimen.common_member_info_avatar_size),
                        (int) badgeStatusView.getContext().getResources()
                                .getDimension(R.dimen.common_member_info_avatar_tips_height));
            }
        }
    }

    /**
     * 显示人员状态通知
     *
     * @param badgeStatusView
     * @param personDetail
     */
    public static void showPersonStatus(BadgeView badgeStatusView, PersonDetail personDetail) {
        if (badgeStatusView != null && personDetail != null) {
            if (personDetail.id != null && personDetail.id.equals(Me.get().id)) {
                badgeStatusView.hide();
            } else {
                badgeStatusView.hide();
                if (!personDetail.hasOpened()) {
                    AllCommonMemberHolder.showActiveTips(badgeStatusView, false);
                } else {
                    badgeStatusView.hide();
                }
            }
        }
    }

    /**
     * 人员注销通知
     *
     * @param badgeStatusView
     * @param isLogout        是否注销
     */
    public static void showLogoutTips(BadgeView badgeStatusView, boolean isLogout) {
        if (badgeStatusView != null) {
            if (!isLogout) {
                badgeStatusView.hide();
            } else {
                badgeStatusView.setText(badgeStatusView.getContext().getResources().getString(R.string.already_canceled)
                        .toString());
                badgeStatusView.showAvatarTips((int) badgeStatusView.getContext().getResources()
                                .getDimension(R.dimen.common_member_info_avatar_size),
                        (int) badgeStatusView.getContext().getResources()
                                .getDimension(R.dimen.common_member_info_avatar_tips_height));
            }
        }
    }

    private void showSearchPublicAccount(Group publicAccount, int position, SearchInfo preItem, String keyWord) {
        showUnreadCount(0);
        tvName.setText(VerifyTools.getHighLightText(publicAccount.groupName, keyWord,
                tvName.getContext().getResources().getColor(R.color.high_text_color)));
        loadAvatar(publicAccount);
        tvTime.setVisibility(View.GONE);

        tvDepartment.setVisibility(View.GONE);
        tvSearchDept.setVisibility(View.GONE);

        if (position == 0) {//第一个元素，肯定需要加上头waring title
            checkTipsView(false, R.string.search_common_tips_public, false);
        } else {
            if (preItem == null) {//前一个元素为空，肯定需要加上头
                checkTipsView(false, R.string.search_common_tips_public, false);
            } else {
                if (preItem.searchType != 2) {//前后两项数据类型不相同
                    checkTipsView(false, R.string.search_common_tips_public, true);
                } else {
                    checkTipsView(true, R.string.search_common_tips_public, true);
                }
            }
        }
    }

    private void showSearchMyFile(RecMessageItem msg, int position, SearchInfo preItem, String keyWord) {
        showUnreadCount(0);
        showAvatarIfSingle(true);

        if (msg != null && msg.param != null && msg.param.size() > 0) {
            MessageAttach attach = msg.param.get(0);
            tvName.setText(VerifyTools.getHighLightText(attach.name, keyWord,
                    tvName.getContext().getResources().getColor(R.color.high_text_color)));
            avatar.setImageResource(ImageUitls.getFileIconRes(attach.type, false, attach.isEncrypted));

            tvDepartment.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(msg.sendTime)) {
                sb.append(DateUtils.getTimelineFormatDate(msg.sendTime));
                sb.append("  ");
            }
            if (!TextUtils.isEmpty(attach.value)) {
                sb.append(StringUtils.getFileSize(attach.value));
                sb.append("  ");
            }
            if (!TextUtils.isEmpty(attach.title)) {
                sb.append(attach.title);
                sb.append("  ");
            }
            if (sb.length() > 0) {
                tvDepartment.setText(sb.toString().trim());
            } else {
                tvDepartment.setVisibility(View.GONE);
            }
        } else {
            tvName.setText(VerifyTools.getHighLightText(msg.content, keyWord,
                    tvName.getContext().getResources().getColor(R.color.high_text_color)));
        }
        tvTime.setVisibility(View.GONE);
        tvSearchDept.setVisibility(View.GONE);
        if (position == 0) {//第一个元素，肯定需要加上头waring title
            checkTipsView(false, R.string.search_common_tips_myfile, false);
        } else {
            if (preItem == null) {//前一个元素为空，肯定需要加上头
                checkTipsView(false, R.string.search_common_tips_myfile, false);
            } else {
                if (preItem.searchType != 3) {//前后两项数据类型不相同
                    checkTipsView(false, R.string.search_common_tips_myfile, true);
                } else {
                    checkTipsView(true, R.string.search_common_tips_myfile, true);
                }
            }
        }
    }

    private void loadPersonAvatar(PersonDetail person) {
        showAvatarIfSingle(true);
        String photoUrl = ImageLoaderUtils.getPersonAvatar(person);
        ImageLoaderUtils.displayImage(context, photoUrl, avatar, R.drawable.common_img_people, false, 90);
        if (person.hasOpened == -1) {
            // 已注销
            badgeStatusView.setText(context.getResources().getString(R.string.canceled));

            badgeStatusView.showAvatarTips1((int) context.getResources().getDimension(R.dimen.common_member_info_avatar),
                    (int) context.getResources().getDimension(R.dimen.common_member_info_avatar));
        } else {
            if (!person.hasOpened()) {
                // 未激活
                badgeStatusView.setText(context.getResources().getString(R.string.unactivated));

                badgeStatusView.showAvatarTips1((int) context.getResources().getDimension(R.dimen.common_member_info_avatar),
                        (int) context.getResources().getDimension(R.dimen.common_member_info_avatar));
            } else {
                if (badgeStatusView != null) {
                    badgeStatusView.hide();
                }
            }
        }
    }

    /**
     * 显示搜索到的信息
     *
     * @param info             信息实体
     * @param position         列表位置
     * @param preItem          前一个item
     * @param nextItem         后一个item
     * @param keyWord          关键字
     * @param ifHideTipsHeader 是否隐藏HeadView
     * @param ifHideTipsFooter 是否隐藏FooterView
     */
    public void showSearchInfo(SearchInfo info, int position, SearchInfo preItem, SearchInfo nextItem, String keyWord, boolean ifHideTipsHeader, boolean ifHideTipsFooter) {
        if (info == null) {
            return;
        }
        if (!ifHideTipsFooter) {
            if (!info.ifNextUpToLimit) {
                ifHideTipsFooter = true;
            } else {
                ifHideTipsFooter = false;
            }
        }
        switch (info.searchType) {
            case 0://人员
                showSearchPerson(info, position, preItem, nextItem, keyWord, info.t9SearchResult, ifHideTipsHeader, ifHideTipsFooter);
                break;
            case 1://群组
                showSearchGroup(info, position, preItem, nextItem, keyWord, info.personIds, ifHideTipsHeader, ifHideTipsFooter);
                break;
            case 2://公众号
                showSearchPublicAccount(info, position, preItem, nextItem, keyWord, ifHideTipsHeader, ifHideTipsFooter);
                break;
            case 3://文件
                showSearchMyFile(info, position, preItem, nextItem, keyWord, ifHideTipsHeader, ifHideTipsFooter);
                break;
            case 4:
                showSearchWebMsg(info, position, preItem, nextItem, keyWord, ifHideTipsHeader, ifHideTipsFooter);
                break;
            case 5:
                showSearchWebFile(info, position, preItem, nextItem, keyWord, ifHideTipsHeader, ifHideTipsFooter);
                break;
        }
    }

		private void showSearchPerson(SearchInfo info, int position, SearchInfo preItem, SearchInfo nextItem, String keyWord, T9SearchResult searchResult ,
				boolean ifHideTipsHead, boolean ifHideTipsFooter) {
			PersonDetail person = info.person;

			showUnreadCount(0);
			tvName.setText(VerifyTools.getHighLightText(person.name, keyWord, tvName.getContext().getResources()
					.getColor(R.color.high_text_color)));
			if (person.partnerType == 1) {
            ActivityUtils.setTextViewDrawableLeft(tvName, R.drawable.message_tip_shang);
        } else {
            ActivityUtils.cleanTextViewDrawable(tvName);
        }
        loadPersonAvatar(person);
        tvTime.setVisibility(View.GONE);

        tvDepartment.setVisibility(View.VISIBLE);
        if (VerifyTools.isEmpty(person.department)) {
            tvSearchDept.setVisibility(View.GONE);
        } else {
            tvSearchDept.setVisibility(View.VISIBLE);
            tvSearchDept.setText(person.department);
        }
        String phone = StringUtils.isStickBlank(person.defaultPhone) ? "" : String.valueOf(person.defaultPhone);
        if (keyWord.length() >= 4 && VerifyTools.verifyNumber(keyWord)) {// 手机号搜索的时候，将手机号显示部分匹配高亮效果
            tvDepartment.setText(VerifyTools.getHighLightText(phone, keyWord, tvName.getContext().getResources()
                    .getColor(R.color.high_text_color)));
        } else {// 汉字和数字都不是，按照拼音存在即显示的既定规则进行高亮，只有部分匹配
            CharSequence sequence = Html.fromHtml(T9Utils.getHtmlPinYin(person.pinyin.split(" "), searchResult.getMatch()));
            if (sequence == null) {
                tvDepartment.setText(person.pinyin);
            } else {
                tvDepartment.setText(VerifyTools.isEmpty(sequence.toString()) ? person.pinyin : sequence);
            }
        }

			if(!ifHideTipsHead){
		        if (position == 0) {// 第一个元素，肯定需要加上头waring title
		            checkTipsView(false, R.string.search_common_tips_contact, false);
		        } else {
		            checkTipsView(true, R.string.search_common_tips_contact, false);
		        }
			}

        if (!ifHideTipsFooter) {
            if (nextItem == null) {//如果为最后一个元素，那么加上点击更多的footer
                checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
            } else {
                if (nextItem.searchType != info.searchType) {//如果前后两项数据类型不相同，那么也需要添加更多的footer
                    checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
                } else {
                    checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
            resetDiverLine(info, nextItem);
        }
    }

    private void showSearchGroup(SearchInfo info, int position, SearchInfo preItem, SearchInfo nextItem, String keyWord, List<String> personIds,
                                 boolean ifHideTipsHead, boolean ifHideTipsFooter) {
        Group group = info.group;

        showUnreadCount(0);
        tvSearchDept.setVisibility(View.GONE);
        logoutIcon.setVisibility(View.GONE);
        if (group.groupName.contains(keyWord)) {
            tvName.setText(VerifyTools.getHighLightText(group.groupName, keyWord, tvName.getContext().getResources()
                    .getColor(R.color.high_text_color)));
            tvDepartment.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
        } else {
            tvDepartment.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            tvName.setText(group.groupName);
            // 搜索结果高亮
            if (group.paticipant != null && !group.paticipant.isEmpty()) {
                StringBuffer sb = new StringBuffer(tvTime.getContext().getResources().getString(R.string.menber_contain)
                        .toString());
                boolean isChinese = true;
                for (PersonDetail item : group.paticipant) {
                    if (keyWord.length() != keyWord.getBytes().length) {// 中文
                        isChinese = true;
                        if (item != null && item.name != null && item.name.contains(keyWord)) {// 按照拼音部分匹配高亮显示
                            sb.append(item.name);
                            sb.append(",");
                        }
                    } else {// 输入都是英文，那么显示拼音部分高亮
                        isChinese = false;
                        if (personIds != null) {
                            for (String id : personIds) {
                                if (item != null && id != null && id.equals(item.id)) {
                                    sb.append(VerifyTools.getHtmlHighLightStr(item.name, item.name, tvName.getContext()
                                            .getResources().getColor(R.color.high_text_color)));
                                    sb.append(",");
                                }
                            }
                        }
                    }
                }
                if (sb.length() > 0) {
                    if (isChinese) {
                        tvDepartment.setText(VerifyTools.getHighLightText(sb.substring(0, sb.length() - 1), keyWord,
                                tvName.getContext().getResources().getColor(R.color.high_text_color)));
                    } else {
                        tvDepartment.setText(Html.fromHtml(sb.substring(0, sb.length() - 1)));
                    }
                } else {
                    setMsgContent(group);
                }
            } else {
                tvDepartment.setVisibility(View.GONE);
            }
            tvTime.setText(getGroupMsgTime(group));
        }

        if (group.partnerType == 1) {
            ActivityUtils.setTextViewDrawableLeft(tvName, R.drawable.message_tip_shang);
        } else {
            ActivityUtils.cleanTextViewDrawable(tvName);
        }

        loadAvatar(group);

        if (!ifHideTipsHead) {
            if (position == 0) {// 第一个元素，肯定需要加上头waring title
                checkTipsView(false, R.string.search_common_tips_chat, false);
            } else {
                if (preItem == null) {// 前一个元素为空，肯定需要加上头
                    checkTipsView(false, R.string.search_common_tips_chat, false);
                } else {
                    if (preItem.searchType != info.searchType) {// 前后两项数据类型不相同
                        checkTipsView(false, R.string.search_common_tips_chat, true);
                    } else {
                        checkTipsView(true, R.string.search_common_tips_chat, true);
                    }
                }
            }
        }

        if (!ifHideTipsFooter) {
            if (nextItem == null) {//如果为最后一个元素，那么加上点击更多的footer
                checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
            } else {
                if (nextItem.searchType != info.searchType) {//如果前后两项数据类型不相同，那么也需要添加更多的footer
                    checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
                } else {
                    checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
            resetDiverLine(info, nextItem);
        }
    }

    private void checkFooterMoreView(final SearchInfo item, final String keyWord, boolean isAdd, final int strId) {

        showOrHideDiverLine(isAdd, isAdd, false);

        if (!isAdd) {//需要加入View
            View footerView = llItem.getChildAt(llItem.getChildCount() - 1);
            if (footerView.getId() == R.id.common_item_footer_more) {//只需要改变Tips内容
                TextView tips = (TextView) footerView.findViewById(R.id.common_item_footer_more_tips);
                tips.setText(strId);
                footerView.setVisibility(View.VISIBLE);
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFooterMoreViewClickListener(item, keyWord);
                    }
                });
            } else {//之前View中不包含这个View，需要新加
                View tipsView = LayoutInflater.from(tvName.getContext()).inflate(
                        R.layout.fag_common_item_footer_more, null);
                TextView tips = (TextView) tipsView.findViewById(R.id.common_item_footer_more_tips);
                tips.setText(strId);
                llItem.addView(tipsView);
                tipsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFooterMoreViewClickListener(item, keyWord);
                    }
                });
            }
        } else {//不需要加入View，如果View中包含这个View，需要隐藏
            View topView = llItem.getChildAt(llItem.getChildCount() - 1);
            if (topView.getId() == R.id.common_item_footer_more) {
                topView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置footermore点击事件
     *
     * @param item
     * @param keyWord
     */
    private void setFooterMoreViewClickListener(SearchInfo item, String keyWord) {
        if (item != null) {
            Intent intent = new Intent();
            intent.setClass(llItem.getContext(), SearchCommonActivity.class);
            intent.putExtra("BUNDLE_SEARCH_ALL", false);
            intent.putExtra("BUNDLE_SEARCH_KEYWORD", keyWord);
            intent.putExtra("BUNDLE_SEARCH_LIMITCOUNT", 0);
            intent.putExtra("BUNDLE_SEARCH_IF_SHOW_TITLEBAR", true);
            intent.putExtra("BUNDLE_SEARCH_IF_HIDE_SEARCHBOX", true);
            switch (item.searchType) {
                case 0://人员
                    intent.putExtra("BUNDLE_SEARCH_CONTACT", true);
                    intent.putExtra("BUNDLE_SEARCH_TITLE", llItem.getContext().getString(R.string.search_common_tips_contact));
                    break;
                case 1://群组
                    intent.putExtra("BUNDLE_SEARCH_GROUP", true);
                    intent.putExtra("BUNDLE_SEARCH_TITLE", llItem.getContext().getString(R.string.search_common_tips_chat));
                    break;
                case 2://公众号
                    intent.putExtra("BUNDLE_SEARCH_PUBLICACCOUNT", true);
                    intent.putExtra("BUNDLE_SEARCH_TITLE", llItem.getContext().getString(R.string.search_common_tips_public));
                    break;
                case 3://文件
                    intent.putExtra("BUNDLE_SEARCH_MYFILE", true);
                    intent.putExtra("BUNDLE_SEARCH_TITLE", llItem.getContext().getString(R.string.search_common_tips_myfile));
                    break;
                case 4:
                    intent.putExtra("BUNDLE_SEARCH_IF_FROM_WEB", true);
                    intent.putExtra("BUNDLE_SEARCH_TITLE", llItem.getContext().getString(R.string.search_common_tips_message));
                    intent.putExtra("BUNDLE_SEARCH_WEB_TYPE", 4);
                    if (llItem.getContext() instanceof SearchCommonActivity) {
                        intent.putExtra("BUNDLE_SEARCH_WEB_NOTNEED_CHANGE", true);
                        intent.putExtra("BUNDLE_SEARCH_WEB_RESULTS",
                                (ArrayList) ((SearchCommonActivity) llItem.getContext()).getListSearchWebMsgs());
                    }
                    break;
                case 5:
                    intent.putExtra("BUNDLE_SEARCH_IF_FROM_WEB", true);
                    intent.putExtra("BUNDLE_SEARCH_TITLE", llItem.getContext().getString(R.string.search_common_tips_document));
                    intent.putExtra("BUNDLE_SEARCH_WEB_TYPE", 5);
                    if (llItem.getContext() instanceof SearchCommonActivity) {
                        intent.putExtra("BUNDLE_SEARCH_WEB_NOTNEED_CHANGE", true);
                        intent.putExtra("BUNDLE_SEARCH_WEB_RESULTS",
                                (ArrayList) ((SearchCommonActivity) llItem.getContext()).getListSearchWebFiles());
                    }
                    break;
                case 6:
                    intent.putExtra("BUNDLE_SEARCH_IF_FROM_WEB", true);
                    intent.putExtra("BUNDLE_SEARCH_TITLE", llItem.getContext().getString(R.string.search_common_tips_public));
                    intent.putExtra("BUNDLE_SEARCH_WEB_TYPE", 6);
                    if (llItem.getContext() instanceof SearchCommonActivity) {
                        intent.putExtra("BUNDLE_SEARCH_WEB_NOTNEED_CHANGE", true);
                        intent.putExtra("BUNDLE_SEARCH_WEB_RESULTS",
                                (ArrayList) ((SearchCommonActivity) llItem.getContext()).getListSearchWebPubAcctMsgs());
                    }
                    break;
            }
            ((Activity) llItem.getContext()).startActivityForResult(intent, 1001);
        }
    }

    /**
     * 显示或隐藏线
     *
     * @param ifShow       是否显示
     * @param ifNeedMargin 是否需要margin
     */
    public void showOrHideDiverLine(boolean ifShow, boolean ifNeedMargin, boolean ifNeedHeight) {
        if (diverLine != null) {
            diverLine.setVisibility(ifShow ? View.VISIBLE : View.GONE);
            if (ifShow) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) diverLine.getLayoutParams();
                params.setMargins(
                        ifNeedMargin ? (int) diverLine.getContext().getResources()
                                .getDimension(R.dimen.list_item_margin) : 0, 0, 0, 0);
                params.height = ifNeedHeight ? (int) diverLine.getContext().getResources()
                        .getDimension(R.dimen.common_margin_dz2) : (int) diverLine.getContext().getResources()
                        .getDimension(R.dimen.common_bg_frame_line);
                diverLine.setLayoutParams(params);
                diverLine.setBackgroundColor(ifNeedHeight ? diverLine.getContext().getResources()
                        .getColor(R.color.backgroud_1) : diverLine.getContext().getResources()
                        .getColor(R.color.dividing_line));
            }
        }
    }

    private void showSearchPublicAccount(SearchInfo info, int position, SearchInfo preItem, SearchInfo nextItem, String keyWord,
                                         boolean ifHideTipsHead, boolean ifHideTipsFooter) {
        Group publicAccount = info.group;

        showUnreadCount(0);
        tvName.setText(VerifyTools.getHighLightText(publicAccount.groupName, keyWord, tvName.getContext()
                .getResources().getColor(R.color.high_text_color)));
        loadAvatar(publicAccount);
        tvTime.setVisibility(View.GONE);

        tvDepartment.setVisibility(View.GONE);
        tvSearchDept.setVisibility(View.GONE);
        logoutIcon.setVisibility(View.GONE);
        ActivityUtils.cleanTextViewDrawable(tvName);

        if (!ifHideTipsHead) {
            if (position == 0) {// 第一个元素，肯定需要加上头waring title
                checkTipsView(false, R.string.search_common_tips_public, false);
            } else {
                if (preItem == null) {// 前一个元素为空，肯定需要加上头
                    checkTipsView(false, R.string.search_common_tips_public, false);
                } else {
                    if (preItem.searchType != info.searchType) {// 前后两项数据类型不相同
                        checkTipsView(false, R.string.search_common_tips_public, true);
                    } else {
                        checkTipsView(true, R.string.search_common_tips_public, true);
                    }
                }
            }
        }

        if (!ifHideTipsFooter) {
            if (nextItem == null) {//如果为最后一个元素，那么加上点击更多的footer
                checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
            } else {
                if (nextItem.searchType != info.searchType) {//如果前后两项数据类型不相同，那么也需要添加更多的footer
                    checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
                } else {
                    checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
            resetDiverLine(info, nextItem);
        }
    }

    private void resetDiverLine(SearchInfo info, SearchInfo nextItem) {
        if (nextItem == null) {
            showOrHideDiverLine(false, false, false);
        } else {
            if (nextItem.searchType != info.searchType) {//显示线
                showOrHideDiverLine(true, false, true);
            }
        }
    }

    private void showSearchMyFile(SearchInfo info, int position, SearchInfo preItem, SearchInfo nextItem, String keyWord,
                                  boolean ifHideTipsHead, boolean ifHideTipsFooter) {
        RecMessageItem msg = info.message;

        showUnreadCount(0);
        showAvatarIfSingle(true);
        if (msg != null && msg.param != null && msg.param.size() > 0) {
            MessageAttach attach = msg.param.get(0);
            tvName.setText(VerifyTools.getHighLightText(attach.name, keyWord,
            tvName.getContext().getResources().getColor(R.color.high_text_color)));
            avatar.setImageResource(ImageUitls.getFileIconRes(attach.type, false, attach.isEncrypted));

            tvDepartment.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(msg.sendTime)) {
                sb.append(DateUtils.getTimelineFormatDate(msg.sendTime));
                sb.append("  ");
            }
            if (!TextUtils.isEmpty(attach.value)) {
                sb.append(StringUtils.getFileSize(attach.value));
                sb.append("  ");
            }
            if (!TextUtils.isEmpty(attach.title)) {
                sb.append(attach.title);
                sb.append("  ");
            }
            if (sb.length() > 0) {
                tvDepartment.setText(sb.toString().trim());
            } else {
                tvDepartment.setVisibility(View.GONE);
            }
        } else {
            tvName.setText(VerifyTools.getHighLightText(msg.content, keyWord,
                    tvName.getContext().getResources().getColor(R.color.high_text_color)));
        }
        ActivityUtils.cleanTextViewDrawable(tvName);

        tvTime.setVisibility(View.GONE);
        tvSearchDept.setVisibility(View.GONE);
        logoutIcon.setVisibility(View.GONE);

        if (!ifHideTipsHead) {
            if (position == 0) {// 第一个元素，肯定需要加上头waring title
                checkTipsView(false, R.string.search_common_tips_myfile, false);
            } else {
                if (preItem == null) {// 前一个元素为空，肯定需要加上头
                    checkTipsView(false, R.string.search_common_tips_myfile, false);
                } else {
                    if (preItem.searchType != info.searchType) {// 前后两项数据类型不相同
                        checkTipsView(false, R.string.search_common_tips_myfile, true);
                    } else {
                        checkTipsView(true, R.string.search_common_tips_myfile, true);
                    }
                }
            }
        }

        if (!ifHideTipsFooter) {
            if (nextItem == null) {//如果为最后一个元素，那么加上点击更多的footer
                checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
            } else {
                if (nextItem.searchType != 3) {//如果前后两项数据类型不相同，那么也需要添加更多的footer
                    checkFooterMoreView(info, keyWord, false, R.string.search_common_tips_footer);
                } else {
                    checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            checkFooterMoreView(info, keyWord, true, R.string.search_common_tips_footer);
            resetDiverLine(info, nextItem);
        }
    }
}
