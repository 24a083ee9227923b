/*
 * Backs a grid menu of GridMenuItem cells, each drawn with a selected or normal icon and text
 * color, an unread badge and an optional touch gesture. The selection, unread values and hidden
 * drag target live on the shared items and in two int fields. Setters change them and then call
 * setItemHide, which calls notifyDataSetChanged so the grid redraws. onChange reorders items
 * during a drag. saveListDatas writes the list to a file on a background task and
 * getLocalListDatas reads it back; both do nothing when saving is turned off.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.GridMenuItem;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.view.MutilClickGesture;
import com.melvenix.android.util.FileSaveManager;
import com.melvenix.client.R;

import java.util.Collections;
import java.util.List;

public class GVMenuAdapter extends BaseAdapter {

    private List<GridMenuItem> datas;
    
    private LayoutInflater mInflater;
    private Context ctx;
    /**
     * This position is drawn INVISIBLE; -1 means no cell is hidden.
     */
    private int mHidePosition = -1;
    /**
     * Holds the selected position. -1 means unknown. -2 means cleared, in which case the next
     * getView of position 0 selects it again.
     */
    private int currentMenuSelection = -1;
    private MutilClickGesture mGesture;
    public static final String SAVE_FILE_NAME = "GridMenuItem.sortlist";
    
    /**
     * When false, the list is neither written to nor read from SAVE_FILE_NAME.
     */
    private boolean isNeedSave = true;
    
    public GVMenuAdapter(Context ctx, List<GridMenuItem> values) {
        this.ctx = ctx;
        mInflater = LayoutInflater.from(ctx);
        datas = values;
    }
    
    public void setMutilClickGesture(MutilClickGesture gesture){
    	mGesture = gesture;
    }
    
    public void setIsNeedSave(boolean isNeedSave) {
        this.isNeedSave = isNeedSave;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridMenuItem item = datas.get(position);
        // A new cell is inflated on every call; convertView is not reused.
        View view = mInflater.inflate(R.layout.act_footer_menu_item, null);
        ImageView btn = (ImageView) view.findViewById(R.id.footer_menu_item_icon);
        TextView text = (TextView) view.findViewById(R.id.footer_menu_item_text);
        // After removeCurrentSelection, drawing position 0 makes it the selected cell. The item
        // flag is set here, before the icon and text color below read it.
        if (currentMenuSelection == -2 && position == 0) {
            currentMenuSelection = position;
            item.itemSelected = true;
        }

        btn.setImageResource(item.itemSelected ? item.iconDownRid : item.iconNormalRid);
        text.setTextColor(item.itemSelected ? ctx.getResources().getColor(R.color.high_text_color) : ctx.getResources().getColor(R.color.timeline_types_text_normal));
        text.setText(item.itemStr);

        View layout = view.findViewById(R.id.footer_menu_item_ll_details);
        // The badge is kept as the details layout's tag, so a layout gets only one BadgeView.
        BadgeView bv = (BadgeView) layout.getTag();
        if (bv == null) {
            bv = new BadgeView(ctx, layout);
            bv.setBadgePosition(2);
            layout.setTag(bv);
        }
        // Counts above 99 show as "N". unReadType 2 shows the plain badge, 0 shows the big dot
        // drawable, and any other value shows only an icon. A count of zero or less hides the
        // badge.
        if (item.unReadCount > 0) {
            bv.setText(item.unReadCount > 99 ? "N" : String.valueOf(item.unReadCount));

            if (item.unReadType == 2) {
                bv.show();
            }
            else if (item.unReadType == 0) {
                bv.show(R.drawable.common_tip_dot_big);
            }
            else {
                bv.showOnlyIcon(true, 0, 3);
            }
        }
        else {
            bv.hide();
        }

        // Only the hidden position is set INVISIBLE. Every cell is freshly inflated and starts
        // visible, so no else branch is needed.
        if (position == mHidePosition) {
            view.setVisibility(View.INVISIBLE);
        }
        
      //只有main页的item才有长按事件，其他页面没有
 		if(item.orgPosition == 0&&mGesture!=null){
 			// Touch events go to the shared gesture only for items whose orgPosition is 0, and
 			// only when a gesture was set. The gesture's return value decides whether the event is
 			// consumed.
 			view.setOnTouchListener(new View.OnTouchListener() {
 				public boolean onTouch(View v, MotionEvent event) {
 					return mGesture.onTouchEvent(event);
 				}
 			});
 		}
        return view;
    }

    /**
     * Marks the selection as cleared (-2), so getView selects position 0 again the next time it is
     * drawn.
     */
    public void removeCurrentSelection() {
        currentMenuSelection = -2;
    }

    public int getCurrentSelection() {
        // With no known selection (-1 or -2), this falls back to the first item flagged selected,
        // or to 0 if no item is flagged.
        return (currentMenuSelection == -1 || currentMenuSelection == -2) ? getFirstSelectedPosition() : currentMenuSelection;
    }

    private int getFirstSelectedPosition() {
        for (int i = 0; i < datas.size(); i++) {
            GridMenuItem item = datas.get(i);
            if (item.itemSelected) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the index of the first item whose itemStrRid matches. When nothing matches it
     * returns 0, which looks the same as a match at index 0.
     */
    public int getPositionByStrRid(int itemStrRid) {
        for (int i = 0; i < datas.size(); i++) {
            GridMenuItem item = datas.get(i);
            if (itemStrRid == item.itemStrRid) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Only the item at index menuSeq is updated. An out-of-range menuSeq changes nothing, but the
     * grid still redraws through setItemHide(-1), which also clears any hidden cell.
     */
    public void setItemUnreadCount(int menuSeq, long unreadCount, int unreadType) {
        int currentVisiblePosition = getCount();
        for (int i = 0; i < currentVisiblePosition; i++) {
            GridMenuItem item = (GridMenuItem) getItem(i);
            if (menuSeq == i) {
                item.unReadCount = unreadCount;
                item.unReadType = unreadType;
            }
        }
        this.setItemHide(-1);
    }

    /**
     * Flags the item at position as selected and every other item as not selected, redraws, then
     * saves the list so the flags persist.
     */
    public void setSelectedIconRes(int position) {
        currentMenuSelection = position;
        for (int i = 0; i < getCount(); i++) {
            GridMenuItem item = (GridMenuItem) getItem(i);
            item.itemSelected = position == i ? true : false;
        }
        this.setItemHide(-1);
        saveListDatas();
    }

    /**
     * Moves the item at from to the index to using adjacent swaps, which shifts the items in
     * between by one. Example: [A,B,C,D] with from 1 and to 3 becomes [A,C,B,D] and then
     * [A,C,D,B]. The selection is reset to -1 so getCurrentSelection falls back to the flags, and
     * the moved cell is hidden.
     */
    public void onChange(int from, int to) {
        currentMenuSelection = -1; //屏蔽判断      以便显示点亮最新画面的效果
        GridMenuItem temp = datas.get(from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(datas, i, i + 1);
            }
        }
        else if (from > to) {
            for (int i = from; i > to; i--) {
                Collections.swap(datas, i, i - 1);
            }
        }
        datas.set(to, temp);
        this.setItemHide(to);
    }

    @SuppressWarnings("unchecked")
    public List<GridMenuItem> getLocalListDatas() {
        if(!isNeedSave){
            return null;
        }
        // Returns whatever saveListDatas last wrote, cast without a type check to a list of
        // GridMenuItem.
        List<GridMenuItem> list = (List<GridMenuItem>) FileSaveManager.getInfosFromFile(ctx, SAVE_FILE_NAME);
        
        return list;
    }
    
    public void saveListDatas() {
        if(!isNeedSave){
            return;
        }
        
        // A null or empty list is not written, so this method never overwrites a stored order with
        // nothing.
        if (datas != null && datas.size() > 0) {
            TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<List<GridMenuItem>>() {

                @Override
                public void success(List<GridMenuItem> data) {
                }

                @Override
                public void run(List<GridMenuItem> data) throws AbsException {
                    // Writes the live datas field on the background thread, not the task's data
                    // argument. The success and fail callbacks do nothing.
                    FileSaveManager.saveInfosToFile(ctx, SAVE_FILE_NAME, datas);
                }

                @Override
                public void fail(List<GridMenuItem> data, AbsException exception) {
                }
            });
        }
    }

    /**
     * Stores the hidden position and redraws the grid; pass -1 to show every cell.
     */
    public void setItemHide(int postion) {
        mHidePosition = postion;
        notifyDataSetChanged();
    }
}
