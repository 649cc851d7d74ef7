package com.velneria.box.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneria.box.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Opens the bundled city database, copying it out of the raw resource on first use.
 */
public class DBManager {
    
    private final int BUFFER_SIZE = 400000;
    private static final String DB_NAME = "city.db"; //保存的数据库文件名
    private static String PATH;
    private SQLiteDatabase db;
    private static Context mContext;
    private DBHelper helper;
    public DBManager(Context context) {
    	mContext = context;
    	helper = new DBHelper(context);
        // The query methods run on db, which is this helper database until openDatabase replaces
        // it with the city database.
        db = helper.getWritableDatabase();
        PATH = mContext.getFilesDir()+mContext.getPackageName()+DB_NAME;
    }

    public SQLiteDatabase openDatabase() {
        this.db = this.openCityDB(PATH);
        return db;
    }
    
    /**
     * The file is copied only when it is missing, so an existing copy is kept as it is. The copy
     * goes to a part file that takes the name only once it is whole, so a copy cut short is made
     * again next time. Returns null if the copy or the open fails.
     */
    private SQLiteDatabase openCityDB(String dbfile) {
    	SQLiteDatabase database = null;
		try {
			if (!(new File(dbfile).exists())) {
				InputStream is = mContext.getResources().openRawResource(
						R.raw.city);
				FileOutputStream fos = new FileOutputStream(dbfile + ".part");
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				new File(dbfile + ".part").renameTo(new File(dbfile));
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return database;
    }
    
    /**
     * The caller must close the returned cursor.
     */
    public Cursor queryAllCity(){
    	String sql = "select city,firstpy,allpy from city where tag=1 order by allpy asc";
    	return db.rawQuery(sql, null);
    }

    public Cursor queryByLike(String like){
    	String sql = "select city,province,allpy from city where tag=1 and (allfirstpy like ? or allpy like ? or city like ?) order by allpy asc";
    	// Prefix match: "bei" becomes "bei%". Any % or _ in the input also acts as a wildcard.
    	String pattern = like+"%";
    	return db.rawQuery(sql, new String[]{pattern, pattern, pattern});
    }

    public Cursor queryAllProvince(){
    	String sql = "select province from city group by province order by _id asc;";
    	return db.rawQuery(sql, null);
    }

    public Cursor queryCitybyProvince(String province){
    	String sql = "select city from city where province=? and tag=1";
    	return db.rawQuery(sql, new String[]{String.valueOf(province)});
    }
}
