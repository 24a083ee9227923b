/*
 * Main screen holding the footer tabs, each a fragment created on first use and afterwards only
 * hidden or shown, plus a short-email page reached from the message tab. onCreate sends a
 * logged-out user to the start screen; otherwise it sets up the title bar and a drawer of networks
 * loaded from the server, shows the message tab, handles the launch intent and registers push.
 * handleIntent runs from both onCreate and onNewIntent, routing push messages to chats and
 * handling check-in reminders, check-point links, invite results and other scheme links. A static
 * selfAct points at the live instance so other code can reach or finish it, and onDestroy stops
 * EcLite only when that instance is this one or none.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.Category;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.domain.CommonMessage;
import com.melvenix.android.domain.Network;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.melvenix.android.ui.activity.MobileCheckPointManagmentActivity;
import com.melvenix.android.ui.adapter.HomeBehindCommunityAdapter;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.ui.view.FooterMenuView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.service.EcLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部五个页签（消息、应用、发现、轻应用、工作），
 * 处理推送通知、签到提醒、邀请结果与外部链接的跳转
 */
public class HomeMainFragmentActivity extends MelveNixFragmentActivity implements FooterMenuView.MenuItemListener {

    /**
     * Set in onCreate after the login check and cleared by finishSelf or onDestroy; a logged-out
     * launch never sets it.
     */
    private static HomeMainFragmentActivity selfAct;

    /**
     * Indexed by tab type as showTab uses it: six titles, the last for TYPE_SHORT_EMAIL, and
     * mFragments has the same length, so each type indexes both arrays.
     */
    private static final int[] TITLE_IDS = new int[]{R.string.footer_menu_message, R.string.footer_menu_app,
            R.string.footer_menu_discovery, R.string.footer_menu_college, R.string.footer_menu_work, R.string.short_emails};

    /** 短邮（MessageFragment）：从消息页签的会话列表进入，不占底部页签 */
    public static final int TYPE_SHORT_EMAIL = 5;

    private FooterMenuView mFooterMenuView;
    private KDBaseFragment[] mFragments = new KDBaseFragment[TITLE_IDS.length];
    /**
     * Stays -1 until the first showTab, which also tells showTab to look up fragments restored by
     * the FragmentManager.
     */
    private int mCurrentIndex = -1;

    public static HomeMainFragmentActivity getSelfAct() {
        return selfAct;
    }

