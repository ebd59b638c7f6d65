/*
 * Opens the local travel.db through SqliteBaseService at schema version 1, creating the airport
 * and airline tables when the database is first made.
 */
package cn.com.ixdato.travel.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syledex.core.android.db.SqliteBaseService;

/**
 * 本地数据库（机场、航空公司）
 */
public class TravelDbService extends SqliteBaseService {

	private static final String DATABASE_NAME = "travel.db";

	/**
	 * The tables below are created only in onCreate, so changing the schema here does not alter a
	 * database that already exists.
	 */
	private static final int DATABASE_VERSION = 1;

	public TravelDbService(Context context) {
		super(context, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	protected void onCreate(SQLiteDatabase db) {
		// Both tables share one column layout; id is the integer primary key and is separate from
		// the airport_id and airline_id columns.
		db.execSQL("create table airport (id integer primary key, airport_id integer, iata_code text, display_name text, nature text, alphabet text, pinyin text)");
		db.execSQL("create table airline (id integer primary key, airline_id integer, iata_code text, display_name text, nature text, alphabet text, pinyin text)");
	}
}
