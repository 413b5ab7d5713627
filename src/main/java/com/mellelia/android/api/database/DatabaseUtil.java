/*
 * Static helpers that take the entity class's ORMLite DAO from the given helper on every call and
 * run one operation with it, keeping no state between calls. Every method catches the SQLException
 * itself, so no failure reaches the caller. insertList calls insert once per element, and each of
 * those calls fetches the DAO again.
 */
package com.mellelia.android.api.database;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Table operations through the helper's ORMLite DAOs. A failed statement is printed, and the
 * query methods then answer false or an empty list.
 */
public class DatabaseUtil {

	public static boolean isExist(OrmLiteSqliteOpenHelper helper, Class tClass, String id) {
		try {
			// Looks the row up by primary key. A class the helper cannot make a DAO for also lands
			// in the catch and answers false.
			return helper.getDao(tClass).idExists(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isExistByField(OrmLiteSqliteOpenHelper helper, Class tClass, String fieldName, String value) {
		try {
			// queryForEq loads every matching row just to test whether there is one.
			return !helper.getDao(tClass).queryForEq(fieldName, value).isEmpty();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Creates the row, or updates it when its id is already stored.
	 */
	public static <T> void insert(OrmLiteSqliteOpenHelper helper, Class<T> tClass, T t) {
		try {
			Dao<T, ?> dao = helper.getDao(tClass);
			dao.createOrUpdate(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static <T> void insertList(OrmLiteSqliteOpenHelper helper, Class<T> tClass, List<T> list) {
		// Each element is its own createOrUpdate, so a failure on one element is printed and the
		// loop goes on with the next.
		for (T t : list) {
			insert(helper, tClass, t);
		}
	}

	/**
	 * Rows whose id is already stored are left as they are.
	 */
	public static void insertListifNotExist(OrmLiteSqliteOpenHelper helper, Class tClass, List list) {
		try {
			// The Dao is raw because tClass and list are untyped. One SQLException ends the whole
			// loop, so the rows after the failing one are not written.
			Dao dao = helper.getDao(tClass);
			for (Object t : list) {
				dao.createIfNotExists(t);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static <T> void delete(OrmLiteSqliteOpenHelper helper, Class<T> tClass, T t) {
		try {
			Dao<T, ?> dao = helper.getDao(tClass);
			dao.delete(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static <T> List<T> query(OrmLiteSqliteOpenHelper helper, Class<T> tClass) {
		try {
			Dao<T, ?> dao = helper.getDao(tClass);
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<T>();
	}
}
