/*
 * Plays voice messages one at a time through shared static state: the current MediaPlayer, its
 * listener and the message being played. play first tries doPlay, which stops any current playback
 * and then decrypts the locally stored encrypted file into a private temporary file and plays it.
 * If no local file exists and no download is running, downloadAndPlay fetches the file in the
 * background and, when it finishes, plays it unless another message has taken over.
 * OtherPlayerManagerImpl separately pauses and restores other apps' audio through audio focus.
 */
package com.dornemex.eas.eclite;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VoicePlayer {

    public static MediaPlayer player;
    public static OnPlayListener curOnPlayListener;

    public static RecMessageItem curPlayMessage;
    /**
     * Holds the message ids whose download is in flight. Because add returns false for an id
     * already present, a second request for the same message starts no second download.
     */
    private static Set<String> downloading = Collections
            .synchronizedSet(new HashSet<String>());

    public static Context context;
    /**
     * Applied after playback starts. MODE_NORMAL turns the speakerphone on and MODE_IN_CALL turns
     * it off; any other value leaves the audio manager untouched.
     */
    public static int audioManagerMode = AudioManager.MODE_NORMAL;

    public static void setAudioManagerMode(int mode) {
        audioManagerMode = mode;
    }

    public static int getAudioManagerMode() {
        return audioManagerMode;
    }

    /**
     * Only drops the references, without releasing the player or notifying the listener, unlike
     * onDestroy.
     */
    public static void clear() {
        player = null;
        curPlayMessage = null;
    }

    /**
     * Returns true when the request is handled: the same message was stopped, playback started, or
     * a download is already running. Returns false when play should download the file, including
     * after a playback failure.
     */
    private static boolean doPlay(RecMessageItem recMessageItem,
                                  final OnPlayListener onPlayListener) {
        // The previous player is released and its listener told it was cancelled before anything
        // new starts, then the thread sleeps 300 ms. Errors here are ignored, and the finally
        // block clears the references in every case.
        if (player != null) {
            RecMessageItem innerCurPlayMessage = curPlayMessage;
            try {
                player.release();
                curOnPlayListener.onCancel();
                SystemClock.sleep(300);
            } catch (Exception e) {

            } finally {
                player = null;
                curOnPlayListener = null;
            }
            // A request for the message that was already playing only stops it; returning true
            // keeps play from restarting or downloading it.
            if (innerCurPlayMessage != null
                    && innerCurPlayMessage.equals(recMessageItem)) {
                return true;
            }
        }

        // The message becomes current before the file check, so a download finishing later still
        // finds it current and plays it.
        curPlayMessage = recMessageItem;
        curOnPlayListener = onPlayListener;
        curOnPlayListener.setRecMessageItem(recMessageItem);
        File encryptVoiceFile = new File(
                MessageUtils.genMsgFileName(recMessageItem.msgId));
        if (encryptVoiceFile.exists()) {
            FileInputStream voiceIS = null;
            File voiceFile = null;
            try {
                // The encrypted file is decrypted into the app-private file "voice", which is
                // reopened so MediaPlayer can read it by file descriptor. The finally block closes
                // that stream and deletes the plaintext file once setup returns or fails.
                FileOutputStream voiceOS = AndroidUtils.appCtx()
                        .openFileOutput("voice", Context.MODE_PRIVATE);
                MessageUtils.deCrypt(new FileInputStream(encryptVoiceFile),
                        voiceOS);
                voiceFile = AndroidUtils.appCtx().getFileStreamPath("voice");
                voiceIS = new FileInputStream(voiceFile);
                player = new MediaPlayer();
                player.setDataSource(voiceIS.getFD());
                player.prepare();
                player.setOnCompletionListener(curOnPlayListener);
                player.start();
                curOnPlayListener.onPlayBegin(player);
                Log.e("AudioManager", audioManagerMode + "");
                AudioManager audioManager = (AudioManager) AndroidUtils.appCtx().getSystemService(Context.AUDIO_SERVICE);

                if (audioManagerMode == AudioManager.MODE_NORMAL) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    // 是否开启扬声器
                    audioManager.setSpeakerphoneOn(true);
                } else if (audioManagerMode == AudioManager.MODE_IN_CALL) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(false);
                }
                return true;
            } catch (Exception e) {
                LogUtil.i("VoicePlayer", e.getMessage(), e);
                // A failed playback deletes the encrypted copy and returns false, so play goes on
                // to download it again.
                encryptVoiceFile.delete();
                curOnPlayListener.onError();
                return false;
            } finally {
                try {
                    if (voiceIS != null) {
                        voiceIS.close();
                    }
                } catch (Exception e) {
                }
                if (voiceFile != null) {
                    voiceFile.delete();
                }
            }
        } else if (!downloading.contains(recMessageItem.msgId)) {
            // No local file and no download running for this id, so play falls through to
            // downloadAndPlay. When a download is already running, the method returns true and
            // leaves it to that task.
            return false;
        }
        return true;
    }

    private static void downloadAndPlay(final RecMessageItem item,
                                        final OnPlayListener onPlayListener) {
        // add is false for an id that is already downloading, so only the first request shows
        // download progress and starts a task.
        if (downloading.add(item.msgId)) {
            onPlayListener.onDownloadBegin();
            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    try {
                        MessageUtils.getFileFromServer(
                                onPlayListener.getPublicId(), item.groupId,
                                item.msgId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onPlayListener.onDownloadEnd();
                    // The id is removed before doPlay runs. If the file is still missing, doPlay
                    // then returns false instead of waiting on a download that has already ended.
                    downloading.remove(item.msgId);
                    if (!result) {
                        AndroidUtils.toastShort("无法下载当前音频");
                        onPlayListener.onError();
                    } else {
                        // Plays only when nothing is current or this download is still the current
                        // message. If the user has moved on, the file stays on disk for a later
                        // play.
                        if (curPlayMessage == null || curPlayMessage.msgId.equals(item.msgId)) {
                            doPlay(item, onPlayListener);
                        }
                    }
                }
            }.execute("");
        }
    }

    /**
     * Does nothing when no player exists. Otherwise it releases the player, cancels through the
     * listener and clears the current message.
     */
    public static void onDestroy() {
        if (player != null) {
            player.release();
            if (curOnPlayListener != null) {
                curOnPlayListener.onCancel();
            }
            player = null;
            curPlayMessage = null;
        }
    }


    /**
     * 播放语音
     *
     * @param item
     * @param onPlayListener
     */
    public static void play(RecMessageItem item,
                            final OnPlayListener onPlayListener, Context context) {
        VoicePlayer.context = context;
        // A null item is ignored, and a download is attempted only when doPlay returns false.
        if (item != null && !doPlay(item, onPlayListener)) {
            downloadAndPlay(item, onPlayListener);
        }
    }


    //下面是其他APP语音播放的处理
    public static class OtherPlayerManagerImpl implements OtherPlayerManagerI {

        public static Context otcontext = null;
        public static AudioManager am = null;
        public static OtherPlayerManagerImpl playerManagerImpl = null;

        /**
         * Lazily creates the one shared instance and its audio manager. Each call replaces the
         * stored context, but am keeps the service obtained from the first context until
         * releaseResource.
         */
        public static OtherPlayerManagerImpl getInstance(Context context) {
            otcontext = context;
            if (playerManagerImpl == null)
                playerManagerImpl = new OtherPlayerManagerImpl();
            if (am == null)
                am = (AudioManager) otcontext
                        .getSystemService(Context.AUDIO_SERVICE);
            return playerManagerImpl;

        }

        @Override
        public void pauseOtherPlayer() {
            //暂停其他APP的播放，除正在播放的APP的回调不会被通知外，所有通过setstream方法设置的stream参数为音乐播放的APP都会暂停播放
            am.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);


        }

        @Override
        public void replyOtherPlayer() {
            //释放本APP对其他APP声音的打断，其他APP状态不会自动回到播放状态，只有焦点回到其他APP后，用户操作其他APP音频文件，状态才会恢复
            am.abandonAudioFocus(null);

        }

        /**
         * Also clears the outer VoicePlayer.context and drops the singleton. getInstance must be
         * called again before pauseOtherPlayer or replyOtherPlayer, since am is now null.
         */
        @Override
        public void releaseResource() {
            VoicePlayer.context = null;
            am = null;
            playerManagerImpl = null;
        }


    }

    public interface OtherPlayerManagerI {
        void pauseOtherPlayer();

        void replyOtherPlayer();

        void releaseResource();//释放share的内部变量，在应用退出的时候调用就行

    }

    /**
     * Callbacks for one playback. The listener doubles as the MediaPlayer completion listener,
     * receives its message through setRecMessageItem before playback, and supplies the public id
     * used for downloads.
     */
    public interface OnPlayListener extends MediaPlayer.OnCompletionListener {
        public void onCancel();

        public void onPlayBegin(MediaPlayer player);

        public void onDownloadBegin();

        public void onDownloadEnd();

        public void onError();

        public void onReplay();

        public String getPublicId();

        public void setRecMessageItem(RecMessageItem item);
    }

}
