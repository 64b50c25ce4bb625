/*
 * Opens the app's local SQLite database named "main" and creates its two tables from SQL text kept
 * in string resources. Each static helper builds a new helper object with version CurDbVersion and
 * returns its writable or readable connection.
 */
package BWP.MobileSale.Config;

import BWP.MobileSale.R;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SaleDataBase extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the database file when a
	 * connection is opened.
	 */
	public static int CurDbVersion = 1;

	Context mContext;

	public static SQLiteDatabase getWritableDatabase(Context context) {
		return new SaleDataBase(context, "main", null, CurDbVersion)
				.getWritableDatabase();
	}

	public static SQLiteDatabase getReadableDatabase(Context context) {
		return new SaleDataBase(context, "main", null, CurDbVersion)
				.getReadableDatabase();
	}

	public SaleDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database is first created, and reads the SQL from resources through
		// mContext, which the constructor sets.
		String sql = mContext.getString(R.string.createTable_ClientGoods);
		db.execSQL(sql);
		sql = mContext.getString(R.string.createTable_ClientBuyer);
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
