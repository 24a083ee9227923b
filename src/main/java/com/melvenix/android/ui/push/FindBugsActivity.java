/*
 * Builds a hidden settings screen whose rows open other settings activities, toggle a debug
 * preference, list running or installed apps, and, for bound phone numbers in a fixed list, show
 * stored team push messages. onCreate binds the views, wires listeners, then checks the bound
 * phone; only a match reveals the push item and, when its preference is on, loads the stored
 * message set through initTeamPushInfo. That method orders messages by a timestamp at the start of
 * each string, joins them, and colors the text before each "bpm.content" marker green. A long
 * press on the message text offers to clear the stored set.
 */
package com.melvenix.android.ui.push;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.push.ActPushDemoActivity;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 隐藏功能 Activity；
 */
public class FindBugsActivity extends MelveNixFragmentActivity implements
        View.OnClickListener , View.OnLongClickListener{

    private RelativeLayout layout_pushsetting;
    private RelativeLayout layout_locatesetting;
    /**
     * 显示/屏蔽云之家的推送通知
     */
    private RelativeLayout layout_push_team_remind;
    /**
     * 从云之家推送过来的消息
     */
    private TextView tv_team_push_info;
    /**
     * 显示/隐藏云之家的推送消息所用到的ImageView
     */
    private ImageView im_push_team;

    private RelativeLayout layout_longConnectAbout;

    private RelativeLayout layout_debug;
    private TextView tv_debug;
    /**
     * 设置显示有该功能的电话号码
     */
    private static String[] team_phone = {"13000000001","13000000002","13000000003","13000000004"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_findbugs);
        // Views must be bound before initEvents and showPushTeamItem, which use these fields.
        initViews();
        initEvents();
        showPushTeamItem();
    }

    private void initViews () {
        layout_pushsetting = (RelativeLayout) findViewById(R.id.layout_pushsetting);
        layout_locatesetting = (RelativeLayout) findViewById(R.id.layout_locatesetting);
        layout_push_team_remind = (RelativeLayout) findViewById(R.id.layout_push_team_remind);

        layout_longConnectAbout = (RelativeLayout) findViewById(R.id.layout_longConnectAbout);
        tv_debug = (TextView) findViewById(R.id.tv_debug);
        layout_debug = (RelativeLayout) findViewById(R.id.layout_debug);
        tv_team_push_info = (TextView) findViewById(R.id.tv_team_push_info);
        im_push_team = (ImageView)findViewById(R.id.iv_push_team_remind);
        // The label reflects the stored debug flag at creation; the layout_debug click keeps it in
        // step afterwards.
        tv_debug.setText(UserPrefs.isEnableStetho() ? R.string.stetho_enable : R.string.stetho_unenable);
    }

    private void initEvents () {
        layout_pushsetting.setOnClickListener(this);
        layout_locatesetting.setOnClickListener(this);
        layout_push_team_remind.setOnClickListener(this);
        tv_team_push_info.setOnLongClickListener(this);
        layout_longConnectAbout.setOnClickListener(this);
        layout_debug.setOnClickListener(this);
        findViewById(R.id.layout_running_apps).setOnClickListener(this);
        findViewById(R.id.layout_all_apps).setOnClickListener(this);
    }

    private void initTeamPushInfo(){
        // Stored messages under the "team_push_info" key; null or an empty set falls through to
        // the no-messages text.
        Set<String> team_info_temp = AppSPConfigModule.getInstance().fetchSet("team_push_info");

        List<String> team_info = new ArrayList<String>();
        // The pattern is exactly 20 characters long (4+1+2+1+2+1+1+8), matching the substring(0,
        // 20) taken from each message.
        SimpleDateFormat dft = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String temp = "";
        if(team_info_temp!=null && team_info_temp.size()!=0){
            temp = "以下是从云之家团队获取的最近的10条消息:\n";
            team_info.addAll(team_info_temp);
            //这一段代码来讲String时间转成double存储到数组中，再进行排序；
            double[] sort_date = new double[team_info.size()];
            // A message whose prefix fails to parse leaves 0 in its sort_date slot, which then
            // sorts first.
            for(int i=0;i<team_info.size();i++){
                Date date1 = null;
                try {
                    //字符串的前20个字符为时间
                    date1 = dft.parse(team_info.get(i).substring(0, 20));
                    sort_date[i] = (double)date1.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Ascending times, e.g. messages stamped 10:00 and 09:00 give [09:00, 10:00], so the
            // 09:00 message is appended first.
            Arrays.sort(sort_date);
            //将String转限时间，从低到高排序，再客户端界面上直接显示出来
            for(int i=0;i<team_info.size();i++){
                // For each sorted time, appends every message with exactly that time; when several
                // share a time it appears more than once in sort_date, and the contains check
                // keeps each message from being appended twice.
                for(int j=0;j<team_info.size();j++){
                    Date date1 = null;
                    try {
                        date1 = dft.parse(team_info.get(j).substring(0, 20));
                        if(date1.getTime() == sort_date[i] && !temp.contains(team_info.get(j))){
                            temp += team_info.get(j);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Working copy for locating markers; temp keeps its original text for the span.
            String str1 = new String(temp);
            //这一段是做高亮显示所用
            SpannableString span = new SpannableString(temp);
            int[] positon = new int[team_info.size()];
            //下面的这一段去掉了生成字符串中原本的Token字符串并替换为"x"的字符串，原因是显示高亮要显示的位置和字符串中的内容的位置是有长度偏差的；
            //包含在于统计有多少条符合要求的内容
            for(int i=0;i<positon.length;i++){
                // Finds at most team_info.size() markers, one per pass, and stops at the first
                // pass that finds none.
                if(str1.indexOf("bpm.content")!=-1){
                    //这个for循环用于记录符合条件的消息的开始截取内容，保存在position中
                    positon[i] = (str1.indexOf("bpm.content") - 28);
                    // Replacing with an equal-length 11-character run keeps every later index
                    // unchanged while letting the next indexOf move on to the following marker.
                    str1 = str1.replaceFirst("bpm.content", "xxxxxxxxxxx");
                }else{
                    break;
                }
            }
            for(int i=0;i<positon.length;i++){
                if(positon[i]+27 >= 0){
                    // The span goes on span, built from the unmodified temp, so the colored text
                    // still shows the real markers; EXCLUSIVE_EXCLUSIVE keeps text inserted at
                    // either edge uncolored.
                    span.setSpan(new ForegroundColorSpan(Color.GREEN), positon[i], positon[i]+27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tv_team_push_info.setText(span);
        }else{
            temp = "暂时没有来自云之家的推送消息。";
            tv_team_push_info.setText(temp);
        }
    }

    private void showClearTeamPushInfoDialog() {
        DialogFactory.showAlert(this, "提示", "您确定清除云之家团队推送消息吗？",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Hides the text at once; initPushTeamItem makes it visible again when the
                        // preference is on.
                        tv_team_push_info.setVisibility(View.GONE);
                        //清除SPconfig中的内容；
                        Set<String> temp_info = AppSPConfigModule.getInstance().fetchSet("team_push_info");
                        if (temp_info != null) {
                            temp_info.clear();
                        }
                        AppSPConfigModule.getInstance().putSet("team_push_info", null);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public boolean onLongClick(View arg0){
        showClearTeamPushInfoDialog();
        // Returning false reports the long press as not consumed.
        return false;
    }

    //通过配置项判断是否进行推送问题，及是否显示推送消息问题；
    private void initPushTeamItem(){
        // True shows the messages, setting the icon to check_on and filling the text through
        // initTeamPushInfo; false hides the text without loading anything.
        boolean push_temp = UserPrefs.getCloudHomePushMessageChoice();

        if(push_temp){
            im_push_team.setImageResource(R.drawable.check_on);
            //显示配置文件中保存的来自云之家的推送消息
            tv_team_push_info.setVisibility(View.VISIBLE);
            initTeamPushInfo();
        }else{
            im_push_team.setImageResource(R.drawable.check_off);
            tv_team_push_info.setVisibility(View.GONE);
        }
    }

    //判断是否有权限显示该配置项；
    private void showPushTeamItem(){
        String user_phone = UserPrefs.getBindPhone();

        // With no bound phone, or one not in team_phone, nothing here runs, so the push item keeps
        // whatever visibility the layout gives it.
        if(user_phone != null){
            for(int i=0;i<team_phone.length;i++){
                // Exact string equality against each fixed number in team_phone.
                if(team_phone[i].equals(user_phone)){
                    layout_push_team_remind.setVisibility(View.VISIBLE);
                    initPushTeamItem();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_pushsetting:
                ActivityIntentTools.gotoActivityNotFinish(FindBugsActivity.this, PushSettingActivity.class);
                break;
            case R.id.layout_locatesetting:
                ActivityIntentTools.gotoActivityNotFinish(FindBugsActivity.this, LocateSettingActivity.class);
                break;
            case R.id.layout_longConnectAbout:
                ActivityIntentTools.gotoActivityNotFinish(FindBugsActivity.this, ActPushDemoActivity.class);
                break;
            //对图标及文字的变更
            case R.id.layout_push_team_remind:
                boolean isPush = UserPrefs.getCloudHomePushMessageChoice();
                // Flips the stored choice; initPushTeamItem then re-reads it to update the icon
                // and message text.
                UserPrefs.setCloudHomePushMessageChoice(isPush?false:true);
                //对云之家推送消息的配置项和显示界面的其他措施
                initPushTeamItem();
                break;
            // 运行中的包、已装应用与版本，列表在FindBugsResultActivity
            case R.id.layout_running_apps: {
                ArrayList<String> pkgs = new ArrayList<String>();
                // Only process names are sent, under "runningPkgs"; FindBugsResultActivity uses
                // that extra to choose its running-list mode.
                for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                    pkgs.add(info.processName);
                }
                startActivity(new Intent(this, FindBugsResultActivity.class).putStringArrayListExtra("runningPkgs", pkgs)
                        .putExtra("listTitle", getString(R.string.findbugs_running_apps)));
                break;
            }
            case R.id.layout_all_apps: {
                ArrayList<String> names = new ArrayList<String>(), versions = new ArrayList<String>();
                for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
                    names.add(info.packageName);
                    // The leading space separates name and version when FindBugsResultActivity
                    // joins the two lists by index; a null versionName becomes " null" through
                    // string concatenation.
                    versions.add(" " + info.versionName);
                }
                // names and versions are filled in the same loop, so index i of each refers to the
                // same package.
                startActivity(new Intent(this, FindBugsResultActivity.class).putStringArrayListExtra("allApps", names)
                        .putStringArrayListExtra("allVersions", versions).putExtra("listTitle", getString(R.string.findbugs_all_apps)));
                break;
            }
            //开启/关闭 stetho 调试的选项
            case R.id.layout_debug:
                // Flips the flag, then reads it back so the label matches the stored value.
                UserPrefs.enableStetho(!UserPrefs.isEnableStetho());
                tv_debug.setText(UserPrefs.isEnableStetho() ? R.string.stetho_enable : R.string.stetho_unenable);
                break;
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Hides the right button and sets the title; the left button only finishes this activity.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle("隐藏设置");
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

}
