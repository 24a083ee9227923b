/*
 * Draws the options of a vote, with each row showing its content as HTML, its vote count and
 * percentage, a colored progress bar whose width scales with that percentage, and a tick image.
 * The tick reflects one of several states, chosen from public fields the caller sets beforehand.
 * These are whether the vote has ended, whether the current user created it, which option ids the
 * user already voted for, and whether the user is re-voting. A separate set of list indices,
 * tempArry, tracks the selection being made right now, in either single-choice or multiple-choice
 * mode.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.VoteItem;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票列表中每个listview列表item的设配器
 * 
 * 
 */
public class VoteListItemAdapter extends ArrayListAdatper<VoteItem> {
    /**
     * Total number of votes across all options, used as the denominator for percentages; while it
     * is 0, every option shows 0%.
     */
    public int totalAll = 0;

    /**
     * Ids of the options that the current user has already voted for; it may be null.
     */
    public List<String> ownVoteItemCheckList;
    /**
     * Positions of the options that are currently selected in this session.
     */
    public List<Integer> tempArry = new ArrayList<>();

    public boolean bShow = false;
    public boolean end;

    public String creater = "";
    /**
     * This flag is recomputed in getView whenever creater has text; otherwise it keeps its
     * previous value.
     */
    boolean ownCreater;

    public boolean reCheck;

    public VoteListItemAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Selection mode: 1 means single choice, 2 means multiple choice, and any other value means no
     * selection mode.
     */
    public int type = 0;

    /**
     * Seeds the current selection with the positions of options that the user already voted for.
     * ownVoteItemCheckList must not be null when this is called.
     */
    public void setCurrentMul() {
        for (int i = 0; i < mDatas.size(); i++) {
            if (ownVoteItemCheckList.contains(mDatas.get(i).getId())) {
                tempArry.add(i);
            }
        }
    }

    public void setCurrent(int index, int type) {
        this.type = type;
        // In single choice, tapping the option already selected clears the selection, and tapping
        // any other option replaces it; for example, with [2] selected, tapping 2 gives [], and
        // tapping 4 gives [4].
        if (type == 1) {
            if (tempArry.contains(index)) {
                tempArry.clear();
            } else {
                tempArry.clear();
                tempArry.add(index);
            }

        } else {
            if (!tempArry.contains(index)) {
                tempArry.add(index);
            } else {
                // The cast makes this remove the value index rather than the element stored at
                // that position.
                tempArry.remove((Integer) index);
            }
        }
    }

