/*
 * Stores each vote option as its own JSON row in the "vote_item" table. The row links to its vote
 * by putting the vote's id in the id column and the option's own id in vote_item_id.
 * updateVoteItemDetail saves a list option by option: query looks each one up by vote_item_id,
 * then bulkInsert or update writes it. queryAll gathers a vote's options by matching the id
 * column. Every read and write also filters on network and category.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.VoteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票的选项
 */
public class VoteItemDaoHelper extends BaseDao<VoteItem> {

	public VoteItemDaoHelper(String category) {
		super(category);
	}

	/**
	 * The id column gets the parent vote id, not the option's id, which is what queryAll matches
	 * on. status is always written as "", so each update resets it.
	 */
	private ContentValues getContentValues(VoteItem voteItem,String voteId) {
		  ContentValues values = new ContentValues();
	        values.put("network", mNetwork);
	        values.put("category", mCategory);
	        values.put("json", voteItem.toJson());
	        values.put("id", voteId);
	        values.put(VoteItemDBInfo.VOTE_ITEM_ID, voteItem.getId());
	        values.put(VoteItemDBInfo.VOTE_STATUS, "");
	        return values;
	}
	
	 @Override
	public VoteItem query(String voteItemId) {
		VoteItem voteItem = null;
		Cursor cursor = query(VoteItemDBInfo.TABLE_NAME, null, "network=? AND category=? AND vote_item_id=?", new String[] { mNetwork, mCategory, voteItemId}, null);

		if (cursor != null && cursor.moveToFirst()) {
			voteItem = VoteItem.fromCursor(cursor);
		}
		cursor.close();
		return voteItem;
	}
    
    public List<VoteItem> queryAll(String voteId) {
        List<VoteItem> voteItems = new ArrayList<VoteItem>();
        Cursor cursor = query(VoteItemDBInfo.TABLE_NAME,
                null,
                "network=? AND category=? AND id=?",
                new String[]{mNetwork, mCategory,voteId},
                null);
        // Returns an empty list when the vote has no stored options.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
            	VoteItem voteItem = VoteItem.fromCursor(cursor);
            	voteItems.add(voteItem);
            }
        }
        cursor.close();
        return voteItems;
    }

	@Override
	public void bulkInsert(List<VoteItem> datas) {
		
	}
	
	/**
	 * Inserts one row with no existence check; updateVoteItemDetail checks before calling it.
	 */
	public void bulkInsert(VoteItem voteItem,String voteId) {
		ContentValues values = getContentValues(voteItem,voteId);
		insert(VoteItemDBInfo.TABLE_NAME, values);
	}

	@Override
	public int deleteAll() {
		// TODO: No Implementation
		return 0;
	}
	
	public void update(VoteItem voteItem,String voteId) {
		ContentValues value = getContentValues(voteItem,voteId);
		// Rewrites json, the parent vote id and status of the row whose vote_item_id matches the
		// option.
		update(VoteItemDBInfo.TABLE_NAME, value, "network=? AND category=? AND vote_item_id=?", new String[]{mNetwork, mCategory, voteItem.getId()});
	}
	
    public void updateVoteItemDetail(List<VoteItem> voteItemList,String voteId){

		// A null or empty list does nothing. Example: options a, b and c where only b is stored
		// gives one update for b and inserts for a and c, each with voteId in id. That costs one
		// query plus one write per option.
		if(voteItemList!=null&&voteItemList.size()>0){
			for(int i=0;i<voteItemList.size();i++){
				VoteItem voteItem = query(voteItemList.get(i).getId());
				if (voteItem == null){
					bulkInsert(voteItemList.get(i),voteId);
				}else{
					update(voteItemList.get(i),voteId);
				}
			}
		}
    }
    

    
	///数据库表的字段
	public static final class VoteItemDBInfo implements KDBaseColumns {
		public static final String TABLE_NAME = "vote_item";
        public static final String VOTE_ID = "vote_id";
        public static final String VOTE_ITEM_ID = "vote_item_id";
        public static final String VOTE_STATUS  = "status";
        
		/**
		 * Adds three TEXT columns to the table. getContentValues fills vote_item_id and status and
		 * puts the parent vote id into id, not into vote_id.
		 */
		public static final SQLiteTable TABLE = new KDSQLiteTable(VoteItemDBInfo.TABLE_NAME)
                .addColumn(VoteItemDBInfo.VOTE_ID, Column.DataType.TEXT)
                .addColumn(VoteItemDBInfo.VOTE_ITEM_ID, Column.DataType.TEXT)
                .addColumn(VoteItemDBInfo.VOTE_STATUS, Column.DataType.TEXT);

		private VoteItemDBInfo() {
		}
	}

}
