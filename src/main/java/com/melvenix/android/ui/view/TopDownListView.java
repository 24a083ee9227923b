/*
 * A reusable menu of four buttons from dialog_top_downlist whose labels and normal and pressed
 * icons come from protected arrays that subclasses can replace. The constructors inflate the
 * layout and call initLayout, which first runs the initValues hook. It then binds each button by
 * its id, labels it if a text exists and attaches a click handler. A click highlights the button
 * through showCurrentItemList and then reports its index to the optional TopDownListItemListener.
 * Only the first size buttons are restyled, so a subclass can set size below the button count.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.client.R;

public class TopDownListView extends LinearLayout {
    private Context mContext;

    /**
     * This is the number of buttons looked up, tied to the four ids in ITEM_IDS; size decides how
     * many of them showCurrentItemList styles.
     */
    private final int COUNT = 4;
    public static final int TYPE_STATUS = 0;
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_WORK = 2;
    public static final int TYPE_COLLEGE = 3;
    public static final int TYPE_APP = 4;
    protected int size = COUNT;

    /**
     * Indexed by button position. Each icon array must have at least size entries for
     * showCurrentItemList, while ITEM_STRS may be shorter than COUNT.
     */
    protected int[] ITEM_STRS = new int[] {
            R.string.footer_menu_status, R.string.footer_menu_message, R.string.footer_menu_work,
            R.string.footer_menu_college, R.string.footer_menu_app};

    protected int[] ICON_RID_NORMAL = new int[] { R.drawable.common_btn_status_normal,
            R.drawable.common_btn_message_normal, R.drawable.common_btn_work_normal,
            R.drawable.common_btn_college_normal, R.drawable.common_btn_app_normal };
    protected int[] ICON_RID_DOWN = new int[] { R.drawable.common_btn_status_down,
            R.drawable.common_btn_message_down, R.drawable.common_btn_work_down,
            R.drawable.common_btn_college_down, R.drawable.common_btn_app_down };

    private final int[] ITEM_IDS = new int[] { R.id.dialog_top_btn1, R.id.dialog_top_btn2,
            R.id.dialog_top_btn3, R.id.dialog_top_btn4 };

    private TimelineTypeButton[] mTypeBtns;

    private TopDownListItemListener mItemListener = null;// 每个类型选中后的监听

    public TopDownListView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.dialog_top_downlist, this);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        setLayoutParams(params);

        initLayout();
    }

    public TopDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.dialog_top_downlist, this);

        initLayout();
    }

    /**
     * Hook run from the superclass constructor, before any subclass field initializers, so
     * overrides may assign the protected arrays and size but must not rely on subclass fields.
     */
    protected void initValues() {
    }

    private void initLayout() {

        initValues();
        mTypeBtns = new TimelineTypeButton[COUNT];
        for (int i = 0; i < COUNT; i++) {
            mTypeBtns[i] = (TimelineTypeButton) findViewById(ITEM_IDS[i]);
            // subclasses may supply fewer item texts than buttons
            if (i < ITEM_STRS.length) {
                mTypeBtns[i].setText(ITEM_STRS[i]);
            }
            // Copied into a final local so each anonymous listener captures its own index, 0 to 3.
            final int position = i;
            mTypeBtns[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCurrentItemList(position);

                    if (mItemListener != null) {
                        mItemListener.onTopDownListItemClick(position);
                    }
                }
            });
        }

        // Button 0 is selected without calling the listener, which cannot have been set yet during
        // construction.
        showCurrentItemList(0);
    }

    /**
     * position must be 0 to COUNT-1, or the array access throws ArrayIndexOutOfBoundsException;
     * the same holds for the other position-based accessors below.
     */
    public View getItemMenuView(int position) {
        return mTypeBtns[position];
    }

    public void hideItemMenuViewByPos(int pos) {
        mTypeBtns[pos].setVisibility(View.GONE);
    }

    public void showItemMenuViewByPos(int pos) {
        mTypeBtns[pos].setVisibility(View.VISIBLE);
    }

    public LinearLayout getItemChildLayout(int position) {
        return mTypeBtns[position].getItemDetailsLayout();
    }

    public ImageView getItemIconView(int position) {
        return mTypeBtns[position].getIconView();
    }

    public void setOnTopDownListItemListener(TopDownListItemListener mListener) {
        mItemListener = mListener;
    }

    /**
     * Example: with size 4 and currentItem 2, button 2 gets the selected color and
     * ICON_RID_DOWN[2], while buttons 0, 1 and 3 get the normal ones. A value outside 0 to size-1
     * leaves every button normal.
     */
    private void showCurrentItemList(int currentItem) {
        for (int i = 0; i < size; i++) {
            if (currentItem == i) {
                mTypeBtns[i].setTextColor(mContext.getResources().getColor(
                        R.color.timeline_types_text_selected));
                mTypeBtns[i].setIconResource(ICON_RID_DOWN[i]);
            } else {
                mTypeBtns[i].setTextColor(mContext.getResources().getColor(
                        R.color.timeline_types_text_normal));
                mTypeBtns[i].setIconResource(ICON_RID_NORMAL[i]);
            }
        }
    }

    public interface TopDownListItemListener {
        public void onTopDownListItemClick(int index);
    }

}
