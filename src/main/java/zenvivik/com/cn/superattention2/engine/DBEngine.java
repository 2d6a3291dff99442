/*
 * Stores and reads test results in the statistical table of one shared SQLite database. Writes and
 * paged reads run as background tasks through AppUtils.runAsync, and the read posts its list as a
 * DATA_INITED DataEvent on the UI thread. The row count runs on the caller's thread and returns
 * its value directly. Readers take the type key from the calling Activity's simple class name, so
 * each screen sees only rows whose type matches its own name.
 */
package zenvivik.com.cn.superattention2.engine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.StatisticsBean;
import zenvivik.com.cn.superattention2.event.DataEvent;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class DBEngine {

    /*
    *
    * 将测试信息写入数据库
    *
    */
    public static void writeStatisticsBeanToDb(final Context context,final StatisticsBean bean) {
        AppUtils.runAsync(() -> {
            SQLiteOpenHelper sqlOpenHelper=MySqliteOpenHelper.getSqlHelper(context);
            SQLiteDatabase db = sqlOpenHelper.getWritableDatabase();
            // If the helper's database is not open, the same file is opened directly.
            if (!db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("statistical.db"), null);
            }
            // If the database still cannot be opened, the bean is not written and nothing is
            // reported.
            if (db.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put("datetime", bean.datetime);
                cv.put("elapsed_time", bean.elapsed_time);
                cv.put("grade", bean.grade);
                cv.put("level", bean.level);
                cv.put("type", bean.type);
                // The database stays open: it belongs to the shared helper and its other users.
                db.insert("statistical", null, cv);
            }
        });
    }

    /*
    * 从数据库中读取
    * */
    public static void getStatisticsBeanFromDb(final Activity activity,final int start,final int limit) {
        AppUtils.runAsync(() -> {
            List<StatisticsBean> mStatisticsBeans = new ArrayList<>();
            SQLiteOpenHelper sqlOpenHelper=MySqliteOpenHelper.getSqlHelper(activity);
            SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
            if (!db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("statistical.db"), null);
            }
            if (db.isOpen()) {
                // Rows stored under any other type value never appear on this screen.
                String tableName = activity.getClass().getSimpleName();
                // Rows come oldest first by _id. The limit string "start,limit" is SQLite's
                // offset,count form, so start 20 and limit 10 returns the 21st to 30th rows.
                Cursor cursor = db.query("statistical",
                        new String[]{"datetime", "level", "elapsed_time", "grade", "_id"}
                        , "type=?", new String[]{tableName}, null, null,
                        "_id", start + "," + limit);
                // getString indices follow the projection order above: datetime, level,
                // elapsed_time, grade.
                while (cursor.moveToNext()) {
                    StatisticsBean mStatisticsBean = new StatisticsBean(activity.getClass().getSimpleName(),
                            cursor.getString(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3));
                    mStatisticsBeans.add(mStatisticsBean);
                }
                cursor.close();
                // Posting on the UI thread lets subscribers update views; a page with no rows
                // still posts an empty list.
                activity.runOnUiThread(() -> App.getBus().post(new DataEvent(DataEvent.DATA_INITED, mStatisticsBeans)));
            }
        });
    }

    /*
     * 获取数据库中当前类型数据的条数
     * */
    public static int getCountFromDB(final Activity activity){
        // Runs on the caller's thread, unlike the other two methods.
        int count=0;
        SQLiteOpenHelper sqlOpenHelper=MySqliteOpenHelper.getSqlHelper(activity);
        SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
        if (!db.isOpen()) {
            db = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("statistical.db"), null);
        }
        if (db.isOpen()){
            String countSql="select count(*) from statistical where type= \"" + activity.getClass().getSimpleName()+"\"";
            Cursor cursor=db.rawQuery(countSql,null);
            // count(*) yields one row; the method returns 0 when the database cannot be opened.
            if (cursor.moveToNext()){
                count=cursor.getInt(0);
                cursor.close();
                return count;
            }
        }
        return count;
    }
}
