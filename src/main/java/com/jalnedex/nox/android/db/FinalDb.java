/*
 * Maps plain objects to tables in one "finaldb.db" SQLite database by reflection over their
 * non-static declared fields. The first use of a class through this instance creates its table if
 * missing; save inserts and writes the new row id back to the entity's id, update and delete match
 * on that id, and the find methods build entities with the no-argument constructor and copy
 * matching non-null columns. create shares one instance per application context.
 */
package com.jalnedex.nox.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 实体存取：每个实体一张表（表名为类名），字段 id 为自增主键，String 字段为 TEXT，int 字段为 INTEGER
 */
public class FinalDb {
	private static FinalDb instance;
	private final Context app;
	private final SQLiteDatabase db;
	/**
	 * Classes whose CREATE TABLE already ran through this instance; a table left from an earlier
	 * run is not altered, so a field added later gets no column.
	 */
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(Context context) {
		app = context.getApplicationContext();
		db = app.openOrCreateDatabase("finaldb.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized FinalDb create(Context context) {
		// Rebuilt only when the application context differs; synchronized so concurrent first
		// calls get the same instance.
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new FinalDb(context);
		}
		return instance;
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			// Static fields such as constants get no column; setAccessible lets private fields be
			// read and set.
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isInt(Field f) {
		return f.getType() == int.class || f.getType() == Integer.class;
	}

	private String table(Class<?> cls) {
		String name = cls.getSimpleName();
		if (tables.add(cls)) {
			// For Ring this yields CREATE TABLE IF NOT EXISTS Ring(id INTEGER PRIMARY KEY
			// AUTOINCREMENT, xlName TEXT, …, count INTEGER, …) with columns in declared-field
			// order.
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + "(id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(cls)) {
				if (!f.getName().equals("id")) {
					sql.append(',').append(f.getName()).append(isInt(f) ? " INTEGER" : " TEXT");
				}
			}
			db.execSQL(sql.append(')').toString());
		}
		return name;
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				Object v = f.get(entity);
				if (!f.getName().equals("id")) {
					// Every value, ints included, is put as a String or null, and the column's
					// type affinity decides storage; id is skipped so insert lets the database
					// assign it and update never changes it.
					values.put(f.getName(), v == null ? null : v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static Object idOf(Object entity) {
		try {
			Field f = entity.getClass().getDeclaredField("id");
			f.setAccessible(true);
			return f.get(entity);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void save(Object entity) {
		// insert returns -1 when the row is rejected, and that value is then written to id.
		long id = db.insert(table(entity.getClass()), null, values(entity));
		try {
			Field f = entity.getClass().getDeclaredField("id");
			f.setAccessible(true);
			// id must be an int or Integer field; without one the row is still inserted, then an
			// IllegalStateException follows.
			f.set(entity, (int) id);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(Object entity) {
		// An unsaved entity with id 0 matches no row, since AUTOINCREMENT ids start at 1.
		db.update(table(entity.getClass()), values(entity), "id=?", new String[] { String.valueOf(idOf(entity)) });
	}

	public void delete(Object entity) {
		db.delete(table(entity.getClass()), "id=?", new String[] { String.valueOf(idOf(entity)) });
	}

	public void deleteByWhere(Class<?> cls, String where) {
		// where is raw SQL appended as given, e.g. "state='0'"; only the table name is added.
		db.execSQL("DELETE FROM " + table(cls) + " WHERE " + where);
	}

	public <T> T findById(Object id, Class<T> cls) {
		// A null id returns null without touching the database or creating the table.
		if (id == null) {
			return null;
		}
		List<T> list = query(cls, "SELECT * FROM " + table(cls) + " WHERE id=?", new String[] { id.toString() });
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> cls) {
		return query(cls, "SELECT * FROM " + table(cls), null);
	}

	public <T> List<T> findAll(Class<T> cls, String where) {
		return findAllByWhere(cls, where);
	}

	public <T> List<T> findAllByWhere(Class<T> cls, String where) {
		return query(cls, "SELECT * FROM " + table(cls) + " WHERE " + where, null);
	}

	private <T> List<T> query(Class<T> cls, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				// Each entity class needs an accessible no-argument constructor, or an
				// IllegalStateException is thrown.
				T entity = cls.newInstance();
				for (Field f : fields(cls)) {
					int i = c.getColumnIndex(f.getName());
					// Absent or NULL columns leave the field at its constructor value; int fields
					// are read with getInt and all others as strings, so a field of any other type
					// fails the set with an IllegalStateException.
					if (i >= 0 && !c.isNull(i)) {
						f.set(entity, isInt(f) ? (Object) c.getInt(i) : c.getString(i));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			// The cursor is closed even when building an entity throws.
			c.close();
		}
		return list;
	}
}
