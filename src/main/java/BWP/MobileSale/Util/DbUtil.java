/*
 * Checks whether a SQLite table exists and hands out writable or readable databases, both taken
 * from SaleDataBase.
 */
package BWP.MobileSale.Util;

import BWP.MobileSale.Config.SaleDataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtil {
	
	public boolean TableExists(SQLiteDatabase db, String tableName) {
	       boolean result = false;
	        
	        // Looks in sqlite_master for at most one table row with this name; the name is bound
	        // as a parameter, so it is matched literally.
	        Cursor c = db.rawQuery("select * from sqlite_master where type='table' and name=? limit 0,1",
            		new String[] {tableName});
	        
	        result = c.getCount() > 0;
	        // Closed before returning so the cursor is released whatever the count.
	        c.close();
	     
	        return result;
	    }
	
	public SQLiteDatabase getWritableDatabase(Context context)
	{
		return SaleDataBase.getWritableDatabase(context);
	}
	
	public SQLiteDatabase getReadableDatabase(Context context)
	{
		return SaleDataBase.getReadableDatabase(context);
	}
}