    public static void finishSelf() {
        if (selfAct != null) {
            selfAct.finish();
            selfAct = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有人登录（如切换团队账号没有结束时点了推送通知）：交给启动页，由它进登录界面
        if (!AppPrefs.isIs_login()) {
            ActivityIntentTools.gotoStartActivity(this, null);
            return;
        }
        selfAct = this;
        setContentView(R.layout.act_home_main);
        // Started before any tab is created; onDestroy pairs it with EcLite.destroy.
        EcLite.init();

        mFooterMenuView = (FooterMenuView) findViewById(R.id.home_main_footer);
        mFooterMenuView.setOnMenuItemListener(this);
        // 左上角进入设置
        mTitleBar.setLeftBtnIconAndText(0, getString(R.string.setting_title));
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current tab's title; showTab has already set mCurrentIndex later in
                // onCreate, before any click can arrive.
                ActivityIntentTools.gotoSettingFragmentActivity(HomeMainFragmentActivity.this, getString(TITLE_IDS[mCurrentIndex]));
            }
        });
        // 消息页签上发布动态，发出后进入工作圈
        ((TextView) mTitleBar.getPopUpBtn()).setText(R.string.release_weibo);
        mTitleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentTools.gotoStatusNewActThenToStatus(HomeMainFragmentActivity.this);
            }
        });
        initBehind();
        showTab(FooterMenuView.TYPE_MESSAGE);
        // Runs after showTab, so the message tab exists before the intent can switch tabs or open
        // chats.
        handleIntent(getIntent());
        // 登录后的启动：取推送通道，注册推送
        MelvenixPushManager.remotePushType(this);
        MelvenixPushManager.registerPush(this);
    }

    /**
     * 侧滑菜单：我所在的前五个工作圈与未读数，底部进工作圈一览（切换工作圈）；点标题打开。
     * 取到工作圈时记下当前所在的那个
     */
    private void initBehind() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.home_main_drawer);
        ListView lv = (ListView) findViewById(R.id.fag_homemain_behind_lv_community);
        // The adapter starts with no data; rows arrive when the network list request succeeds.
        final HomeBehindCommunityAdapter adapter = new HomeBehindCommunityAdapter(this, null, lv);
        adapter.setFooterView((RelativeLayout) findViewById(R.id.fag_homemain_behind_community_bottom));
        lv.setAdapter(adapter);
        // 点一行切到那个工作圈，与工作圈一览里的一样
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NetworkAllFragment.swtichNetwork(HomeMainFragmentActivity.this, (Network) adapter.getItem(position));
            }
        });
        mTitleBar.setIconDownListStatus(View.VISIBLE);
        mTitleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(CommonBusinessPacket.getNetworkList(), this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                        try {
                            List<Network> networks = Network.constructNetworks(packet.mJsonArray);
                            Network.addNetworks(networks);
                            for (Network network : networks) {
                                // Finds the network whose sub-domain matches the stored one,
                                // stores it in RuntimeConfig and moves it to index 0, stopping at
                                // the first match; if none matches, the list keeps its order and
                                // RuntimeConfig is not updated.
                                if (network.sub_domain_name.equals(RuntimeConfig.getNetwork())) {
                                    RuntimeConfig.setNw(network);
                                    // 第一行标为当前工作圈：当前的排在最前
                                    networks.remove(network);
                                    networks.add(0, network);
                                    break;
                                }
                            }
                            adapter.setDatas(networks);
                            adapter.notifyDataSetChanged();
                        } catch (WeiboException e) {
                            // A parse failure leaves the drawer empty, the same as a failed
                            // request, whose onFail does nothing.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                    }
                });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.footer_menu_message);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * 处理推送、签到提醒、邀请与外部链接带来的参数
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Serializable push = intent.getSerializableExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE");
        // Any PushMessage switches to the message tab; only messages where isXTMessage is true and
        // that carry a group id also open a chat.
        if (push instanceof PushMessage) {
            PushMessage pm = (PushMessage) push;
            showTab(FooterMenuView.TYPE_MESSAGE);
            if (pm.isXTMessage() && !TextUtils.isEmpty(pm.groupId)) {
                // Only the BaiduPushMessage subclass carries msgId; other push types open the chat
                // with no target message.
                String msgId = push instanceof BaiduPushMessage ? ((BaiduPushMessage) push).msgId : null;
                Group group = Cache.loadGroup(pm.groupId);
                // The group comes from the local cache; if it is missing or not stick-first, the
                // chat is opened by group id instead.
                if (group != null && group.isStickFirst()) {
                    // 置顶的待办会话进待办界面
                    ActivityIntentTools.gotoChatActivity(this, group, new XTMessageDataHelper(this), null);
                } else {
                    ActivityIntentTools.gotoChatActivity(this, pm.groupId, msgId);
                }
            }
        }

        if ("MS".equals(intent.getStringExtra("NOTIFICATION_TARGET_TYPE"))) {
            ActivityIntentTools.gotoActivityNotFinish(this, MobileCheckInActivity.class);
        }

        // 地图上位置的链接（cloudhub://checkpoint）由启动页带来经纬度等参数：进签到点管理，由它打开按这个位置设签到点的界面
        if (intent.getStringExtra(SchemeUtil.SCHEME_KEY_CHECKPOINTLAT) != null) {
            Uri.Builder checkPoint = Uri.parse(SchemeUtil.SCHEME_LOCAL_APP + "checkpoint").buildUpon();
            // Copies every extra key into the query, each value read as a string.
            for (String key : intent.getExtras().keySet()) {
                checkPoint.appendQueryParameter(key, intent.getStringExtra(key));
            }
            startActivity(new Intent(this, MobileCheckPointManagmentActivity.class).setData(checkPoint.build()));
        }

        if ("invite".equals(intent.getStringExtra("from"))) {
            ToastUtils.showMessage(this, getString(R.string.team_invited_hasjoin));
        }

        // 启动页交来的链接：归启动页的（start、checkpoint，清单里启动页的过滤器）不再交出去，否则又回到启动页、再交回主界面
        Uri uri = intent.getData();
        // Any other link is handed to the scheme parser, which routes it inside the app.
        if (uri != null && !SchemeUtil.SCHEME_START.equals(uri.getHost()) && !"checkpoint".equals(uri.getHost())) {
            SchemeUtil.parseSchemeUri(this, uri.toString(), null);
        }
    }

    @Override
    public void onMenuItemClick(int position) {
        showTab(position);
    }

    private KDBaseFragment createFragment(int index) {
        switch (index) {
            case FooterMenuView.TYPE_MESSAGE:
                return NewMsgFragment.newInstance(0);
            case FooterMenuView.TYPE_APP:
                return new XTApplicationFragment();
            case FooterMenuView.TYPE_STATUS:
                return new ApplicationFragment();
            case FooterMenuView.TYPE_COLLEGE:
                return new JobFragment();
            case TYPE_SHORT_EMAIL:
                // 头部两行：提及和回复、我的小组，内容由未读数填上
                ArrayList<CommonMessage> headers = new ArrayList<CommonMessage>();
                // names and photos are parallel arrays paired by index, so they must keep the same
                // length.
                int[] names = {R.string.mention_reply, R.string.my_group};
                int[] photos = {R.drawable.inbox_list_mention_normal, R.drawable.common_img_group};
                for (int i = 0; i < names.length; i++) {
                    CommonMessage header = new CommonMessage();
                    header.mName = getString(names[i]);
                    header.defaultPhotoId = photos[i];
                    headers.add(header);
                }
                return new MessageFragment(headers);
            default:
                return WorkFragment.newInstance(Category.Todo.UNDO);
        }
    }

    /**
     * 切换页签，再次点击当前页签时刷新
     */
    private void showTab(int index) {
        // A repeat tap reaches a fragment that is never null, because mCurrentIndex only ever
        // holds an index that has already been shown.
        if (index == mCurrentIndex) {
            // 刚打开主界面时页面还没建好，无须刷新
            if (mFragments[index].getView() != null) {
                mFragments[index].onShowRepeat(this);
            }
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Usually just hides the current tab. On the first call, fragments the FragmentManager
        // restored after recreation are found by their index tag and reused, and all but the
        // target are hidden, so recreation does not stack duplicate fragments.
        if (mCurrentIndex >= 0) {
            ft.hide(mFragments[mCurrentIndex]);
        } else {
            for (int i = 0; i < mFragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
                if (restored != null) {
                    mFragments[i] = (KDBaseFragment) restored;
                    if (i != index) {
                        ft.hide(restored);
                    }
                }
            }
        }
        if (mFragments[index] == null) {
            mFragments[index] = createFragment(index);
            // The tag is the index as a string, which the lookup above depends on.
            ft.add(R.id.home_main_content, mFragments[index], String.valueOf(index));
        } else {
            ft.show(mFragments[index]);
        }
        // commitAllowingStateLoss lets a tab switch happen after state is saved, for example from
        // onNewIntent, at the cost of losing this change if state is later restored.
        ft.commitAllowingStateLoss();
        mCurrentIndex = index;
        // The short-email page has no footer item, so it highlights the message tab.
        mFooterMenuView.showCurrentItemList(index == TYPE_SHORT_EMAIL ? FooterMenuView.TYPE_MESSAGE : index);
        mTitleBar.setTopTitle(TITLE_IDS[index]);
        mTitleBar.setPopUpBtnStatus(index == FooterMenuView.TYPE_MESSAGE ? View.VISIBLE : View.GONE);
        // The transaction is only committed, not executed yet, so a newly added fragment may still
        // have no view when this runs.
        mFragments[index].onShowInParentActivity(this);
    }

    public int getFooterViewHeight() {
        return mFooterMenuView.getHeight();
    }

    public void moveTaskToBack() {
        moveTaskToBack(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment current = mFragments[mCurrentIndex];
            // On the app tab the fragment handles back and the key is consumed; a job page that
            // can go back consumes it; short email returns to the message tab; otherwise the task
            // moves to the background instead of finishing.
            if (current instanceof XTApplicationFragment) {
                ((XTApplicationFragment) current).onBackPress();
            } else if (current instanceof JobFragment && ((JobFragment) current).goBack()) {
                return true;
            } else if (mCurrentIndex == TYPE_SHORT_EMAIL) {
                // 短邮从会话列表进入，返回会话列表
                showTab(FooterMenuView.TYPE_MESSAGE);
            } else {
                moveTaskToBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 已有新的主界面（如切换语言、企业后重开）时不停止消息服务
        if (selfAct == this || selfAct == null) {
            selfAct = null;
            EcLite.destroy();
        }
    }
}
