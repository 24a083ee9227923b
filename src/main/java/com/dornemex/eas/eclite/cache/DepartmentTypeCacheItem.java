/*
 * Caches the departments a person belongs to, one row per department with its name, job title,
 * organization name and a departmentType number. insertOrUpdate replaces a person's rows
 * wholesale, and deleteDepts removes every row for one departmentId across all people.
 * loadDepartmentsByPersonId reads a person's rows back through cursor2departments, which closes
 * the cursor.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Department;

import java.util.LinkedList;
import java.util.List;

/**
 * Description: 人员部门架构缓存<br>
 */
public class DepartmentTypeCacheItem extends Store {


	private static final long serialVersionUID = 1L;
	
	public static final DepartmentTypeCacheItem DUMY = new DepartmentTypeCacheItem();
	
	@Override
	public String getCreateSQL() {
		// departmentType defaults to 0 when an insert leaves it out, and personId may be null
		// here, unlike the NOT NULL personId in ContactTypeCacheItem.
		return "CREATE TABLE DepartmentTypeCacheItem(id INTEGER PRIMARY KEY AUTOINCREMENT ,departmentId VARCHAR,departmentName VARCHAR,jobTitle VARCHAR,personId VARCHAR,orgName VARCHAR,departmentType INTEGER DEFAULT 0);";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE INDEX DepartmentTypeCacheItemPID ON DepartmentTypeCacheItem(personId)";
	}

	private static List<Department> cursor2departments(Cursor c) {
		List<Department> deps = new LinkedList<Department>();
		try {
			int record_res_count = c.getCount();
			c.moveToFirst();
			Department dep ;
			for (int i = 0; i < record_res_count; i++) {
				dep = new Department();
				// personId and id are not copied into Department; only these five columns are read
				// back.
				dep.departmentId = c.getString(c.getColumnIndex("departmentId"));
				dep.departmentName = c.getString(c.getColumnIndex("departmentName"));
				dep.jobTitle = c.getString(c.getColumnIndex("jobTitle"));
				dep.departmentType = c.getInt(c.getColumnIndex("departmentType"));
                dep.orgName = c.getString(c.getColumnIndex("orgName"));
				deps.add(dep);
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null on any read error, so callers must check for null as well as for an
			// empty list.
			return null;
		}finally{
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return deps;
	}
	
	
	public static void insertOrUpdate(String personId,List<Department> departemnts){
		
		
		// A null or empty list returns before the delete, so the old rows for this person remain.
		if(departemnts == null || departemnts.size() == 0){
			return;
		}
		
		//先清除老数据
		StoreManager.getInstance().getDb().delete("DepartmentTypeCacheItem", "personId=?", new String[]{personId});
		
		for(Department dep : departemnts){
			ContentValues values = new ContentValues();
			
			values.put("departmentId", dep.departmentId);
			values.put("departmentName", dep.departmentName);
			values.put("jobTitle", dep.jobTitle);
			values.put("personId", personId);
			values.put("departmentType", dep.departmentType);
            values.put("orgName", dep.orgName);
			
			StoreManager.getInstance().getDb().insert("DepartmentTypeCacheItem", "", values);
		}
		

	}

    /**
     * Deletes the department's rows for every person, so each of them loses that department until
     * their own rows are written again.
     */
    public static void deleteDepts(String departmentId){
        //先清除老数据
        StoreManager.getInstance().getDb().delete("DepartmentTypeCacheItem", "departmentId=?", new String[]{departmentId});
    }
	
	public static List<Department> loadDepartmentsByPersonId(String personId){
		
		// Sorted by departmentType descending, so a row with type 1 comes before a row with the
		// default 0.
		final Cursor c = StoreManager.db().rawQuery("SELECT * FROM DepartmentTypeCacheItem where personId=? ORDER BY departmentType desc", new String[] { personId });
		
		return cursor2departments(c);
		
	}
	
	
	
	
	
}
