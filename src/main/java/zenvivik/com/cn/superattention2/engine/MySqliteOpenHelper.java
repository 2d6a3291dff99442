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
     * The null check is unsynchronized. The first Context passed is the one the helper keeps.
     */
    public static SQLiteOpenHelper getSqlHelper(Context context) {
        if (sqlHelper == null) sqlHelper = new MySqliteOpenHelper(context, "statistical.db", null, VERSION);
        return sqlHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // In SQLite, "int AUTO_INCREMENT" does not give automatic ids the way INTEGER PRIMARY KEY
        // does, so _id can be NULL for inserted rows and ordering by _id may not follow insert
        // order.
        sqLiteDatabase.execSQL("create table statistical(_id int AUTO_INCREMENT,datetime varchar(40),level varchar(10),elapsed_time varchar(40),grade varchar(20),type varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
