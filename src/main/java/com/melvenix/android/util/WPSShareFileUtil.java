/*
 * Wraps one shareplay controller that presents a slide file to the current group or joins one from
 * it, and keeps the access codes that result. startSharePlay and joinSharePlay create the
 * controller lazily. Its receiver callback, built in initedShareControler, updates the sender
 * flag, myShareInfo and the share person marker, and reports to the single listener.
 * checkShareState requests a state and schedules a background wait that clears the share if no
 * state callback arrives within checkTimeOut. finishSharePlay resets that shared state, and
 * finishAgoraShare also disposes the controller.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import cn.wps.moffice.shareplay.IShareplayControler;
import cn.wps.moffice.shareplay.exception.ShareplayException;
import cn.wps.moffice.shareplay.impl.ShareplayControler;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.agvoice.Agora;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class WPSShareFileUtil {

    /**
     * Switch checked at the top of most operations; get() sets it back to true on every call, so a
     * false value holds only until the next get().
     */
    public static boolean ENABLE_WPS_SHARE = true;

    public static final String ME_IS_SHAREING = "我正在共享文件";
    public static final String SOMEONE_IS_SHAREING = "有人正在共享播放文件";
    public static final String IS_SHAREING = "正在共享文件";
    public static final String SHARE_TITLE = "选择文件播放";
    public static final String ENABLE_SHARE_EXT = "ppt";

    /**
     * The reset paths clear this marker only when it equals ME_IS_SHAREING, so a marker set for
     * someone else's share survives a local stop or failure.
     */
    private String sharePersonId;
    private static WPSShareFileUtil mInstance;
    private IShareplayControler shareControler;

    /**
     * Raised from the controller callback and from start and join failures; the boolean results of
     * onShareSuccess and onShareStop are ignored here.
     */
    public interface OnSharePlayListener{
        boolean onShareSuccess(String groupId, String code, String server);
        void onStartFailed(Exception e);
        boolean onShareStop(String groupId, ShareInfo info);
        void onJoinFailed(Exception e);
    }

    /**
     * Access code and server per group id, filled by cacheAccesCode and read by joinSharePlay; one
     * entry per group, so caching again for a group replaces the earlier entry.
     */
    private ArrayMap<String, ShareInfo> eachGroupShareCode = new ArrayMap<>();

    /**
     * Set only when the controller delivers a non-null access code, that is, for the share this
     * device started; every stop path sets it back to null.
     */
    private ShareInfo myShareInfo;

    /**
     * Milliseconds: 6 * 1000 = 6000, used both as the join Timer delay and as the sleep of the
     * background state check.
     */
    private int checkTimeOut = 6 * 1000;
    private AtomicBoolean mDialogShowing = new AtomicBoolean(false);

    /**
     * The controller is built before mContext is assigned here, so initedShareControler uses the
     * value from the field initializer, which is the same application context.
     */
    public synchronized static WPSShareFileUtil get() {
        if (mInstance == null) {
            synchronized (WPSShareFileUtil.class) {
                mInstance = new WPSShareFileUtil();
                mInstance.initedShareControler();
                mInstance.mContext = AndroidUtils.appCtx();
            }
        }

        ENABLE_WPS_SHARE = true;
        return mInstance;
    }

    /**
     * Id of the pending background state check; -1 means none, so checkShareState schedules at
     * most one at a time.
     */
    private int mStateTaskId = -1;
    private Timer mTimer;
    /**
     * Cleared before each state request and set by onReceiveState; the background check reads it
     * after its sleep to decide whether the share has ended.
     */
    private boolean hasReceivedState = false;

    /**
     * True once the controller reports an access code or connCode 0; backToSharePlay does nothing
     * while it is false, and the stop callbacks fire only while it is true.
     */
    private AtomicBoolean wpsSenderSuccess = new AtomicBoolean(false);
    private OnSharePlayListener listener;

    /**
     * Success is not reported from this method; it arrives later through the callback's onReceive.
     */
    public void startSharePlay(String filepath){
        if (!ENABLE_WPS_SHARE)
            return;

        LogUtil.d("WPSShare", "starPlay file=" + filepath);
        try{

            if (shareControler == null)
                initedShareControler();

            shareControler.startShareplay(filepath, null);
        }catch (ShareplayException e){
            LogUtil.d("WPSShare", "starPlay exception=" + e);
            if (listener != null)
                listener.onStartFailed(e);

        }catch (Exception e){
            LogUtil.d("WPSShare", "starPlay exception=" + e);
            if (listener != null)
                listener.onStartFailed(e);
            if (shareControler != null)
                shareControler = null;
        }
    }

    /**
     * Joins the share cached for the current group; if no entry exists, nothing happens and the
     * listener is not called.
     */
    public void joinSharePlay(){

        if (!ENABLE_WPS_SHARE){
            return;
        }

             ShareInfo si = getShareInfoByGroup(Agora.getInstance().getGroupId());
            if (si != null){
                String code = si.accessCode;
                String server = si.server;
                LogUtil.d("WPSShare", "joinPlay code=" + code);
                try{
                    if (shareControler == null)
                        initedShareControler();

                    // The Timer fires once after checkTimeOut and runs checkShareState; a state
                    // callback that arrives first cancels it. It is armed before joinShareplay, so
                    // a join that throws still leaves it pending.
                    if (mTimer == null)
                        mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                                checkShareState();
                        }
                    }, checkTimeOut);

                    shareControler.joinShareplay(code, server);
                }catch (ShareplayException e){
                    LogUtil.d("WPSShare", "joinPlay exception=" + e);
                    // Removing the cached code after a failed join stops the next join attempt
                    // from reusing the same code.
                    removeAccesCode(Agora.getInstance().getGroupId());
                    if (listener != null)
                        listener.onJoinFailed(e);

                }catch (Exception e){
                    LogUtil.d("WPSShare", "joinPlay exception=" + e);
                    removeAccesCode(Agora.getInstance().getGroupId());
                    if (listener != null)
                        listener.onJoinFailed(e);
                    if (shareControler != null)
                        shareControler = null;
                }
            }

    }


    /**
     * Full teardown: ends the share and then disposes the controller, so the next operation builds
     * a new one through initedShareControler.
     */
    public void finishAgoraShare(String groupId){
        if (!ENABLE_WPS_SHARE)
            return;
        LogUtil.d("WPSShare", "finishAgoraShare");

        finishSharePlay(groupId);
        if (shareControler != null){
            try{
                shareControler.dispose();
            }catch (Exception e){

            }
            shareControler = null;
        }

    }


    /**
     * Errors from the controller are swallowed so the local state below is reset even when the
     * remote finish fails.
     */
    public void finishSharePlay(String groupId){
        if (!ENABLE_WPS_SHARE)
            return;
        LogUtil.d("WPSShare", "finishShareplay");

        if (shareControler != null){
            try{
                shareControler.finishShareplay();
            }catch (Exception e){

            }
        }

        wpsSenderSuccess.set(false);
        myShareInfo = null;

        if (ME_IS_SHAREING.equals(sharePersonId)){
            setSharePersonId("");
        }
        removeAccesCode(groupId);

        // The pending state check and the join timer are both cancelled so neither can run later
        // and act on a share that is already finished.
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mStateTaskId, true);

        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

    }

    /**
     * Returns true after asking the controller to return to the running share, then checks state
     * again so that a share which ended in the meantime is cleared after the timeout.
     */
    public boolean backToSharePlay(){

        if (!ENABLE_WPS_SHARE || !wpsSenderSuccess.get()){
            return false;
        }

        if (shareControler != null){
            try{
                shareControler.backToShareplay();
            }catch (Exception e){

            }
        }

        checkShareState();
        return true;

    }

    /**
     * Blocks re-entry only while checkShareState itself runs, not during the background wait it
     * schedules.
     */
    private  AtomicBoolean mTimerRunning = new AtomicBoolean(false);

    /**
     * Requests a state from the controller, then starts a background sleep of checkTimeOut unless
     * one is already pending; a state callback during that sleep cancels it.
     */
    public void checkShareState(){
        if (mTimerRunning.get() || !ENABLE_WPS_SHARE){
            return;
        }
        if (shareControler == null)
            initedShareControler();

        mTimerRunning.set(true);
        try{
            hasReceivedState = false;
            shareControler.checkShareplayState();
        }catch (Exception e){
        }

        // if no state arrives within the timeout, treat the share as ended
        if (mStateTaskId == -1){
            // Example: the sleep runs 6000 ms; if no onReceiveState arrived by then, success()
            // clears the sender flag, myShareInfo, our own marker and the current group's code.
            // fail() only frees the id.
            mStateTaskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
                @Override
                public void success(Object o) {
                    mStateTaskId = -1;
                    if (!hasReceivedState){
                        wpsSenderSuccess.set(false);
                        myShareInfo = null;
                        if (ME_IS_SHAREING.equals(sharePersonId)){
                            setSharePersonId("");
                        }
                        removeAccesCode(Agora.getInstance().getGroupId());
                    }
                }

                @Override
                public void run(Object o) throws AbsException {
                    SystemClock.sleep(checkTimeOut);
                }

                @Override
                public void fail(Object o, AbsException e) {
                    mStateTaskId = -1;
                }
            });
        }

        mTimerRunning.set(false);
    }

    private Context mContext = AndroidUtils.appCtx();
    /**
     * Returns true whenever the switch is on, whether or not a controller was created; callers
     * here ignore the result.
     */
    private boolean initedShareControler(){
        if (!ENABLE_WPS_SHARE){
            return false;
        }
            if (shareControler == null){
                IShareplayControler.ReceiverCallback callback = new IShareplayControler.ReceiverCallback() {
                    @Override
                    public void onReceive(String accessCode, String server) {
                        // A null access code is ignored, leaving the sender flag and myShareInfo
                        // as they were.
                        if (accessCode != null){
                            wpsSenderSuccess.set(true);
                            myShareInfo = new ShareInfo();
                           myShareInfo.accessCode = accessCode;
                            myShareInfo.server = server;

                            if (listener != null){
                                listener.onShareSuccess(Agora.getInstance().getGroupId(), accessCode, server);
                            }
                        }
                    }

                    @Override
                    public void onReceiveConnCode(int connCode) {
                        if (connCode == 1){//无法建立连接
                            wpsSenderSuccess.set(false);
                            myShareInfo = null;
                            if (ME_IS_SHAREING.equals(sharePersonId)){
                                setSharePersonId("");
                            }
                        }else if (connCode == 0){

                            // connCode 0 sets the sender flag without creating myShareInfo, so
                            // getMyShareInfo can still return null.
                            wpsSenderSuccess.set(true);
                        }

                    }

                    @Override
                    public void onReceiveState(int state) {
                        // Any state counts as a reply: it cancels both the join timer and the
                        // background check before the value is examined.
                        hasReceivedState = true;
                        if (mTimer != null){
                            mTimer.cancel();
                            mTimer = null;
                        }
                        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mStateTaskId, true);
                         mStateTaskId = -1;

                        // State 3 only counts as a reply; it changes no share data.
                        if (state == 3){
                            // nothing to do for this state
                        }else if (state == 2){

                            // State 2 reports the stop and removes the group's cached code only if
                            // this device was sending; myShareInfo and our own marker are cleared
                            // in either case.
                            if (wpsSenderSuccess.get()){
                                if (listener != null)
                                    listener.onShareStop(Agora.getInstance().getGroupId(), myShareInfo);

                                wpsSenderSuccess.set(false);
                                removeAccesCode(Agora.getInstance().getGroupId());
                            }
                            myShareInfo = null;
                            if (ME_IS_SHAREING.equals(sharePersonId)){
                                setSharePersonId("");
                            }

                        }else if (state == 4){
                            // State 4 matches state 2 except that the group's cached code is kept.
                            if (wpsSenderSuccess.get()){
                                if (listener != null)
                                    listener.onShareStop(Agora.getInstance().getGroupId(), myShareInfo);

                                wpsSenderSuccess.set(false);
                            }

                            myShareInfo = null;
                            if (ME_IS_SHAREING.equals(sharePersonId)){
                                setSharePersonId("");
                            }
                        }
                    }
                };

                shareControler = new ShareplayControler(mContext, callback);

            }
        return true;
    }

    /**
     * Replaces any earlier code stored for the same group id.
     */
    public void cacheAccesCode(String groupId, String code, String server){
        ShareInfo si = new ShareInfo();
        si.accessCode = code;
        si.server = server;
        eachGroupShareCode.put(groupId, si);

    }

    /**
     * A null group id is ignored, because finish paths may pass the current group id without
     * checking it.
     */
    public void removeAccesCode(String groupid){
        if (groupid != null)
            eachGroupShareCode.remove(groupid);
    }
    public ShareInfo getShareInfoByGroup(String groupid){
        return groupid == null ? null : eachGroupShareCode.get(groupid);
    }



    public ShareInfo getMyShareInfo(){
        return myShareInfo;
    }

    public void setListener(OnSharePlayListener listener){
        this.listener = listener;
    }

    public synchronized AtomicBoolean getDialogShowing(){
        return mDialogShowing;
    }

    public synchronized String getSharePersonId() {
        return sharePersonId;
    }

    public synchronized void setSharePersonId(String sharePersonId) {
        this.sharePersonId = sharePersonId;
    }

    /**
     * Inner class, so each instance belongs to a WPSShareFileUtil; instances here are created only
     * inside its own methods.
     */
    public class ShareInfo{
        public String accessCode;
        public String server;
    }

    /**
     * Example: "a.b.PPTX" gives the extension "PPTX" after the last dot, which matches "pptx"
     * ignoring case, so the result is true. "ppt" with no dot and "deck." with an empty extension
     * both give false.
     */
    public static boolean fileCanShare(String fullPath){
        boolean isCan = false;

        if (!TextUtils.isEmpty(fullPath)){
            if (fullPath.contains(".")){
                String ext = fullPath.substring(fullPath.lastIndexOf(".") + 1);
                if ("pptx".equalsIgnoreCase(ext)
                        || "ppt".equalsIgnoreCase(ext)
                        || "pot".equalsIgnoreCase(ext)
                        || "potx".equalsIgnoreCase(ext)
                        || "pps".equalsIgnoreCase(ext)
                        || "ppsx".equalsIgnoreCase(ext)
                        || "dpt".equalsIgnoreCase(ext)
                        || "pptm".equalsIgnoreCase(ext)
                        || "potm".equalsIgnoreCase(ext)){
                    isCan = true;
                }

            }
        }


        return isCan;
    }
    /**
     * Returns at once; the dialog's buttons act later. The result is false only when the package
     * is missing, and in that case both buttons finish the activity when shouldFinish is set.
     */
    public static boolean isWpsInstalled(final Activity activity, final boolean shouldFinish){

        boolean installed = true;
        if (!com.dornemex.eas.eclite.ui.utils.AndroidUtils.isAppInstalledByPkg(activity, "cn.wps.moffice_eng")){
            installed = false;
            DialogFactory.showMyDialog2Btn(activity,
                    "温馨提示",
                    String.format(
                            "你尚未安装%s,是否下载安装?", "金山WPS"),
                    "取消",
                    new MyDialogBase.onBtnClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            if (shouldFinish){
                                activity.finish();
                            }
                        }
                    }, "确定", new MyDialogBase.onBtnClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            ActivityIntentTools.gotoAppMarketWithPkgName(activity, "cn.wps.moffice_eng");
                            if (shouldFinish){
                                activity.finish();
                            }
                        }
                    });
        }
        return installed;
    }

}
