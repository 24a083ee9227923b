/*
 * Shows a list of companies for the signed-in user. The rows come from the enterprises passed in
 * the launch intent, plus one row for the user's company name, which is either taken from the
 * passed user or fetched from the server by eid. actionElist packs the eid, user, login flag,
 * current user name, password and enterprise list into the intent. onCreate builds the views
 * first, then fills the shared enterprises list that RegBindAdapter reads. The next button asks
 * the server to join a default company by phone, stores the returned eid in the shell context and
 * calls remoteAuth; the auth-success hook then clears the stored default eid and sends a login
 * broadcast.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.domain.UserByToken;
import com.melvenix.android.util.InvitedParamUtil;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.message.openserver.Enterprise;
import com.dornemex.eas.eclite.message.openserver.GetComNameByEidRequest;
import com.dornemex.eas.eclite.message.openserver.GetComNameByEidResponse;
import com.dornemex.eas.eclite.message.openserver.JoinDefCompanyRequest;
import com.dornemex.eas.eclite.message.openserver.JoinDefCompanyResponse;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.R;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.login.LoginReqBaseFrameActivity;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;

/****
 * 无网络的列表
 */
public class InvitedElistNoNetwork extends LoginReqBaseFrameActivity {

    private TextView tv_waitingjoin;
    private ListView listview;
    private RegBindAdapter mAdapter;
    /**
     * Backing list for RegBindAdapter; each add is followed by notifyDataSetChanged so the
     * ListView shows the new row.
     */
    private ArrayList<Enterprise> enterprises;


    private Button btn_next;
    private Button mCreateBtn;
    private String mEid;
    private UserByToken mUser;
    /**
     * Shared singleton holding the current user name, password, customer number and local params,
     * written after a company is joined.
     */
    private ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();

    /**
     * Starts this screen with a slide-in animation. User name and password are read from
     * ShellContextParamsModule at call time, so they must be set before calling; the enterprise
     * list travels as a Serializable extra.
     */
    public static void actionElist(Activity activity, UserByToken user, String eid,
                                   ArrayList<Enterprise> enteringprises, boolean canLogin) {
        Intent intent = new Intent(activity, InvitedElistNoNetwork.class);
        intent.putExtra("extra_eid", eid);
        intent.putExtra("extra_user", user);
        intent.putExtra("extra_canlogin", canLogin);
        intent.putExtra("mPhone", ShellContextParamsModule.getInstance().getCurUserName());
        intent.putExtra("password", ShellContextParamsModule.getInstance().getCurPassword());
        intent.putExtra("enteringprises", enteringprises);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.invited_joining_network);
        // Views and adapter are created before any data is added, because the branches below call
        // mAdapter.notifyDataSetChanged.
        initViews();
        initEvents();
        ArrayList<Enterprise> enteringprises = (ArrayList<Enterprise>) getIntent().getSerializableExtra("enteringprises");
        if (enterprises == null) {
            enterprises = new ArrayList<Enterprise>();
        }
        // The password extra is kept in the inherited password field and copied back into the
        // shell context; the join callback writes it again before remoteAuth.
        password = getIntent().getStringExtra("password");
        ShellContextParamsModule.getInstance().setCurPassword(password);
        // Passed enterprises come first in the list; a null or empty extra adds nothing.
        if (enteringprises != null) {
            if (!enteringprises.isEmpty()) {
                enterprises.addAll(enteringprises);
            }
        }
        mEid = getIntent().getStringExtra("extra_eid");
        boolean canLogin = getIntent().getBooleanExtra("extra_canlogin", false);
        mUser = (UserByToken) getIntent().getSerializableExtra("extra_user");
        // A passed user takes priority over the eid: its company name is appended as a row with no
        // eid set. Example: two passed enterprises plus a user give three rows, with the user's
        // company last.
        if (mUser != null) {
            Enterprise enterprise = new Enterprise();
            enterprise.name = mUser.companyName;
            enterprises.add(enterprise);
            mAdapter.notifyDataSetChanged();
        }
        else if (!TextUtils.isEmpty(mEid)) {
            GetComNameByEidRequest request = new GetComNameByEidRequest();
            request.setEid(mEid);
            NetInterface.doHttpRemote(this, request, new GetComNameByEidResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response response) {
                    // List updates are skipped if the activity is already finishing when the
                    // response comes back.
                    if (!isFinishing()) {
                        if (response.isOk()) {
                            String companyName = ((GetComNameByEidResponse) response).companyName;
                            Enterprise enterprise = new Enterprise();
                            enterprise.name = companyName;
                            enterprises.add(enterprise);
                            mAdapter.notifyDataSetChanged();
                        } else if (mUser != null) {
                            Enterprise enterprise = new Enterprise();
                            enterprise.name = mUser.companyName;
                            enterprises.add(enterprise);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The header tip is hidden when the list has no rows at the time onStart runs.
        if (enterprises.size() <= 0) {
            tv_waitingjoin.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        btn_next = (Button) findViewById(com.melvenix.client.R.id.btn_next);
        listview = (ListView) findViewById(com.melvenix.client.R.id.list_register_count_bind);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle(com.melvenix.client.R.string.mywork_cycle);
        // The header is inflated without a parent and added as non-selectable. The ListView wraps
        // the adapter, so positions passed to getView index enterprises directly, not counting the
        // header.
        View headerView = LayoutInflater.from(this).inflate(com.melvenix.client.R.layout.invited_joining_headtips, null, false);
        tv_waitingjoin = (TextView) headerView.findViewById(com.melvenix.client.R.id.tv_waitingjoin);
        listview.addHeaderView(headerView, null, false);
        mAdapter = new RegBindAdapter(this);
        listview.setAdapter(mAdapter);

    }

    private void initEvents() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The join request is keyed only by the current user name from the shell context.
                JoinDefCompanyRequest request = new JoinDefCompanyRequest();
                request.setPhone(ShellContextParamsModule.getInstance().getCurUserName());
                NetInterface.doHttpRemote(InvitedElistNoNetwork.this, request, new JoinDefCompanyResponse(), new AsynCallback<Response>() {
                    @Override
                    public void callback(Response response) {
                        if (!isFinishing()) {
                            if (response.isOk()) {
                                String eid = ((JoinDefCompanyResponse) response).eid;
                                // On success, a non-null eid becomes both the stored default
                                // company eid and the current customer number. Credentials are
                                // rewritten from the inherited mPhone and password fields before
                                // remoteAuth runs. A null eid does nothing.
                                if (eid != null) {
                                    InvitedParamUtil.get().setDefaultCompanyEid(eid);
                                    shellContext.putLocalParam("eid", eid);
                                    shellContext.setCurCustNo(eid);
                                    shellContext.setCurUserName(mPhone);
                                    shellContext.setCurPassword(password);
                                    remoteAuth();
                                }
                            } else {
                                // Error code 2050 is not shown to the user. Instead the code
                                // reuses a default eid saved earlier, and does nothing if none is
                                // stored.
                                if (response.getErrorCode()==2050) {
                                    String eid = InvitedParamUtil.get().getDefaultCompanyEid();
                                    if (eid != null){
                                        shellContext.putLocalParam("eid", eid);
                                        shellContext.setCurCustNo(eid);
                                        shellContext.setCurUserName(mPhone);
                                        shellContext.setCurPassword(password);
                                        remoteAuth();
                                    }
                                }else {
                                    // Other errors show the server message, or a fixed fallback
                                    // text when that message is empty.
                                    String error = response.getError();
                                    if (TextUtils.isEmpty(error)) {
                                        error = "暂时无法连接服务";
                                    }
                                    ToastUtils.showMessage(InvitedElistNoNetwork.this, error);
                                }
                            }
                        }
                    }
                });
            }
        });
        // The listener stays attached, but the button starts hidden.
        btn_next.setVisibility(View.GONE);
    }


