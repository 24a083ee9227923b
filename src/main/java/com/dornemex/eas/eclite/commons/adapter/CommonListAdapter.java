/*
 * A generic list adapter that keeps rows in a list and leaves drawing each row to a subclass
 * through render. Every mutator changes dataList inside a lock on a private monitor. It then calls
 * notifyDataSetChanged outside the lock, so the list view re-reads getCount and getItem. Those
 * reads do not take the lock. getView inflates itemLayoutId only when the list offers no recycled
 * view, so a valid layout id must be set before the adapter is first displayed.
 */
package com.dornemex.eas.eclite.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class CommonListAdapter<T> extends BaseAdapter {

	private final Object mLock = new Object();
	protected List<T> dataList = new LinkedList<T>();
	protected Context context;

	public CommonListAdapter(Context context) {
		this.context = context;
	}

	public CommonListAdapter(Context context, int itemLayoutId) {
		this.context = context;
		this.itemLayoutId = itemLayoutId;
	}

	public List<T> getDataList() {
		return dataList;
	}

	/**
	 * Swaps the backing list without locking or notifying; later add and remove calls then change
	 * the caller's list in place.
	 */
	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}

	protected int itemLayoutId;

	public int getItemLayoutId() {
		return itemLayoutId;
	}

	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	public void setItemLayout(int layoutID) {
		itemLayoutId = layoutID;
	}

	private String keyWords;

	public void setkeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	/**
	 * Description: 清空数据
	 */
	public void reset() {
		synchronized (mLock) {
			dataList.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Description: 重新加载数据
	 */
	public void reload(List<T> mObjects) {
		synchronized (mLock) {
			dataList.clear();
			// After the clear, a null list makes addAll throw, which leaves the adapter empty and
			// skips the notify.
			dataList.addAll(mObjects);
		}
		notifyDataSetChanged();
	}

	/**
	 * 重新加载数据，加入关键字
	 * 
	 * @param mObjects
	 * @param keyWords
	 */
	public void reload(List<T> mObjects, String keyWords) {
		synchronized (mLock) {
			this.keyWords = keyWords;
			dataList.clear();
			dataList.addAll(mObjects);
		}
		notifyDataSetChanged();
	}

	public String getKeyWords() {
		return this.keyWords;
	}

	/**
	 * Description:添加一条数据
	 */
	public void add(T object) {
		synchronized (mLock) {
			dataList.add(object);
		}
		notifyDataSetChanged();
	}

	/**
	 * Description: 添加多条数据
	 */
	public void addAll(List<T> object) {
		synchronized (mLock) {
			dataList.addAll(object);
		}
		notifyDataSetChanged();
	}

	/**
	 * Description: 删除一条数据
	 */
	public void remove(T object) {
		synchronized (mLock) {
			// Removes only the first element equal to object by equals; a missing object leaves
			// the list unchanged but still notifies.
			dataList.remove(object);
		}
		notifyDataSetChanged();
	}

	/**
	 * Description: 删除所有数据
	 */
	public void removeAll() {
		synchronized (mLock) {
			dataList.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Description: 移除dataList中的一组数据
	 */
	public void removeAll(List<T> all) {
		synchronized (mLock) {
			dataList.removeAll(all);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return dataList.size();
	}

	public T getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids move when items are inserted or removed ahead of a
		// row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final T list = getItem(position);
		if (convertView != null) {
			// A recycled view is rendered as-is, which assumes every row uses the same
			// itemLayoutId.
			render(list, convertView, position);
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null parent means the root's layout_ attributes from the item
			// layout are not applied.
			View ci = inflater.inflate(itemLayoutId, null);
			render(list, ci, position);
			convertView = ci;
		}
		return convertView;
	}

	/**
	 * Subclasses fill the given view from the item; it may be a fresh or a recycled view, so every
	 * field must be set each time.
	 */
	protected abstract void render(T list, View ci, int position);

}
