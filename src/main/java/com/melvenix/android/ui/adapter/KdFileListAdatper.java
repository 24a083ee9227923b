/*
 * Lists directory and file entries with an optional checkbox for selecting files, and keeps the
 * selected row positions in checkList as strings. getView resets the parts of a recycled row that
 * change, renders folder-like entries with an arrow and no size or checkbox, and renders plain
 * files with a size, owner, icon or thumbnail, and a checkbox. Each checkbox stores its checked
 * state in its view tag, and clicking it adds or removes the position in checkList. Any
 * notifyDataSetChanged clears the selection, because positions may then refer to different items.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class KdFileListAdatper extends BaseAdapter {

	private Context ctx;
	private LayoutInflater mInflater;
	public List<KdDirOrFile> dirOrFiles;
	/**
	 * Holds positions as strings, such as "3" for the fourth row. Getters hand out this live list
	 * rather than a copy.
	 */
	private List<String> checkList = new ArrayList<String>();
	private boolean isShowCheck;
	private ViewGroup listView;
	private int position;

	public KdFileListAdatper(Context ctx, List<KdDirOrFile> dirOrFiles, boolean isShowCheck) {
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
		this.dirOrFiles = dirOrFiles;
		this.isShowCheck = isShowCheck;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		checkList.clear();
	}

	public List<String> getCheckList() {
		return checkList;
	}

	@Override
	public int getCount() {
		return dirOrFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return dirOrFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parentView) {
		FileListViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fag_xtshare_file_item, null);
			holder = new FileListViewHolder(convertView);
			convertView.setTag(holder);
		} else {
            // A recycled row may have shown a checked file or a directory arrow. Resetting the
            // icon, the tag and the arrow here keeps that state from leaking into the new row.
            holder = (FileListViewHolder) convertView.getTag();		
            holder.ivFileCheck.setImageResource(R.drawable.file_select_uncheck);
            holder.ivFileCheck.setTag(false);
            holder.nextDir.setVisibility(View.GONE);
        }
		setListViewAndPosition(parentView, position);
		KdDirOrFile item = dirOrFiles.get(position);
		// Each item must carry dirInfo or fileInfo, since fileInfo is dereferenced whenever
		// dirInfo is null. Items with isConcration set are drawn like folders.
		if (item.dirInfo != null || item.fileInfo.isConcration) {
			if(item.dirInfo!=null){
				holder.fileName.setText(item.dirInfo.boxName);
				// updateTime and time are strings that Long.parseLong turns into Unix times. A
				// non-numeric value throws NumberFormatException.
				holder.createTime.setText(DateUtil.fromUnixTime(Long.parseLong(item.dirInfo.updateTime)));
				holder.createTimeMin.setText(DateUtil.fromUnixTimeMin(Long.parseLong(item.dirInfo.updateTime)));
			}else{
				holder.fileName.setText(item.fileInfo.fileName);
				holder.createTime.setText(DateUtil.fromUnixTime(Long.parseLong(item.fileInfo.time)));
				holder.createTimeMin.setText(DateUtil.fromUnixTimeMin(Long.parseLong(item.fileInfo.time)));
			}
			// Folder-like rows have no checkbox or size, and show the arrow that leads into them.
			holder.ivFileCheck.setVisibility(View.GONE);

			holder.nextDir.setVisibility(View.VISIBLE);
			if(item.dirInfo!=null)
			    holder.filType.setImageResource(getDirResource(item.dirInfo.boxName));
			else
			    holder.filType.setImageResource(getDirResource(item.fileInfo.fileName));
			
			holder.fileSize.setVisibility(View.GONE);
		} else if (item.fileInfo != null) {
			holder.fileName.setText(item.fileInfo.fileName);
			// The checkbox is shown only when the adapter was created or set with isShowCheck
			// true.
			if (isShowCheck){
				holder.ivFileCheck.setVisibility(View.VISIBLE);
			}
			else{
				holder.ivFileCheck.setVisibility(View.GONE);
			}

			holder.nextDir.setVisibility(View.GONE);
			int imageId = ImageUitls.getFileIconRes(item.fileInfo.fileExt, false,item.fileInfo.encrypted);
			// For the jpg icon, a thumbnail URL is built from the file ID and loaded into the icon
			// view with imageId passed along; every other type just shows its icon resource.
			if(imageId == R.drawable.file_img_jpg_big_normal||imageId == R.drawable.file_img_jpg_big_normal) {
				String uri = ImageLoaderUtils.getDocumentPicUrl(item.fileInfo.fileID, "thumbnail");
				ImageLoaderUtils.displayImage(ctx, uri, holder.filType, imageId, false);
			}else{
				holder.filType.setImageResource(imageId);
			}
			
			holder.fileSize.setVisibility(View.VISIBLE);
			holder.fileSize.setText(StringUtils.getFileSize(String.valueOf(item.fileInfo.length)));
			holder.createTime.setText(DateUtil.fromUnixTime(Long.parseLong(item.fileInfo.time)));
			holder.createTimeMin.setText(DateUtil.fromUnixTimeMin(Long.parseLong(item.fileInfo.time)));
			if(!StringUtils.isStickBlank(item.fileInfo.ownerName)){
				holder.fileOwner.setText(item.fileInfo.ownerName);
			}
			// Restores the checked look for positions already selected, since the reset above left
			// the checkbox unchecked.
			if(checkList.contains(String.valueOf(position))){
				holder.ivFileCheck.setImageResource(R.drawable.file_select_check);
				holder.ivFileCheck.setTag(true);
			}
		}
		// The listener is replaced on each bind so that it captures this row's position rather
		// than a recycled one.
		holder.ivFileCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object obj = v.getTag();
				// A missing tag counts as unchecked. Tapping an unchecked row 3 adds "3" and shows
				// the check icon, and tapping it again removes "3".
				boolean flag = false;
				if (obj != null)
					flag = (Boolean) obj;
				if (!flag)
					checkList.add(String.valueOf(position));
				else
					checkList.remove(String.valueOf(position));
				((ImageView)v).setImageResource(flag ? R.drawable.file_select_uncheck : R.drawable.file_select_check);
					
				v.setTag(!flag);
			}
		});
		return convertView;
	}
	
    /**
     * Records the parent and position of the row bound most recently; getListView returns that
     * parent.
     */
    public void setListViewAndPosition(ViewGroup listview, int position){
        this.listView = listview;
        this.position=position;
    }
    
    public ViewGroup getListView(){
        return listView;
    }

	private int getDirResource(String type) {
		 return R.drawable.file_img_folder_normal; 
	}

	/**
	 * Looks up each child view once per inflated row and keeps it in the row's tag.
	 */
	public class FileListViewHolder {
		public TextView fileName;
		public TextView createTime;
		public TextView createTimeMin;
		public TextView fileSize;
		public TextView fileOwner;
		public ImageView ivFileCheck;
		public ImageView filType;
		public ImageView nextDir;
		
		public FileListViewHolder(View convertView) {
			fileName = (TextView) convertView.findViewById(R.id.fileName);
			filType = (ImageView) convertView.findViewById(R.id.filType);
			nextDir = (ImageView) convertView.findViewById(R.id.nextDir);
			ivFileCheck = (ImageView) convertView.findViewById(R.id.share_file_item_iv_check);
			createTime = (TextView) convertView.findViewById(R.id.createTime);
			fileSize = (TextView) convertView.findViewById(R.id.fileSize);
			fileOwner = (TextView) convertView.findViewById(R.id.tv_fileowner);
			createTimeMin = (TextView) convertView.findViewById(R.id.createTimeMin);
		}
	}

	public boolean isShowCheck() {
		return isShowCheck;
	}

	public void setShowCheck(boolean isShowCheck) {
		this.isShowCheck = isShowCheck;
	}
	
	
}
