/*
 * Persists a Vote as JSON in the "vote" table and keeps its options in "vote_item" through a
 * VoteItemDaoHelper it owns. saveVoteDetail writes the options first, then updates or inserts the
 * vote row depending on whether query finds one. getVoteByVoteId reads the vote and reattaches its
 * options. Vote rows are scoped by network and this helper's category.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.Vote;
import com.melvenix.android.domain.VoteItem;

import java.util.List;

/**
 * 投票
 */
public class VoteDaoHelper extends BaseDao<Vote> {

	
	 /**
	  * Built with category "", whatever this helper's category is, so option rows for votes of
	  * every category carry that same category value.
	  */
	 VoteItemDaoHelper voteItemDaoHelper = new VoteItemDaoHelper("");
	 
	public VoteDaoHelper(String category) {
		super(category);
	}
	
	 private ContentValues getContentValues(Vote vote) {
	        ContentValues values = new ContentValues();
	        values.put("network", mNetwork);
	        values.put("category", mCategory);
	        values.put("json", vote.toJson());
	        values.put("id", vote.getId());
	        return values;
	    }

	@Override
	public Vote query(String id) {
		Vote vote = null;
		// Null is returned when no vote with this id exists in the current network and category.
		Cursor cursor = query(VoteDBInfo.TABLE_NAME, null,
	            "network=? AND category=? AND id=?",
	            new String[]{mNetwork, mCategory, id},
	            null);
	    if (cursor!=null&&cursor.moveToFirst()) {
	    	 vote = Vote.fromCursor(cursor);
	    }
	    cursor.close();
		return vote;
	}

	@Override
	public void bulkInsert(List<Vote> datas) {
		// TODO: No Implementation
		
	}
	
	/**
	 * Inserts one vote row without checking for an existing one; saveVoteDetail checks first.
	 */
	public void bulkInsert(Vote vote) {
		ContentValues values = getContentValues(vote);
		insert(VoteDBInfo.TABLE_NAME, values);
		
	}

	public void update(Vote vote) {
		ContentValues value = getContentValues(vote);
		// Overwrites json and the other columns of the matching vote row; options are not touched
		// here.
		update(VoteDBInfo.TABLE_NAME, value, "network=? AND category=? AND id=?", new String[]{mNetwork, mCategory, vote.getId()});
		
	}

	@Override
	public int deleteAll() {
		return 0;
	}
	
    /**
     * Both branches store the options first, keyed by the vote's id; only the vote row's own write
     * differs, update versus insert.
     */
    public void saveVoteDetail(Vote vote){
    	Vote vote_query = query(vote.getId());
    	if(vote_query != null){
    		//saveVote_item
    		voteItemDaoHelper.updateVoteItemDetail(vote.voteItemList, vote.getId());
    		update(vote);
    	}else{
    		voteItemDaoHelper.updateVoteItemDetail(vote.voteItemList, vote.getId());
    		bulkInsert(vote);
    	}
    	
    }
    
    public Vote getVoteByVoteId(String voteId){
    	// Options are read only when the vote exists; otherwise null is returned. voteItemList is
    	// replaced by queryAll's result, which is an empty list, not null, when no options are
    	// stored.
    	Vote vote = query(voteId);
    	if(vote!=null){
    		List<VoteItem> voteItems = voteItemDaoHelper.queryAll(voteId);
            vote.voteItemList  = voteItems;
    	}
    	return vote;
    }
   

	public static final class VoteDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "vote";

        public static final SQLiteTable TABLE = new KDSQLiteTable(
                TABLE_NAME
        );

        private VoteDBInfo() {
        }
    }



	

}
