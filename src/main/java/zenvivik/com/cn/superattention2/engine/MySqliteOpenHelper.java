package zenvivik.com.cn.superattention2.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This holds a single helper for statistical.db, shared by every DBEngine call.
 */
public class MySqliteOpenHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private static SQLiteOpenHelper sqlHelper;

    private MySqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The null check is unsynchronized. The helper keeps the application context of the first
     * Context passed, so no screen is held after it is destroyed.
     */
    public static SQLiteOpenHelper getSqlHelper(Context context) {
        if (sqlHelper == null) sqlHelper = new MySqliteOpenHelper(context.getApplicationContext(), "statistical.db", null, VERSION);
        return sqlHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // INTEGER PRIMARY KEY AUTOINCREMENT gives each inserted row a rising _id, so ordering by
        // _id follows insert order.
        sqLiteDatabase.execSQL("create table statistical(_id integer primary key autoincrement,datetime varchar(40),level varchar(10),elapsed_time varchar(40),grade varchar(20),type varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
