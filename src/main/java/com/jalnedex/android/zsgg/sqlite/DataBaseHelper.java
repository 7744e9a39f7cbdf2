/*
 * Defines the SQLite schema for the database yzrmo.db: a table of lines, a table of stations and a
 * table of clock entries. The tables are created on first open and rebuilt whenever the version
 * changes. Every constructor passes through to the four-argument one with the fixed VERSION.
 * Opening a file that holds an older version therefore runs onUpgrade, which drops and recreates
 * all three tables and discards their rows.
 */
package com.jalnedex.android.zsgg.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 7;
	private static final String DATABASE_NAME = "yzrmo.db";
	/**
	 * origin_terminus is UNIQUE NOT NULL, so SQLite rejects a row that repeats an existing value
	 * or leaves it out.
	 */
	private static final String DB_LINE = "CREATE TABLE IF NOT EXISTS T_LINE(id INTEGER PRIMARY KEY AUTOINCREMENT,line_id INTEGER ,route_name varchar(400),route_id varchar(400), origin_terminus varchar(400) unique not null,status varchar(10) not null,time varchar(100))";
    /**
     * zdname is unique across the whole table, so a station name can appear only once, whatever
     * its line_id.
     */
    private static final String DB_TSTATION = "CREATE TABLE IF NOT EXISTS T_STATION(id INTEGER PRIMARY KEY AUTOINCREMENT,line_id INTEGER,zdname varchar(400) unique not null,time varchar(100))";
	/**
	 * T_CLOCK has no primary key or unique column, so identical rows are all accepted.
	 */
	private static final String DB_CLOCK="CREATE TABLE IF NOT EXISTS T_CLOCK(xlName varchar(400) ,routeid  varchar(100),origin_terminus varchar(100),dxzName varchar(100),model varchar(400),jutxName varchar(400),dxzName1 varchar(100),model1 varchar(400),jutxName1 varchar(400),direction varchar(100))";
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);       
	}

	/**
	 * 使用固定版本号VERSION创建
	 * 
	 * @param context
	 *            上下文对象
	 * @param name
	 *            数据库名称
	 * @param version
	 *            数据库版本(未使用，始终为VERSION)
	 */
	public DataBaseHelper(Context context, String name, int version) {

		this(context, name, null, VERSION);
	}
	
	public DataBaseHelper(Context context) {

		this(context, DATABASE_NAME, VERSION);
	}
	
	public DataBaseHelper(Context context, String name) {

		this(context, name, VERSION);
	}

	// 该函数是在第一次创建的时候执行，实际上是第一次得到SQLiteDatabase对象的时候才会调用这个方法
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// 创建数据表
		db.execSQL(DB_LINE);
		db.execSQL(DB_TSTATION);
		db.execSQL(DB_CLOCK);
		System.out.println("onCreate-----------");
	}

	// 数据库的版本号发生变化的时候，该函数被调用
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// 如果数据表存在就删除掉
		db.execSQL("DROP TABLE IF EXISTS T_LINE ");
		db.execSQL("DROP TABLE IF EXISTS T_STATION");

		db.execSQL("DROP TABLE IF EXISTS T_CLOCK");
		// 重新创建数据表
		onCreate(db);
		System.out.println("onUpgrade-----------");
	}
}
