package com.syledex.core.android.db;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the services on the app's SQLite database. Subclasses name the database and create its
 * tables; queries map each row through a RowMapper, and writes run in transaction blocks.
 */
public abstract class SqliteBaseService {

	private final SQLiteOpenHelper openHelper;

	protected SqliteBaseService(Context context, String databaseName, int version) {
		openHelper = new SQLiteOpenHelper(context, databaseName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				SqliteBaseService.this.onCreate(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				SqliteBaseService.this.onUpgrade(db, oldVersion, newVersion);
			}
		};
	}

	/** Creates the tables. */
	protected abstract void onCreate(SQLiteDatabase db);

	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	protected SQLiteDatabase getDatabase() {
		return openHelper.getWritableDatabase();
	}

	protected <T> List<T> query(String sql, String[] args, RowMapper<T> rowMapper) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			int row = 0;
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, row++));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Runs the block in one transaction: committed when it returns, rolled back when it throws. */
	protected void executeInTransaction(TransactionBlock block) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			block.doInTransaction(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public interface TransactionBlock {
		void doInTransaction(SQLiteDatabase db);
	}

	public abstract static class RowMapper<T> {

		public abstract T mapRow(Cursor cursor, int row);

		protected String getString(Cursor cursor, String column) {
			return cursor.getString(cursor.getColumnIndexOrThrow(column));
		}
	}
}
