/*
 * Wraps the DataBaseHelper database in one-shot operations. Each public method calls open to build
 * a fresh helper and get a writable or readable handle, runs a single insert, query, update,
 * delete or drop, then calls closeDataBase to close both. The handles are instance fields shared
 * by every method, so closeDataBase only works after open, and one instance should not run two
 * operations at once. Results come back as strings in maps, single values, row ids or booleans,
 * never as cursors.
 */
package com.jalnedex.android.zsgg.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SqliteUtil {
	private Context mCtx;
	private SQLiteDatabase mDb;
	private DataBaseHelper mDbHelper;

	public SqliteUtil(Context c) {
		this.mCtx = c;
	}

	// 获取Sqlite访问权
	private void open(boolean para) throws android.database.SQLException {
		mDbHelper = new DataBaseHelper(mCtx);
		if (para) {
			mDb = mDbHelper.getWritableDatabase();
		} else {
			mDb = mDbHelper.getReadableDatabase();
		}
	}

	// 删除表
	public void dropTable(String table) {
		open(true);
		mDb.execSQL("drop table if exists " + table);
		closeDataBase();
	}
   //关闭数据库
	public void closeDataBase() {
		mDb.close();
		mDbHelper.close();
	}


	// 清空各表数据
	public void deletetable() {
		open(true);
		mDb.delete("T_LINE", null, null);
		mDb.delete("T_STATION", null, null);
		mDb.delete("T_CLOCK", null, null);
		closeDataBase();
	}
	//插入类别(只读取字段名，插入空行)
		public long insert(String table,Class c){
			open(true);
			ContentValues initialValues = new ContentValues();
			// getFields returns only public fields, including inherited ones. Each field name
			// becomes a column set to NULL, so the row holds no values. A table with a NOT NULL
			// column, such as T_LINE, rejects it and the method returns -1.
			Field[] fiels=c.getFields();
			for(int i=0;i<fiels.length;i++){
				String data=fiels[i].getName();
				initialValues.putNull(data);
			}
			long flag = mDb.insert(table, null, initialValues);
			closeDataBase();
			return flag;
		}
	// 将表的字段与值，插入到表中
	public long insert(String table, Map<String, String> data) {
		open(true);
		ContentValues initialValues = new ContentValues();
		Iterator key = data.keySet().iterator();
		while (key.hasNext()) {
			String next = (String) key.next();
			// Every value is converted with toString, so a null value in the map throws before the
			// insert is reached.
			initialValues.put(next, data.get(next).toString());
		}
		long flag = 0l;
		flag = mDb.insert(table, null, initialValues);
		closeDataBase();
		return flag;

	}
/**
 *  查询数据表，返回一个List<Map>结构
 * @param table 表名
 * @param columns 字段名
 * @param selection 查询语句
 * @param selectionArgs 查询语句的语句值
 * @param groupBy 分组字段
 * @param having 类似Sql语句where的功能
 * @param orderBy 排序字段
 * @return
 */
	public List<Map<String, Object>> doQuery(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		List<Map<String, Object>> result = null;
		Map<String, Object> desc = null;
		open(false);
		result = new ArrayList<Map<String, Object>>();
		Cursor cursor = mDb.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
		while (cursor.moveToNext()) {
			desc = new HashMap<String, Object>();
			// Each row becomes a map keyed by the requested column names, with every value read as
			// a string. columns must not be null here, and a query that matches nothing yields an
			// empty list.
			for (int i = 0; i < columns.length; i++) {
				desc.put(columns[i], cursor.getString(cursor.getColumnIndex(columns[i])));
			}
			result.add(desc);
		}
		cursor.close();
		closeDataBase();
		return result;
	}
		
	
	/**
	 * 查询表，返回一个Map
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 * @throws SQLException
	 */
	public Map<String, Object> findById(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) throws SQLException {
		open(false);
		Map<String, Object> desc = new HashMap<String, Object>();
		Cursor mCursor = mDb.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
		// Only the first matching row is read. When nothing matches, the returned map is empty
		// rather than null.
		if (mCursor.moveToFirst()) {
			mCursor.moveToFirst();
			for (int i = 0; i < columns.length; i++) {
				desc.put(columns[i], mCursor.getString(mCursor.getColumnIndex(columns[i])));
			}
		}
		mCursor.close();
		closeDataBase();
		return desc;
	}

/**
 * 删除表中数据
 * @param table
 * @param whereClause
 * @param whereArgs
 * @return
 */
	public boolean doDelete(String table, String whereClause,
			String[] whereArgs) {
		open(true);
		// The result is true when at least one row was removed, so a where clause that matches
		// nothing gives false.
		boolean flag = mDb.delete(table, whereClause, whereArgs) > 0;
		closeDataBase();
		return flag;
	}
	/**
	 * 更新表中数据
	 * @param table
	 * @param data
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean doUpdate(String table, Map<String, String> data,
			String whereClause, String[] whereArgs) {
		boolean isOK = false;
		open(true);
		ContentValues initialValues = new ContentValues();
		Iterator key = data.keySet().iterator();
		while (key.hasNext()) {
			String next = (String) key.next();
			initialValues.put(next, data.get(next));
		}
		isOK = mDb.update(table, initialValues, whereClause, whereArgs) > 0;
		closeDataBase();
		return isOK;
	}
	//查询最小值
	public String findMaxId(String table) {
		open(false);
		String id = "";
		// This returns the smallest id. On an empty table MIN still yields one row holding NULL,
		// so the result is null rather than the empty string.
		Cursor mCursor = mDb.rawQuery("select min(id) from " + table, null);
		if (mCursor.moveToNext()) {
			id = mCursor.getString(0);
		}
		mCursor.close();
		closeDataBase();
		return id;
	}
	//查询最小值
	public String findMaxTime(String table) {
		open(false);
		String id = "";
		Cursor mCursor = mDb.rawQuery("select min(updateTime) from " + table,
				null);
		if (mCursor.moveToNext()) {
			id = mCursor.getString(0);
		}
		mCursor.close();
		closeDataBase();
		return id;
	}
	//查询表，返回第一行第一列
	public String findtablequery(String table) {
		open(false);
		String id = "";
		Cursor mCursor = mDb.rawQuery("select * from " + table,
				null);
		// The result is the first column of the first row in whatever order SQLite scans the
		// table, or the empty string when the table has no rows.
		if (mCursor.moveToNext()) {
			id = mCursor.getString(0);
		}
		mCursor.close();
		closeDataBase();
		return id;
	}
}
