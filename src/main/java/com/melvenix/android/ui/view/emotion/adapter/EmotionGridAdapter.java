/*
 * Binds the cells of one emotion grid page from a list of EmotionGifWrapper. Each cell's view type
 * is the wrapper's viewType, which picks one of three layouts and holder classes in
 * onCreateViewHolder; onBindViewHolder then casts the holder back by the same type. Character
 * cells show a bundled drawable. The other two types either show a bundled drawable or load the
 * base URL plus the item's image path through ImageLoaderUtils. The data list must be set before
 * the adapter is attached, since counts and view types read it directly.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.Strategy;
import com.melvenix.android.ui.entity.EmotionGifWrapper;
import com.melvenix.android.ui.view.emotion.OnItemClickListener;
import com.melvenix.android.ui.viewholder.AssetsEmotionItemViewHolder;
import com.melvenix.android.ui.viewholder.CharEmotionItemViewHolder;
import com.melvenix.android.ui.viewholder.CustomEmotionItemViewHolder;
import com.melvenix.client.R;

import java.util.List;

public class EmotionGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<EmotionGifWrapper> mDataList;
    private Context mContext;

    public List<EmotionGifWrapper> getDataList() {
        return mDataList;
    }

    public void setDataList(List<EmotionGifWrapper> dataList) {
        mDataList = dataList;
    }

    public EmotionGridAdapter(Context context) {
        mContext = context;
    }

    public OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private OnItemClickListener mItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;
        // View type 0 uses the character cell layout, 1 the custom emotion layout, and 2 the gif
        // expression layout.
        switch (viewType) {
            case 0:
                itemView = View.inflate(parent.getContext(), R.layout.emotion_char_grid_item_layout, null);
                viewHolder = new CharEmotionItemViewHolder(itemView);
                break;
            case 1:
                itemView = View.inflate(parent.getContext(), R.layout.gridview_custom_emotion, null);
                viewHolder = new CustomEmotionItemViewHolder(itemView);
                break;
            case 2:
                itemView = View.inflate(parent.getContext(), R.layout.gridview_gif_expression, null);
                viewHolder = new AssetsEmotionItemViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmotionGifWrapper emotionGifWrapper = mDataList.get(position);

        // Switching on the holder's own type keeps each cast matching the class that
        // onCreateViewHolder created for that type.
        switch (holder.getItemViewType()) {
            case 0:
                CharEmotionItemViewHolder charEmotionItemViewHolder = (CharEmotionItemViewHolder) holder;
                // Character emotions use only the bundled resource id; no URL is consulted.
                charEmotionItemViewHolder.getImageView().setImageResource(emotionGifWrapper.getEmotionDataItem().getImageResourceId());
                break;
            case 1:
                CustomEmotionItemViewHolder customEmotionItemViewHolder = (CustomEmotionItemViewHolder) holder;
                // The frame background is set on every bind, whichever image source follows.
                customEmotionItemViewHolder.getImageView().setBackgroundResource(R.drawable.bg_custom_emotion_item_image);
                // A null or empty image path falls back to the bundled resource. Otherwise the
                // path is appended to the wrapper's base URL, so base "b/" and path "p.png" load
                // "b/p.png", with a placeholder shown until it arrives and the source cached on
                // disk.
                if (TextUtils.isEmpty(emotionGifWrapper.getEmotionDataItem().getImageUrl())) {
                    customEmotionItemViewHolder.getImageView().setImageResource(emotionGifWrapper.getEmotionDataItem().getImageResourceId());
                } else {
                    ImageLoaderUtils.with(mContext)
                            .load(emotionGifWrapper.getBaseUrl() + emotionGifWrapper.getEmotionDataItem().getImageUrl())
                            .diskCacheStrategy(Strategy.SOURCE)
                            .placeholder(R.drawable.common_img_place_pic)
                            .into(customEmotionItemViewHolder.getImageView());
                }
                break;
            case 2:
                AssetsEmotionItemViewHolder gifEmotionItemViewHolder = (AssetsEmotionItemViewHolder) holder;
                gifEmotionItemViewHolder.getImageView().setBackgroundResource(R.drawable.bg_gifexpression_item_image);
                // Gif cells also put the item's info text on the cell's text view.
                gifEmotionItemViewHolder.getTextView().setText(emotionGifWrapper.getEmotionDataItem().getInfo());
                if (TextUtils.isEmpty(emotionGifWrapper.getEmotionDataItem().getImageUrl())) {
                    gifEmotionItemViewHolder.getImageView().setImageResource(emotionGifWrapper.getEmotionDataItem().getImageResourceId());
                } else {
                    ImageLoaderUtils.with(mContext)
                            .load(emotionGifWrapper.getBaseUrl() + emotionGifWrapper.getEmotionDataItem().getImageUrl())
                            .diskCacheStrategy(Strategy.SOURCE)
                            .placeholder(R.drawable.common_img_place_pic)
                            .into(gifEmotionItemViewHolder.getImageView());
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is the data set type copied into each wrapper by
        // EmotionAdapter.initEmotionGrid, so all cells of one page share a layout.
        return mDataList.get(position).getViewType();
    }
}
