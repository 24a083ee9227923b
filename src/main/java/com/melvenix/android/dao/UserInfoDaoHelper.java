/*
 * Saves one User's detail as JSON in the "user_info" table through an insert-or-update step.
 * updateUserDetail looks the user up with query, then calls update if a row exists and the
 * single-user bulkInsert if not. query matches on id alone, whereas update narrows by network,
 * category and id.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.User;

import java.util.List;

public class UserInfoDaoHelper extends BaseDao<User> {

	public UserInfoDaoHelper(String category) {
		super(category);
	}
	
	/**
	 * Same four columns as the other user helpers; the order of the puts makes no difference to
	 * ContentValues.
	 */
	private ContentValues getContentValues(User user) {
	        ContentValues values = new ContentValues();
	        values.put("network", mNetwork);
	        values.put("category", mCategory);
	        values.put("json", user.toJson());
	        values.put("id", user.getId());
	        return values;
	    }

	
public static final class UserInfoDB implements KDBaseColumns {
	public static final String TABLE_NAME = "user_info";

	public static final SQLiteTable TABLE = new KDSQLiteTable(
			TABLE_NAME
	);

	private UserInfoDB() {
	}
	 }


@Override
public User query(String id) {
	User user = null;
	Cursor cursor = query(UserInfoDB.TABLE_NAME, null,
            "id= ?",
            new String[]{id},
            null);
    // Returns null when no row in user_info has this id, whatever its network or category.
    if (cursor!=null&&cursor.moveToFirst()) {
        user = User.fromCursor(cursor);
    }
    cursor.close();
    return user;
}
@Override
public void bulkInsert(List<User> datas) {
	// TODO: No Implementation
	
}

/**
 * Inserts exactly one row with no existence check of its own; updateUserDetail performs that check
 * beforehand.
 */
public void bulkInsert(User user) {
	ContentValues values = getContentValues(user);
	insert(UserInfoDB.TABLE_NAME, values); 
	
}

public void update(User user){
	ContentValues value = getContentValues(user);
	update(UserInfoDB.TABLE_NAME, value, "network=? AND category=? AND id=?", new String[]{mNetwork, mCategory, user.getId()});
}

@Override
public int deleteAll() {
	
	return 0;
}

/**
 * Example: the first call for user "u1" finds nothing and inserts; a second call for "u1" finds
 * the row and updates it instead.
 */
public void updateUserDetail(User user){
	User query_user = query(user.getId());
	if(query_user != null){
		 update(user);
	}else{
		bulkInsert(user);
	}
	 
}

}
