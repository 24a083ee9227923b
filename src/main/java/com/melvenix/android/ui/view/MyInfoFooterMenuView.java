/*
 * Footer menu of five FooterMenuItemButtons inflated from act_footer_menu, each given a label, a
 * normal icon and a pressed icon by index from parallel arrays. Both constructors inflate the
 * layout into this view and run initLayout, which binds the buttons and marks index 0 as selected.
 * A tap selects that button's index, restyling all five so only the selected one uses the selected
 * text color and down icon, then forwards the index to the registered MenuItemListener. The TYPE_
 * constants are the indices used by the position parameters.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.client.R;

public class MyInfoFooterMenuView extends LinearLayout {

    public static final int TYPE_FOCUS = 0;
    public static final int TYPE_FRIEND = 1;
    public static final int TYPE_STATUS = 2;
    public static final int TYPE_TOPIC = 3;
    public static final int TYPE_FAVOURITE = 4;
    private final int COUNT = 5;
    private Context mContext;
    /**
     * The four arrays are parallel: index i in each of them describes the button at position i, so
     * each must hold COUNT entries.
     */
    private final int[] ITEM_STRS = { R.string.footer_menu_focus, R.string.footer_menu_friend,
            R.string.footer_menu_weibo, R.string.footer_menu_topic, R.string.footer_menu_favourite };
    private final int[] ICON_RID_NORMAL = { R.drawable.user_btn_follows_normal, R.drawable.user_btn_fans_normal,
            R.drawable.user_btn_weibo_normal, R.drawable.user_btn_topic_normal, R.drawable.user_btn_collect_normal };
    private final int[] ICON_RID_DOWN = { R.drawable.user_btn_follows_down, R.drawable.user_btn_fans_down,
            R.drawable.user_btn_weibo_down, R.drawable.user_btn_topic_down, R.drawable.user_btn_collect_down };
    private final int[] ITEM_IDS = { R.id.footer_menu_item_status, R.id.footer_menu_item_message,
            R.id.footer_menu_item_work, R.id.footer_menu_item_college, R.id.footer_menu_item_app };
    private FooterMenuItemButton[] mTypeBtns;
    private MenuItemListener mMenuItemListener = null;
    private int mCurrentItem = TYPE_FOCUS;

    /**
     * When created from code, the view sets its own layout params to fill the parent; the
     * attribute constructor leaves sizing to the XML.
     */
    public MyInfoFooterMenuView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        initLayout();
    }

    public MyInfoFooterMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);

        initLayout();
    }

    private void initLayout() {
        mTypeBtns = new FooterMenuItemButton[COUNT];
        for (int i = 0; i < COUNT; i++) {
            // The inflated layout must contain a FooterMenuItemButton for every id in ITEM_IDS,
            // otherwise the cast or the setText call fails.
            mTypeBtns[i] = (FooterMenuItemButton) this.findViewById(ITEM_IDS[i]);
            mTypeBtns[i].setText(ITEM_STRS[i]);
            // Copied into a final local so each click listener keeps its own button's index.
            final int position = i;
            mTypeBtns[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Restyles the buttons before notifying, so the listener runs with the new
                    // selection already shown.
                    showCurrentItemList(position);
                    if (mMenuItemListener != null) {
                        mMenuItemListener.onMenuItemClick(position);
                    }
                }
            });
        }
        showCurrentItemList(TYPE_FOCUS);
    }

    /**
     * Positions outside 0 to 4 throw ArrayIndexOutOfBoundsException; the same holds for the other
     * position-based accessors below.
     */
    public View getItemMenuView(int position) {
        return this.mTypeBtns[position];
    }

    public void hideItemMenuViewByPos(int pos) {
        this.mTypeBtns[pos].setVisibility(View.GONE);
    }

    public void showItemMenuViewByPos(int pos) {
        this.mTypeBtns[pos].setVisibility(View.VISIBLE);
    }

    public LinearLayout getItemChildLayout(int position) {
        return mTypeBtns[position].getItemDetailsLayout();
    }

    public ImageView getItemIconView(int position) {
        return mTypeBtns[position].getIconView();
    }

    public void setOnMenuItemListener(MenuItemListener mMenuItemListener) {
        this.mMenuItemListener = mMenuItemListener;
    }

    /**
     * Can also be called from outside to move the highlight without a tap; it does not notify the
     * listener.
     */
    public void showCurrentItemList(int currentItem) {
        mCurrentItem = currentItem;
        for (int i = 0; i < COUNT; i++) {
            if (currentItem == i) {
                mTypeBtns[i].setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));
                mTypeBtns[i].setIconResource(ICON_RID_DOWN[i]);
            } else {
                mTypeBtns[i].setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
                mTypeBtns[i].setIconResource(ICON_RID_NORMAL[i]);
            }
        }
    }

    public static interface MenuItemListener {
        public void onMenuItemClick(int pos);
    }
}