    @Override
    protected void returnMelveNixAuthOK() {
        super.returnMelveNixAuthOK();
        // After successful auth the saved default eid is set to null, so a later 2050 error finds
        // no eid to reuse; then the login-succeeded broadcast is sent.
        InvitedParamUtil.get().setDefaultCompanyEid(null);
        Intent authSuccessedIntent = new Intent("com.dornemex.xt.login_succeed");
        sendBroadcast(authSuccessedIntent);
    }


    /**
     * Adapter over the activity's enterprises field; it keeps no copy, so counts and rows follow
     * the list's current contents.
     */
    class RegBindAdapter extends BaseAdapter {
        int checkStatus = 0;
        private LayoutInflater mInflater = null;
        private Context mContext = null;

        public RegBindAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        public int getCount() {
            // A null list counts as empty.
            return enterprises != null ? enterprises.size() : 0;
        }

        public Object getItem(int position) {
            return enterprises.get(position);
        }

        public long getItemId(int position) {
            // Ids are plain positions, so they shift if rows are inserted before them.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Enterprise e = enterprises.get(position);
            // Holder pattern: child views are looked up once per inflated row and cached in the
            // default tag, while the position goes under a separate keyed tag.
            if (convertView == null) {
                convertView = mInflater.inflate(com.melvenix.client.R.layout.enterprise_organize_list_item, null);
                holder = new ViewHolder();
                holder.TextCompany = (TextView) convertView.findViewById(com.melvenix.client.R.id.TextCompany);
                holder.TextEid = (TextView) convertView.findViewById(com.melvenix.client.R.id.TextEid);
                holder.check_btn = (ImageView) convertView.findViewById(R.id.check_btn);
                convertView.setTag(com.melvenix.client.R.id.list_register_item_lay, position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The check icon is hidden on every row of this list.
            holder.check_btn.setVisibility(View.GONE);
            if (e != null) {
                String eid = e.getId();
                // Rows without an eid, such as the one built from the user's company name, hide
                // the eid view. Other rows set it visible again because a recycled row may still
                // carry the hidden state.
                if (TextUtils.isEmpty(eid))
                    holder.TextEid.setVisibility(View.GONE);
                else {
                    holder.TextEid.setVisibility(View.VISIBLE);
                    holder.TextEid.setText(eid);
                }
                holder.TextCompany.setText(e.getName());
                // The position tag is refreshed because a recycled row may have been created for
                // another position.
                convertView.setTag(com.melvenix.client.R.id.list_register_item_lay, position);
            }
            return convertView;
        }

        class ViewHolder {
            TextView TextCompany;
            TextView TextEid;
            ImageView check_btn;
            LinearLayout list_register_item_lay;
        }
    }
}
