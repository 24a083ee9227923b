/*
 * Shows the messages of one direct-message thread and sends replies to it; the thread id and title
 * come from the "tid" and "tne" extras. An id containing a comma is a temporary thread that does
 * not yet exist on the server. For such a thread nothing is loaded and the details button does
 * nothing, and the first send creates the thread. The server's thread_id from that reply then
 * replaces mThreadId and messages are reloaded. Each successful send reloads up to PAGE_COUNT
 * messages and replaces the list. finish always returns the originally opened id, while a quit
 * reported by the details screen is passed on in its place.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.domain.DirectMessage;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.dm.MessageBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信会话：显示一个对话的消息并回复。尚未在服务器建立的对话（临时ID为参与人ID以逗号连接）在发第一条消息时建立
 */
public class SessionFragmentActivity extends SwipeBackActivity implements View.OnClickListener {

    private static final int REQ_DETAIL = 1;
    private static final int PAGE_COUNT = 20;

    /**
     * Keeps the id the screen was opened with, even after a temporary thread gets a server id;
     * finish reports this one.
     */
    private String mOpenedThreadId;
    /**
     * Starts equal to mOpenedThreadId and changes only when the first send on a temporary thread
     * succeeds.
     */
    private String mThreadId;
    private EditText mInputEt;
    private ArrayAdapter<String> mAdapter;

    /**
     * 新对话的临时ID：参与人ID以逗号连接
     */
    public static String createDefaultSessionThread(List<User> users) {
        // Ids "7" and "9" give "7,9"; a single user gives "7" with no comma, which isTempThread
        // treats as an existing thread.
        StringBuilder buffer = new StringBuilder();
        for (User u : users) {
            if (buffer.length() > 0) {
                buffer.append(",");
            }
            buffer.append(u.id);
        }
        return buffer.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_session);
        mOpenedThreadId = getIntent().getStringExtra("tid");
        mThreadId = mOpenedThreadId;
        mTitleBar.setTopTitle(getIntent().getStringExtra("tne"));
        mInputEt = (EditText) findViewById(R.id.session_input);
        findViewById(R.id.session_send).setOnClickListener(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.session_list)).setAdapter(mAdapter);
        loadMessages();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_dm);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A temporary thread has no details yet, so the tap is ignored.
                if (isTempThread()) {
                    return;
                }
                Intent intent = new Intent(SessionFragmentActivity.this, SessionDetailFragment.class);
                intent.putExtra("tid", mThreadId);
                intent.putExtra("tne", getIntent().getStringExtra("tne"));
                startActivityForResult(intent, REQ_DETAIL);
            }
        });
    }

    private boolean isTempThread() {
        // The comma test is the only way a temporary thread is told apart from a server thread id.
        return mThreadId.contains(",");
    }

    private void loadMessages() {
        if (isTempThread()) {
            return;
        }
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                MessageBusinessPacket.getNewDierectMessageByThreadId(mThreadId, "", PAGE_COUNT), this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        JSONArray array = packet.mJsonArray;
                        // A null array leaves the messages already shown in place.
                        if (array == null) {
                            return;
                        }
                        // Lines are built first so a parse error returns before the adapter is
                        // cleared; each line is "name: text", or just the text when there is no
                        // sender.
                        List<String> lines = new ArrayList<String>();
                        try {
                            for (int i = 0; i < array.length(); i++) {
                                DirectMessage dm = new DirectMessage(array.getJSONObject(i));
                                lines.add((dm.sender != null ? dm.sender.getScreenName() + ": " : "") + dm.text);
                            }
                        } catch (Exception e) {
                            ToastUtils.showMessage(SessionFragmentActivity.this, getString(R.string.occuer_error));
                            return;
                        }
                        mAdapter.clear();
                        for (String line : lines) {
                            mAdapter.add(line);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                        ToastUtils.showMessage(SessionFragmentActivity.this, e.msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        final String text = mInputEt.getText().toString();
        // Input that is empty or only whitespace is ignored; otherwise the untrimmed text is sent.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // A temporary thread is created by its first message; an existing one gets a new message.
        HttpClientKDCommonPostPacket packet = isTempThread()
                ? MessageBusinessPacket.createMultiDirectMessage(mThreadId, text, null, false, -1, -1, null)
                : MessageBusinessPacket.uploadMultiDirectMessage(mThreadId, text, null, false, -1, -1, null);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonPostPacket packet) {
                        // The input is cleared only on success, so the text of a failed send stays
                        // in the box.
                        mInputEt.setText("");
                        JSONObject json = packet.mJsonObject;
                        // Checked again when the reply arrives; if parsing the reply fails,
                        // mThreadId stays temporary.
                        if (isTempThread() && json != null) {
                            try {
                                mThreadId = new DirectMessage(json).thread_id;
                            } catch (WeiboException e) {
                                ToastUtils.showMessage(SessionFragmentActivity.this, e.msg);
                            }
                        }
                        // For a thread that is still temporary this returns at once without a
                        // request.
                        loadMessages();
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonPostPacket packet, AbsException e) {
                        ToastUtils.showMessage(SessionFragmentActivity.this, e.msg);
                    }
                });
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        ArrayList<String> keys = new ArrayList<String>();
        // The result carries a list holding the opened id together with "hdr" set to true.
        keys.add(mOpenedThreadId);
        result.putExtra("tid", keys);
        result.putExtra("hdr", true);
        setResult(Activity.RESULT_OK, result);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the details screen whose "is_quit" extra is true is handled here.
        if (requestCode == REQ_DETAIL && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("is_quit", false)) {
            // 已退出对话：把结果交给消息列表
            setResult(RESULT_OK, data);
            // super.finish is called directly so the overridden finish does not replace the
            // details screen's result with the default one.
            super.finish();
        }
    }
}
