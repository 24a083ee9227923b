/*
 * Shows an about screen with the app's version label, a row that checks for an update, a row that
 * opens the new-feature introduction, and a tap sequence that opens a bug report screen. onCreate
 * binds the views and click listeners once, while onResume rereads the version text and the
 * new-level flag each time the screen comes back. An update check runs from the check row through
 * realChekUpdate, which shows mProgressDialog and hands a CheckListener to CheckNewVersion.check.
 * Each listener callback dismisses that dialog, and a newer version leads to the badge and the
 * upgrade dialog.
 */
package com.melvenix.android.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.Version;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.FunctionWizardActivity;
import com.melvenix.android.ui.activity.MelveNixAgreementActivity;
import com.melvenix.android.ui.push.FindBugsActivity;
import com.melvenix.android.update.CheckNewVersion;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * 关于KD-Weibo
 * 
 * 
 */
public class AboutFragment extends SwipeBackActivity {

    Version cureVersion;

    TextView melvenix_agreement_text;
    RelativeLayout layout_check;
    RelativeLayout layout_tech;
    RelativeLayout layout_new_feature;
    TextView txtVersion;
    Version version = null;
    String lastestVersion = "";
    String lastestVersionDesc = "";
    String lastestVersionNO = "";
    String fileUrl = "";
    ProgressDialog mProgressDialog;
    File installFile;
    /**
     * Message codes read by mHandler: 17 shows a progress dialog and 18 dismisses it.
     */
    static final int OPERATION_SHOW_LOADING = 17;
    static final int OPERATION_DISM_LOADING = 18;
    AlertDialog alertDialog = null;
    ImageView newsLevel;
    /**
     * Starts false, is overwritten from AppPrefs on each resume, and is set to true when a check
     * finds a newer version.
     */
    Boolean bNews = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initFindViews();
        initViewsEvent();
    }

    @Override
    protected void onResume() {
        initViewsValue();
        super.onResume();
    }

    public String getStringById(Context context, int IntId) {
        return context.getResources().getString(IntId).toString();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getStringById(this, R.string.about));
        // INVISIBLE hides the right button but keeps its space in the title bar, unlike GONE.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initViewsValue() {
        bNews = AppPrefs.getHas_new_level();
        try {
            // The build number comes from a raw JSON resource, so version name 1.2 with buildNo
            // 345 reads 1.2(345); a missing buildNo gives 1.2() because optString returns an empty
            // string.
            InputStream file_android_Json = getResources().openRawResource(
                    R.raw.android);
            JSONObject myJson = new JSONObject(IOUtils.toString(file_android_Json, "UTF-8"));
            txtVersion.setText(AndroidUtils.getVersionName() + "(" + myJson.optString("buildNo") + ")");
        } catch (Exception e) {
            txtVersion.setText(AndroidUtils.getVersionName());
        }
    }

    public void initFindViews() {
        layout_check = (RelativeLayout) findViewById(R.id.layoutCheck);
        layout_tech = (RelativeLayout) findViewById(R.id.techListener);
        layout_new_feature = (RelativeLayout) findViewById(R.id.new_feature);
        txtVersion = (TextView) findViewById(R.id.version);
        newsLevel = (ImageView) findViewById(R.id.newsLevel);
    }

    public void initViewsEvent() {
        layout_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the update check first, then records the tap as a tracking event.
                checkTarget();
                TrackUtil.traceEvent(AboutFragment.this, "settings_about_checknewversion");
            }
        });

        layout_tech.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gotoFindBugs();
            }
        });
        newsLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        layout_new_feature.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle bunble = new Bundle();
                // FunctionWizardActivity receives IfByUser set to true in its bundle.
                bunble.putBoolean("IfByUser", true);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(AboutFragment.this,
                        FunctionWizardActivity.class, bunble);
                TrackUtil.traceEvent(AboutFragment.this, "settings_newversionintroduction_open");
            }
        });
    }

    // Opens the bug report screen after several quick taps in a row
    private void gotoFindBugs() {
        // Taps no more than CLICKDURINGTIME (1000 ms) apart count COUNT down, and a slower tap
        // resets it to 5; the first tap on a new instance resets too, because tempTime starts at
        // 0. Five taps, each within a second of the one before, take COUNT through 5, 4, 3, 2, 1
        // and open the screen.
        clickTime = System.currentTimeMillis();
        if ((clickTime - tempTime) <= CLICKDURINGTIME) {
            COUNT--;
        } else {
            COUNT = 5;
        }
        tempTime = clickTime;

        if (COUNT == 1) {
            // Resets the counter and both timestamps so the next sequence has to start over.
            COUNT = 5;
            clickTime = 0;
            tempTime = 0;
            ActivityIntentTools.gotoActivityNotFinish(this, FindBugsActivity.class);
        }

    }

    private void gotoMelvenixAgreementWebView() {
        Intent intent = new Intent();
        intent.setClass(this, MelveNixAgreementActivity.class);
        startActivity(intent);
    }

    /**
     * For OPERATION_SHOW_LOADING it shows a progress dialog whose text is String.valueOf(msg.obj).
     * For OPERATION_DISM_LOADING it dismisses and clears mProgressDialog, the same field the
     * update check uses.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATION_SHOW_LOADING:
                    String strMsg = String.valueOf(msg.obj);
                    mProgressDialog = DialogFactory.getProgressDlg(AboutFragment.this, strMsg);
                    mProgressDialog.show();
                    break;
                case OPERATION_DISM_LOADING:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void startCheckUpdate(Version version) {
        // With no version passed in, the upgrade dialog is filled from the values cached in
        // AppPrefs.
        if (version == null) {
            version = new Version();
            version.commentUrl = AppPrefs.getComment_url();
            version.lastestVersionCode = AppPrefs.getNew_version_code();
            version.lastestVersionFileUrl = AppPrefs.getNew_version_url();
            version.desc = AppPrefs.getNew_version_desc();
            version.lastestVersion = AppPrefs.getNewVersion_name();
        }
        // Without Wi-Fi the user only gets a long toast suggesting a network switch; the upgrade
        // dialog is shown either way.
        if (!NetworkUtils.isWifiOpen(this)) {
            ToastUtils.showMessage(this, R.string.swtich_network_to_download, Toast.LENGTH_LONG);
        }
        CheckNewVersion.showUpgradeDialog(this, version);
    }

    private void realChekUpdate() {
        // With no connection it toasts and returns before creating a dialog, so
        // CheckNewVersion.check is not called.
        if (!NetworkUtils.isNetConnect(this)) {
            ToastUtils.showMessage(this, getString(R.string.no_connection), 0);
            return;
        } else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getStringById(this, R.string.checking_new_edition));
            mProgressDialog.show();
        }
        CheckNewVersion.check(this, new CheckListener());
    }

    private void checkTarget() {
        realChekUpdate();
    }

    /**
     * Receives the outcome of CheckNewVersion.check; each callback first dismisses the checking
     * dialog if it is still showing.
     */
    class CheckListener implements CheckNewVersion.CheckNewVersionListener {

        @Override
        public void onFail() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A failed check is reported to the user as a connection timeout.
            ToastUtils.showMessage(AboutFragment.this, getString(R.string.conn_timeout), 0);
        }

        @Override
        public void noNewVersion() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // No newer version hides the new-level badge and tells the user they already have the
            // newest edition.
            newsLevel.setVisibility(View.GONE);
            ToastUtils.showMessage(AboutFragment.this, getStringById(AboutFragment.this, R.string.newest_edition));
        }

        @Override
        public void hasNewVerison(Version lastVersion, Version myVersion) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A newer version sets bNews, shows the badge and opens the upgrade dialog for
            // lastVersion rather than for the cached prefs values.
            bNews = true;
            newsLevel.setVisibility(View.VISIBLE);
            startCheckUpdate(lastVersion);
        }

    }

    /**
     * Shows an alert with the given text; its button only dismisses the alert.
     */
    private void showDialog(String tip) {
        DialogFactory.showAlert(this, tip, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
            }
        }, null);
    }

    /**
     * COUNT is static, so tap progress is shared by every instance of this screen, while clickTime
     * and tempTime belong to each instance.
     */
    private static int COUNT = 5;
    private static int CLICKDURINGTIME = 1000;
    private long clickTime = 0;
    private long tempTime = 0;
}
