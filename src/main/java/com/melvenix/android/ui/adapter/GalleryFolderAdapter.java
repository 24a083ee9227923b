/*
 * Lists photo album folders. Each row shows a cover image, the folder name, a picture count, and a
 * tick on the selected row. setData copies the folders into an internal list. setSelection stores
 * the ticked position that getView compares against each row. Neither notifies the view, so a
 * redraw needs notifyDataSetChanged.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.gallery.GalleryInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.viewholder.GalleryFolderViewHolder;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册主界面的
 * 
 */
public class GalleryFolderAdapter extends BaseAdapter {

    /**
     * The ticked row; it starts at the first folder.
     */
    private int selection = 0;
    private List<GalleryInfo> photoGalleryFolders = new ArrayList<GalleryInfo>();
    private Context context;

    public GalleryFolderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<GalleryInfo> list) {
        // A null list is ignored and the current folders are kept. Otherwise the contents are
        // copied, so later changes to the caller's list do not show here.
        if (list != null) {
        	photoGalleryFolders.clear();
        	photoGalleryFolders.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return photoGalleryFolders != null ? photoGalleryFolders.size() : 0;
    }

    @Override
    public Long getItem(int position) {
        // Returns the folder's bucketId rather than the folder object.
        return photoGalleryFolders.get(position).bucketId;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryFolderViewHolder holder;
        if (convertView == null) {
            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = factory.inflate(R.layout.multi_image_list_item, parent, false);
            holder = new GalleryFolderViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.item_folder_image);
            holder.itemSelected = (ImageView) convertView.findViewById(R.id.item_selected);
            holder.text = (TextView) convertView.findViewById(R.id.item_text);
            holder.count = (TextView) convertView.findViewById(R.id.item_count);
            convertView.setTag(holder);
        } else {
            holder = (GalleryFolderViewHolder) convertView.getTag();
        }
        // The folder's data field is loaded as the cover image, with two fallback drawables passed
        // to the loader.
        ImageLoaderUtils.displayImage(context, photoGalleryFolders.get(position).data, holder.image, R.drawable.image_default_pic, R.drawable.dm_img_forpic_normal);
        holder.text.setText(photoGalleryFolders.get(position).bucketDisplayName);
        // A fixed unit suffix is added after the count number.
        holder.count.setText(photoGalleryFolders.get(position).count + "张");

        // Both branches set visibility because rows are recycled; otherwise a reused row could
        // keep an old tick.
        if (selection == position) {
        	holder.itemSelected.setVisibility(View.VISIBLE);
        } else {
        	holder.itemSelected.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    /**
     * Only stores the position; notifyDataSetChanged is needed to move the tick on screen.
     */
    public void setSelection(int position) {
        selection = position;
    }
    
    public int getSelectionPoi(){
    	return selection;
    }
}
