/*
 * Binds a list of chat records to reusable rows. Each row shows an avatar, a title, a time and one
 * body chosen by media type: image, location map, shared link card, voice bubble, video thumbnail
 * or expression-parsed text. Voice rows register their holder in a shared map keyed by record id.
 * One shared listener looks up that holder to start and stop the voice animation and show the
 * loading icon as playback callbacks arrive. When a clip ends, the listener plays the next voice
 * record below the one that finished, but only if that record's row has been bound at least once.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.domain.ChatRecord;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.glide.compat.ImageLoadingListener;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.StatusMapActivity;
import com.melvenix.android.ui.activity.TagDetailsActivity;
import com.melvenix.android.ui.vedio.playvedio.PlayVedioActivity;
import com.melvenix.android.ui.vedio.playvedio.VedioFileManagerDIR;
import com.melvenix.android.ui.vedio.playvedio.VedioLoader;
import com.melvenix.android.ui.vedio.ui.TagViewHolder;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.TouchView.CircleProgress;

public class MergeMsgAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Only the caller's list reference is stored, so getCount and getItem read the caller's
     * current contents on every call.
     */
    private List<ChatRecord> mMarkInfos;
    /**
     * Set in pixels from 150dp and 40dp each time a ViewHolder is built, so both stay 0 until the
     * first row is inflated.
     */
    private int voiceMaxLenPX = 0;
    private int voiceMinLenPX = 0;

    public MergeMsgAdapter(Context context, List<ChatRecord> markInfos) {
        this.mContext = context;
        this.mMarkInfos = markInfos;
        // A single listener serves every voice row, so it tracks only one playing item and one
        // holder at a time.
        voiceOnClickListener = new VoiceOnClickListener();
    }

    @Override
    public int getCount() {
        return mMarkInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mMarkInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids change whenever items are inserted or removed above a
        // row.
        return position;
    }

    /**
     * Maps a voice record id to the holder last bound to it. Holders are recycled, so an entry can
     * point at a row that now shows another record. The msgId comparisons in check and play exist
     * to catch that case.
     */
    private Map<String, ViewHolder> mapping = new HashMap<String, ViewHolder>();
    private VoiceOnClickListener voiceOnClickListener;

    /**
     * Handles taps on voice bubbles and receives callbacks from the voice player. The fields item
     * and viewHolder describe the clip currently in play and are replaced on each
     * setRecMessageItem call.
     */
    public class VoiceOnClickListener implements OnClickListener, VoicePlayer.OnPlayListener {
        private RecMessageItem item = null;

        /**
         * The holder is looked up once, when the item is set. If no row was ever bound for this
         * id, viewHolder is null and every UI update below is skipped.
         */
        @Override
        public void setRecMessageItem(RecMessageItem item) {
            this.item = item;
            viewHolder = mapping.get(item.msgId);
        }

        /**
         * This is true only when both are set and the holder still displays this message. A false
         * result keeps status updates from drawing on a recycled row that shows a different
         * record.
         */
        private boolean check() {
            return (item != null && viewHolder != null) ? item.msgId.equals(viewHolder.msgId) :
                    false;
        }

        private ViewHolder viewHolder = null;

        /**
         * Status 4 is the value onPlayBegin sets, so only an item that reached playback is moved
         * back to 1. Any other status, such as 5 from onError, is left alone.
         */
        private void completionState() {
            if (item.status == 4) {
                item.status = 1;
            }
            if (check()) {
                // The animation is stopped before the background is replaced, and the static frame
                // is then restored as the idle image.
                if (viewHolder.voicePic.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable) viewHolder.voicePic.getBackground()).stop();
                }
                viewHolder.voicePic.setBackgroundResource(R.drawable.message_voice_play_right_flip_3);
            }
        }

        @Override
        public String getPublicId() {
            return "";
        }

        @Override
        public void onCancel() {
            // Cancelling follows the same teardown as completion: restore the audio route, clear
            // the player, then reset the row. It does not advance to the next clip.
            setSpeakerphoneon();
            VoicePlayer.clear();
            completionState();
        }

        @Override
        public void onClick(View view) {
            // The tag is the ChatRecord that getView stores on the bubble for voice rows. Only its
            // tagId is copied into a fresh RecMessageItem.
            final ChatRecord chatRecord = (ChatRecord) view.getTag();
            if (chatRecord != null) {
                RecMessageItem item = new RecMessageItem();
                item.msgId = chatRecord.tagId;
                play(item);
            }
        }

        /**
         * Playback starts only when a holder exists for the id and still shows it. A voice record
         * whose row was never bound cannot be played, and that includes auto-advance. Other
         * players are paused before this clip starts.
         */
        private void play(RecMessageItem item) {
            ViewHolder vh = mapping.get(item.msgId);
            if (vh != null && vh.msgId.equals(item.msgId)) {
                VoicePlayer.OtherPlayerManagerImpl.getInstance(mContext)
                        .pauseOtherPlayer();
                VoicePlayer.play(item, this, mContext);
            }
        }

        /**
         * Teardown runs first, so the finished row is idle before the next clip is chosen.
         */
        private void doAfterVoicePlayComplete() {
            setSpeakerphoneon();
            VoicePlayer.clear();
            completionState();
            ChatRecord nextItem = null;

            // 找到列表中当前item之后的第一个type为4的item
            String playedId = item.msgId;
            // The scan runs from the end toward the start and overwrites nextItem at each voice
            // record until it reaches the played id. Example with types [4 a, 1, 4 b, 4 c] and a
            // just played: i=3 picks c, i=2 picks b, i=1 is skipped, i=0 matches a and stops,
            // giving b. If the played id is not in the list, the scan reaches index 0 and yields
            // the first voice record.
            for (int i = mMarkInfos.size() - 1; i >= 0; i--) {
                ChatRecord item = mMarkInfos.get(i);
                if (item != null && item.tagId != null && item.tagId.equals(playedId)) {
                    break;
                }
                if (item != null && item.media != null && item.media.type == 4) {
                    nextItem = item;
                }
            }
            // When no voice record follows, replyOtherPlayer is called on the same manager that
            // play paused.
            if (nextItem != null && nextItem.media != null && nextItem.media.type == 4) {
                RecMessageItem recMessageItem = new RecMessageItem();
                recMessageItem.msgId = nextItem.tagId;
                play(recMessageItem);
            } else {
                VoicePlayer.OtherPlayerManagerImpl.getInstance(mContext)
                        .replyOtherPlayer();
            }
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            doAfterVoicePlayComplete();
        }

        @Override
        public void onDownloadBegin() {
            // Status 2 is held for the duration of the download, and the loading icon shows only
            // while the holder still matches.
            item.status = 2;
            if (check()) {
                viewHolder.loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDownloadEnd() {
            // After the download, status returns to 1 and the loading icon is hidden.
            item.status = 1;
            if (check()) {
                viewHolder.loading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError() {
            // On error the audio route is restored and status is set to 5. The row's voice image
            // is not reset here.
            setSpeakerphoneon();
            item.status = 5;
            VoicePlayer.clear();
        }

        /**
         * 设置成外放
         */
        private void setSpeakerphoneon() {
            // In-call mode is dropped first. When the cached headphone preference is on and
            // neither a wired nor an A2DP headset is connected, the speaker is turned on and
            // volume keys are routed to the music stream. The cast requires mContext to be an
            // Activity.
            AudioManager audioManager = (AudioManager) AndroidUtils.appCtx()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            if (Cache.isUseHeadPhone()) {
                // 如果是耳机则不需要设置ToSpeaker
                if (!(audioManager.isBluetoothA2dpOn()
                        || audioManager.isWiredHeadsetOn())) {
                    if (!audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(true);
                        ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    }
                }
            }
        }

        /**
         * Earpiece mode applies only when the headphone preference is on, no headset is connected
         * and the speaker is currently on. Every other combination forces the speaker on with the
         * music volume stream.
         */
        private void initSpeakerphone() {
            AudioManager audioManager = (AudioManager) AndroidUtils.appCtx()
                    .getSystemService(Context.AUDIO_SERVICE);
            // 如果是耳机则不需要设置听筒模式
            if (Cache.isUseHeadPhone()
                    && !(audioManager.isBluetoothA2dpOn()
                    || audioManager.isWiredHeadsetOn())
                    && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setRouting(AudioManager.MODE_NORMAL,
                        AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
                ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            } else {
                audioManager.setSpeakerphoneOn(true);
                ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }


        @Override
        public void onPlayBegin(MediaPlayer player) {
            // Routing is chosen before status 4 is set and the animation starts, so sound and
            // visuals begin together.
            initSpeakerphone();
            item.status = 4;
            if (check()) {
                ((AnimationDrawable) viewHolder.voicePic.getBackground()).start();
            }
        }
        @Override
        public void onReplay() {
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row reuses the holder stored in its tag, so every visibility and listener set
        // below has to be reset for each binding.
        final ViewHolder holder;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.merge_msg_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChatRecord item = mMarkInfos.get(position);
        ImageLoaderUtils.displayImageCircle(mContext, item.headUrl, holder.avatar);

        holder.tvOwner.setText(item.title);

        // An empty formatted day shows a placeholder. When the formatter returns the today label,
        // the hour and minute of the same timestamp are shown instead.
        String recSendTime =
                DateUtils.getFormatMyChDayStr(DateUtils.getFormatDateNormalTime(item.updateTime));
        if (TextUtils.isEmpty(recSendTime)) {
            recSendTime = "<未知>";
        } else if ("今天".equals(recSendTime)) {
            recSendTime = DateUtils.getFormatHmStr(DateUtils.getFormatDateNormalTime(item.updateTime));
        }
        holder.tvTime.setText(recSendTime);
        // These three views are used only by the location and video cases. They are hidden here so
        // a reused row does not keep them.
        holder.address_lable.setVisibility(View.GONE);
        holder.vedio_start_play.setVisibility(View.GONE);
        holder.vedio_oval.setVisibility(View.GONE);

        if (item.media != null) {
            // The shared image view serves the image (2), video (5) and location (6) types. Link
            // cards (3) and voice (4) each have their own container.
            if (item.media.type == 2 || item.media.type == 6 || item.media.type == 5) {
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.mediaView.setVisibility(item.media.type == 3 ? View.VISIBLE : View.GONE);
            holder.voiceLayout.setVisibility(item.media.type == 4 ? View.VISIBLE : View.GONE);
            // Text is visible by default, and each media case that needs only its own view hides
            // it again.
            holder.tvContent.setVisibility(View.VISIBLE);

            switch (item.media.type) {
                case 2:// 图片
                    holder.tvContent.setVisibility(View.GONE);

                    String picUrl = item.media.imgUrl;
                    if (picUrl != null) {
                        // The w280 parameter is appended to the display URL only. The click
                        // handler below still opens the unmodified imgUrl.
                        if (picUrl.contains("?")) {
                            picUrl += "&w280";//url中已经包含了？ 就接着添加参数w280
                        } else {
                            picUrl += "?w280";//url中没有包含参数，添加一个新的参数w280
                        }
                    }

                    // The height is fixed at 120dp and the width wraps, so the row reserves space
                    // before the bitmap arrives. Zeroing the bounds clears the size left from the
                    // previous binding.
                    ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dp120);
                    holder.image.setLayoutParams(layoutParams);
                    holder.image.layout(0, 0, 0, 0);
                   final  ViewHolder holderRef = holder;
                    // Glide loads into a target whose setResource puts the bitmap directly on the
                    // holder's image view.
                    Glide.with(mContext).load(picUrl).asBitmap()
                            .placeholder(R.drawable.common_img_place_pic)
                            .into(new ImageViewTarget<Bitmap>(holder.image) {
                                      @Override
                                      protected void setResource(Bitmap bitmap) {
                                          holderRef.image.setImageBitmap(bitmap);
                                      }
                                  }
                    );

                    holder.image.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the full image from the original URL, without the w280 size
                            // parameter.
                            MultiImagesFrameActivity.showImageByPath1((Activity) mContext, item.media.imgUrl);
                        }
                    });
                    break;
                case 6:// 位置
                    holder.tvContent.setVisibility(View.GONE);
                    String text = item.media.text;
                    // The map snapshot URL gets the same w280 width parameter as the image case.
                    String picMapUrl = item.media.imgUrl;
                    if (picMapUrl != null) {
                        if (picMapUrl.contains("?")) {
                            picMapUrl += "&w280";//url中已经包含了？ 就接着添加参数w280
                        } else {
                            picMapUrl += "?w280";//url中没有包含参数，添加一个新的参数w280
                        }
                    }

                    ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.height = mContext.getResources().getDimensionPixelSize(R.dimen.dp120);
                    final ViewHolder holderS = holder;
                    holder.image.setLayoutParams(lp);
                    holder.image.layout(0, 0, 0, 0);
                    // The snapshot is shown with rounded corners by converting the loaded bitmap
                    // in onLoadingComplete.
                    ImageLoaderUtils.displayImage(mContext, picMapUrl, holder.image,
                            R.drawable.common_img_place_pic, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view) {
                                    if (holderS != null) {

                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // A radius of 5 is applied to the loaded bitmap before it
                                    // replaces the placeholder.
                                    Bitmap bitmap = ImageUtils.toRoundCorner(loadedImage, 5);
                                    ((ImageView) view).setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                               }

                            });

                    try {
                        // media.text must be a JSON object whose latitude and longitude strings
                        // parse as numbers. The address label and map click are set only after
                        // parsing succeeds.
                        JSONObject jsonobj = new JSONObject(text);
                        final Double latitude = Double.valueOf(jsonobj.optString("latitude"));
                        final Double longitude = Double.valueOf(jsonobj.optString("longitude"));
                        final String addressName = (jsonobj.optString("addressName"));
                        holder.address_lable.setText(addressName);
                        holder.address_lable.setVisibility(View.VISIBLE);
                        holder.image.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The map screen receives the coordinates, the place name and a
                                // localized title.
                                Intent intent = new Intent(mContext, StatusMapActivity.class);
                                intent.putExtra("address", mContext.getResources().getString(R.string.location_title));
                                intent.putExtra("mLat", latitude);
                                intent.putExtra("mLon", longitude);
                                intent.putExtra("addresss", addressName);
                                mContext.startActivity(intent);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 3:// 分享链接
                    holder.tvContent.setVisibility(View.GONE);
                    holder.appTitle.setText(item.media.header);
                    holder.appDescription.setText(item.media.text);
                    if (!TextUtils.isEmpty(item.media.icon)) {
                        if (item.media.icon.startsWith("drawable://")) {
                            String drawableId =
                                    item.media.icon.substring("drawable://".length());
                            int resourceId = Integer.parseInt(drawableId);
                            ImageLoaderUtils.displayDrawableCommonRadixAvatar(mContext, resourceId,
                                    holder.appIcon, R.drawable.mark_tip_link);
                        } else if (!item.media.icon.startsWith("http")) {
                            // 本地文件，只支持本地文件
                            holder.appIcon.setImageResource(ImageUitls.getFileIconRes(item.media.icon, false));
                            // 附件大小
                            String fileSize = StringUtils.getFileSize(item.media.text);
                            if (TextUtils.isEmpty(fileSize)) {
                                holder.appDescription.setVisibility(View.GONE);
                            } else {
                                holder.appDescription.setVisibility(View.VISIBLE);
                                holder.appDescription.setText(fileSize);
                            }
                        } else {
                            // 远程链接
                            ImageLoaderUtils.displayImage(mContext, item.media.icon, holder.appIcon,
                                    R.drawable.mark_tip_link, true,
                                    ImageLoaderUtils.COMMON_RADIX);
                        }
                    } else {
                        // An empty icon still goes through the loader, so the link placeholder is
                        // shown.
                        ImageLoaderUtils.displayImage(mContext, item.media.icon, holder.appIcon,
                                R.drawable.mark_tip_link,
                                true, ImageLoaderUtils.COMMON_RADIX);
                    }
                    break;
                case 4:// 语音
                    // The holder keeps the record id that check and play compare against, and the
                    // map entry lets the shared listener find this row. The record is stored on
                    // the bubble for onClick to read.
                    holder.msgId = item.tagId;
                    mapping.put(item.tagId, holder);
                    holder.voiceBubble.setTag(item);
                    holder.voiceBubble.setOnClickListener(voiceOnClickListener);
                    break;
                case 5:// 视频

                    holder.tvContent.setVisibility(View.GONE);
                    // media.text is expected to be a JSON object carrying the thumbnail, duration,
                    // fileId, name, ext and size fields.
                    String videoText = item.media.text;
                    KdDocInfos fileInfos = new KdDocInfos();
                    try {
                        JSONObject videojson = new JSONObject(videoText);
                        final String videoThumbnail = videojson.optString("videoThumbnail");
                        final int vedioTimeLength = videojson.optInt("videoTimeLength");
                        fileInfos.fileID = videojson.optString("fileId");
                        fileInfos.fileName = videojson.optString("name");
                        fileInfos.fileExt = videojson.optString("ext");
                        fileInfos.videoTimeLength = vedioTimeLength;
                        String sizeStr = videojson.optString("size");
                        // A blank size is treated as "0" before it is parsed as an integer.
                        if (StringUtils.isBlank(sizeStr)) {
                            sizeStr = "0";
                        }
                        Integer.parseInt(sizeStr);

                        // The thumbnail reference is turned into a loadable URL by the image
                        // loader utilities.
                        String urlVedio = ImageLoaderUtils.getDocumentPicUrl(videoThumbnail, "thumbnail");
                        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = mContext.getResources().getDimensionPixelSize(R.dimen.dp120);
                        holder.image.setLayoutParams(params);
                        holder.image.layout(0, 0, 0, 0);

                        final KdDocInfos fileInfosfinal = fileInfos;
                        final ViewHolder holderRef1 = holder;
                        Glide.with(mContext).load(urlVedio).asBitmap()
                                .placeholder(R.drawable.common_img_place_pic)
                                .into(new ImageViewTarget<Bitmap>(holder.image) {
                                          @Override
                                          protected void setResource(Bitmap bitmap) {
                                              holderRef1.image.setImageBitmap(bitmap);
                                          }
                                    }
                        );


                        // A file id already in the loader's downloading set shows the progress
                        // oval. Any other video shows the play button.
                        if (!VedioLoader.getInstance().getVedioDownLoadings().contains(fileInfos.fileID)) {
                            holder.vedio_start_play.setVisibility(View.VISIBLE);
                        } else {
                            holder.vedio_oval.setVisibility(View.VISIBLE);
                        }

                        final KdDocInfos fileInfos1 = fileInfosfinal;
                        holder.image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An existing local file plays at once. Otherwise the play button
                                // is hidden and a download starts.
                                boolean vedioFileisExist = VedioFileManagerDIR.isFileExist(fileInfos1);
                                if (vedioFileisExist) {
                                    // 如果文件夹中有这个文件。直接播放
                                    String vedioPath = VedioFileManagerDIR.getVedioPath(fileInfos1);
                                    if (!TextUtils.isEmpty(vedioPath)) {
                                        Intent intent = new Intent(mContext, PlayVedioActivity.class);
                                        intent.putExtra("vedioPath", vedioPath);
                                        intent.putExtra("videoTimeLength", fileInfos1.videoTimeLength);
                                        mContext.startActivity(intent);
                                    }
                                } else {
                                    final ViewHolder holder = holderRef1;
                                    holder.vedio_start_play.setVisibility(View.GONE);
                                    // The download endpoint is built from the configured server
                                    // address plus a fixed path.
                                    String vedioUrl = MelvenixConfiguration.getMelveNixIp()
                                            + "/docrest/doc/user/downloadfile";
                                    //下载视频
                                    VedioLoader.
                                            getInstance().loadVedio(vedioUrl, fileInfos1, holder, mContext, new VedioLoader.LoaderListener() {
                                        @Override
                                        public void onStart(TagViewHolder target) {

                                        }

                                        @Override
                                        public void onProgress(TagViewHolder target, int percentProgress) {
                                            holder.vedio_download_progress.setVisibility(View.VISIBLE);
                                            holder.vedio_oval.setVisibility(View.VISIBLE);
                                            // The percent is mapped onto a 360-degree ring.
                                            // Example: 50 gives 50 * 360 / 100 = 180.
                                            holder.vedio_download_progress.setProgress(percentProgress * 360 / 100);
                                        }

                                        @Override
                                        public void onFaild(TagViewHolder target, String errorMsg) {
                                            // On failure the progress views are hidden and the
                                            // play button returns so the user can retry.
                                            holder.vedio_download_progress.setVisibility(View.GONE);
                                            holder.vedio_oval.setVisibility(View.GONE);
                                            holder.vedio_start_play.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onFinish(TagViewHolder target) {
                                            // On finish the same reset runs. The next tap then
                                            // finds the file locally and plays it.
                                            holder.vedio_download_progress.setVisibility(View.GONE);
                                            holder.vedio_oval.setVisibility(View.GONE);
                                            holder.vedio_start_play.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Text rows clear any click listener left on the content view by an earlier
                    // binding.
                    holder.tvContent.setOnClickListener(null);

                    // 解析表情并高亮显示
                    SpannableString sb1 = ExpressionUtil.getExpressionString(mContext,
                            item.media.text, "\\[\\S*?\\]");
                    // The expression-rendered text is then passed through keyword highlighting,
                    // with the given colours, before it is set on the content view.
                    ActivityUtils.makeHigthLightTaskText((Activity) mContext, holder.tvContent, sb1,
                            null, null, null, R.color.keyword_nor_fc8, R.color.high_text_color,
                            R.color.high_text_color, false);
                    break;
            }
        } else {
            // Rows without media hide the text, image and link views.
            holder.tvContent.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.mediaView.setVisibility(View.GONE);
        }

        // The listener is set on every bind, including rows without media, so the null checks
        // inside it are needed. Type 3 opens the link's uri, and every other type opens the detail
        // screen with the whole record serialized into the bundle.
        holder.mediaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && item.media != null) {
                    switch (item.media.type) {
                        case 3:
                            ChatRecord.checkJumpUri((Activity) mContext, item.media.uri, item.media.sendTime);
                            break;

                        default:
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bundle_key_chatRecord", item);
                            ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, TagDetailsActivity.class, bundle);
                            break;
                    }
                }

            }
        });
        // The divider is hidden above the first row only.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.iconRing.setVisibility(View.GONE);
        return convertView;
    }


    /**
     * Extends TagViewHolder so the video loader can take this holder as its progress target.
     */
    protected class ViewHolder extends TagViewHolder {
        private ImageView avatar;
        private TextView tvOwner;
        private TextView tvContent;
        private TextView tvTime;
        private ImageView image;

        public ImageView vedio_start_play;
        public ImageView vedio_oval;
        public CircleProgress vedio_download_progress;
        /**
         * These four public views are shared with the video download callbacks and the location
         * case.
         */
        public TextView address_lable;

        private View mediaView;
        private ImageView appIcon;
        private TextView appTitle;
        private TextView appDescription;

        private ImageView iconRing;
        private View line;

        private View voiceLayout;
        private View voicePic;
        private ImageView loading;
        private TextView voiceSeconds;
        private View voiceBubble;
        /**
         * Set only when the holder is bound to a voice record. After the holder is rebound to
         * another type, it keeps its old id and its old map entry.
         */
        private String msgId;



        public ViewHolder(View convertView) {
            avatar = (ImageView) convertView.findViewById(R.id.tag_list_item_avatar);
            tvOwner = (TextView) convertView.findViewById(R.id.tag_list_item_tv_owner);
            tvTime = (TextView) convertView.findViewById(R.id.tag_list_item_tv_time);
            tvContent = (TextView) convertView.findViewById(R.id.tag_list_item_tv_content);
            image = (ImageView) convertView.findViewById(R.id.tag_list_item_image);

            vedio_start_play = (ImageView) convertView.findViewById(R.id.vedio_start_play);
            vedio_download_progress = (CircleProgress) convertView.findViewById(R.id.vedio_download_progress);
            address_lable = (TextView) convertView.findViewById(R.id.address_lable);
            vedio_oval = (ImageView) convertView.findViewById(R.id.vedio_oval);

            mediaView = convertView.findViewById(R.id.tag_list_item_app_view);
            appIcon = (ImageView) convertView.findViewById(R.id.tag_list_item_app_icon);
            appTitle = (TextView) convertView.findViewById(R.id.tag_list_item_app_title);
            appDescription =
                    (TextView) convertView.findViewById(R.id.tag_list_item_app_description);
            iconRing = (ImageView) convertView.findViewById(R.id.tag_list_item_iv_ring);

            line = convertView.findViewById(R.id.line);
            voiceLayout = convertView.findViewById(R.id.chatting_msg_item_voice);
            voicePic = convertView.findViewById(R.id.chatting_msg_item_voice_pic);
            loading = (ImageView) convertView.findViewById(R.id.chatting_msg_item_loading);
            voiceSeconds = (TextView) convertView.findViewById(R.id.chatting_msg_item_voice_seconds);
            voiceBubble = convertView.findViewById(R.id.voice_bubble);
            // These pixel bounds are written to the adapter's fields, so each new holder
            // recomputes the same two values.
            voiceMaxLenPX = DensityUtil.dip2px(mContext, 150.0F);
            voiceMinLenPX = DensityUtil.dip2px(mContext, 40.0F);

        }
    }
}
