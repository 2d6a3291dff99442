/*
 * Holds the statistics rows for a list that draws them itself through getCount and setItemData.
 * The constructor registers with the app's Otto bus. Each DataEvent replaces the data and posts a
 * RefreshDataEvent, so subscribers can redraw. Callers must call onDestroy to unregister. At most
 * ten rows are reported, and each row view caches its TextViews in a ViewHolder kept as the view
 * tag.
 */
package zenvivik.com.cn.superattention2.adapter;

import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.StatisticsBean;
import zenvivik.com.cn.superattention2.event.DataEvent;
import zenvivik.com.cn.superattention2.event.RefreshDataEvent;

public class StatisticsAdapter {
    public List<StatisticsBean> data;
    public StatisticsAdapter(List<StatisticsBean> data) {
        this.data = data;
        // Registering in the constructor means events can reach the instance as soon as it is
        // built.
        App.getBus().register(this);
    }

    //接收统计数据并通知刷新
    @Subscribe
    public void onDataEvent(DataEvent event) {
        // This cast is unchecked, so objData must be a List of StatisticsBean. A wrong type only
        // fails later, when a row is read.
        data = (List<StatisticsBean>) event.objData;
        // The refresh is posted after the data is swapped, so subscribers that redraw read the new
        // list.
        App.getBus().post(new RefreshDataEvent());
    }

    public void onDestroy() {
        // Without this call, the bus keeps the adapter registered and it keeps handling
        // DataEvents.
        App.getBus().unregister(this);
    }

    /**
     * 返回需要显示的条目数（最多10条）
     */
    public int getCount() {
        // For example, 15 rows return 10, 4 rows return 4, and null data returns 0.
        return data == null ? 0 : (data.size() > 10 ? 10 : data.size());
    }
    public void setItemData(View view, int position) {
        // The position must be below data.size(). Positions from getCount always are, because
        // getCount never exceeds the size.
        StatisticsBean statisticsBean = data.get(position);
        // A view with no tag gets its five TextViews looked up once and stored in a new holder.
        // Later binds reuse them. A view whose tag is not this ViewHolder fails the cast.
        if (view.getTag() == null) {
            view.setTag(new ViewHolder());
            ((ViewHolder) view.getTag()).tv_order = (TextView) view.findViewById(R.id.tv_order);
            ((ViewHolder) view.getTag()).tv_datetime = (TextView) view.findViewById(R.id.tv_datetime);
            ((ViewHolder) view.getTag()).tv_level = (TextView) view.findViewById(R.id.tv_level);
            ((ViewHolder) view.getTag()).tv_elapsed_time = (TextView) view.findViewById(R.id.tv_elapsed_time);
            ((ViewHolder) view.getTag()).tv_grade = (TextView) view.findViewById(R.id.tv_grade);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        //序号（从1开始）
        holder.tv_order.setText(""+(position+1));
        //日期+时间
        holder.tv_datetime.setText(statisticsBean.datetime);
        //难度级别
        holder.tv_level.setText(statisticsBean.level);
        //耗时
        holder.tv_elapsed_time.setText(statisticsBean.elapsed_time);
        //等级
        holder.tv_grade.setText(statisticsBean.grade);
    }
    /**
     * Caches the five row TextViews that setItemData fills.
     */
    public static class ViewHolder{
        public TextView tv_order;
        public TextView tv_datetime;
        public TextView tv_level;
        public TextView tv_elapsed_time;
        public TextView tv_grade;
        /**
         * Blanks all five fields. It needs every TextView to have been found first, or it throws a
         * NullPointerException.
         */
        public void clear() {
            tv_order.setText("");
            tv_datetime.setText("");
            tv_level.setText("");
            tv_elapsed_time.setText("");
            tv_grade.setText("");
        }
    }
}