    private void setCheckMode(DraftViewHolder holder, int position) {
        if (type == 1) {
            // In single choice, only the first selected position is ticked, and -1 means nothing
            // is selected.
            int tem = tempArry.size()>0?tempArry.get(0):-1;
            if (position == tem) {
                holder.ckVote.setBackgroundResource(R.drawable.file_img_tick_down);
            } else {
                holder.ckVote.setBackgroundResource(R.drawable.file_img_tick_normal);
            }
        } else if (type == 2) {
            if (tempArry.contains(position)) {
                holder.ckVote.setBackgroundResource(R.drawable.file_img_tick_down);
            } else {
                holder.ckVote.setBackgroundResource(R.drawable.file_img_tick_normal);
            }
        } else {
            holder.ckVote.setBackgroundResource(R.drawable.file_img_tick_normal);
            // With no selection mode active, a voter who is not the creator and has no recorded
            // votes gets the count and the bar hidden (8 is GONE). The creator always sees them (0
            // is VISIBLE).
            if (!ownCreater) {
                if(ownVoteItemCheckList==null||ownVoteItemCheckList.size()<1){
                    holder.txtRote.setVisibility(8);
                    holder.progressText.setVisibility(8);                    
                }
            }else{
                holder.txtRote.setVisibility(0);
                holder.progressText.setVisibility(0);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Creator status is worked out by comparing the vote's creator id with the signed-in
        // user's id.
        if (StringUtils.hasText(creater)) {
            ownCreater = creater.equals(UserPrefs.getUser().getId());
        }
        DraftViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater m_inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = m_inflater.inflate(R.layout.vote_list_item, null);
            holder = new DraftViewHolder();
            holder.ckVote = (ImageView) convertView.findViewById(R.id.ck);
            holder.progressText = (TextView) convertView.findViewById(R.id.progressText);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.txtRote = (TextView) convertView.findViewById(R.id.txtRote);
            convertView.setTag(holder);
        } else {
            holder = (DraftViewHolder) convertView.getTag();
        }
        Spanned spanned = Html.fromHtml(mDatas.get(position).content);
        holder.txtContent.setText(spanned);

        int rateInt = 0;
        if (totalAll > 0) {
            // The percentage is rounded to the nearest integer; for example, 3 votes out of 7
            // gives 300/7 ≈ 42.86, which rounds to 43, and the text reads "3(43%)".
            rateInt = (int) Math.rint((mDatas.get(position).getCount() * 100.0f / totalAll));
        }
        String rate = "(" + rateInt + "%)";

        holder.txtRote.setText(mDatas.get(position).getCount()
                + rate);
        if (rateInt>0) {
            holder.txtRote.setPadding(10, 0, 0, 0);
        }
        setTextViewColor(holder.progressText, rateInt);
       

        if (!end) {
            // While the vote is open, anyone who has voted, or the creator, sees recorded choices
            // as disabled ticks. With reCheck set, ownVoteItemCheckList present and bShow true,
            // recorded choices show as selected ticks instead. Any other case falls through to the
            // live selection state.
            if ((ownVoteItemCheckList != null && ownVoteItemCheckList.size() > 0) || ownCreater) {
                if (!reCheck) {
                    if (ownVoteItemCheckList != null) {
                        if (ownVoteItemCheckList.contains(mDatas.get(position).getId())) {
                            holder.ckVote.setBackgroundResource(R.drawable.common_btn_tick_disable);
                        } else {
                            holder.ckVote.setBackgroundResource(R.drawable.file_img_tick_normal);
                        }
                    } else {
                        setCheckMode(holder, position);
                    }
                } else if (ownVoteItemCheckList != null && bShow) {
                    if (ownVoteItemCheckList.contains(mDatas.get(position).getId())) {
                        holder.ckVote.setBackgroundResource(R.drawable.file_img_tick_down);
                    } else {
                        holder.ckVote.setBackgroundResource(R.drawable.file_img_tick_normal);
                    }
                } else {
                    setCheckMode(holder, position);
                }
            } else {
                setTextViewColor(holder.progressText, rateInt);
                setCheckMode(holder, position);
            }
        } else {
            // After the vote has ended, recorded choices stay shown as disabled ticks, and every
            // other option gets the normal tick.
            if ((ownVoteItemCheckList != null && ownVoteItemCheckList.size() > 0) || ownCreater) {
                if (ownVoteItemCheckList != null) {
                    if (ownVoteItemCheckList.contains(mDatas.get(position).getId())) {
                        holder.ckVote.setBackgroundResource(R.drawable.common_btn_tick_disable);
                    } else {
                        holder.ckVote.setBackgroundResource(R.drawable.file_img_tick_normal);
                    }
                }
            } else {
                holder.ckVote.setBackgroundResource(R.drawable.file_img_tick_normal);
            }
        }
        return convertView;

    }
    
    /**
     * Sets the bar's width to count percent of 200dp and picks one of four colors by band: above
     * 75, above 50, above 25, or otherwise. For example, 43% gives 0.43 × 200dp, in the band above
     * 25.
     */
    private void setTextViewColor(TextView mTextView, int count) {
        ViewGroup.LayoutParams layoutParams = mTextView.getLayoutParams();
        layoutParams.width = Utils.dip2px(mContext, 200.f) *count/100;
        mTextView.setLayoutParams(layoutParams);

        if(count  > 75){
            mTextView.setBackgroundColor(Color.parseColor("#4c9fff"));
        } else if(count > 50){
            mTextView.setBackgroundColor(Color.parseColor("#3cdbb8"));          
        } else if(count > 25){
            mTextView.setBackgroundColor(Color.parseColor("#ff9249"));             
        } else {
            mTextView.setBackgroundColor(Color.parseColor("#ff625a"));
        }
    }

    /**
     * Holds the views of one vote row so that recycled rows skip the findViewById lookups.
     */
    public class DraftViewHolder {
        public ImageView ckVote;
        public TextView txtContent;
        public TextView txtRote;
        public TextView txtCount;
        public int id;
        public TextView progressText;
    }

}
