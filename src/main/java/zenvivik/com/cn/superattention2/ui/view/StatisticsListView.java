/*
 * Semi-transparent overlay that shows stored statistics records as a table, ten per page, with
 * previous and next page buttons. The first child of ll_list is the header row, and children from
 * index 1 on hold the data rows. setAdapter fills these rows from the adapter or, when the adapter
 * has no data yet, asks DBEngine to load the current page. The view registers with the Otto bus
 * when constructed and re-runs setAdapter on each RefreshDataEvent, so onDestroy must be called to
 * unregister it. draw lays white grid lines over the table after the children are drawn.
 */
package zenvivik.com.cn.superattention2.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.StatisticsAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.engine.DBEngine;
import zenvivik.com.cn.superattention2.event.RefreshDataEvent;

public class StatisticsListView extends FrameLayout implements View.OnClickListener {
    private final Context context;
    public TextView tv_start;
    private LinearLayout ll_list;
    private View root;
    private StatisticsAdapter adapter;
    private View ll_content;
    private Paint paint;
    private TextView tv_pre_page;
    private TextView tv_next_page;
    /**
     * Read once in the constructor, so the paging limits ignore records added while this view
     * exists.
     */
    private final int totalCount;
    private int currentPage = 0;
    private static final int countPerPage = 10;

    public StatisticsListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0x88000000);
        this.context = context;
        App.getBus().register(this);
        inflate(context, R.layout.view_statistical_list, this);
        root = findViewById(R.id.root);
        ll_list = findViewById(R.id.ll_list);
        // Labels the header row's five cells: index, date, difficulty, time used and score.
        ViewGroup group = (ViewGroup) ll_list.getChildAt(0);
        ((TextView) group.getChildAt(0)).setText("序号");
        ((TextView) group.getChildAt(1)).setText("日期");
        ((TextView) group.getChildAt(2)).setText("难度");
        ((TextView) group.getChildAt(3)).setText("所用时间");
        ((TextView) group.getChildAt(4)).setText("成绩");
        tv_start = findViewById(R.id.btn_start);
        ll_content = findViewById(R.id.ll_content);
        tv_pre_page = findViewById(R.id.tv_pre_page);
        tv_pre_page.setOnClickListener(this);
        tv_next_page = findViewById(R.id.tv_next_page);
        tv_next_page.setOnClickListener(this);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        totalCount = DBEngine.getCountFromDB((Activity) context);
        // With ten or fewer records everything fits on page 0, so the next button starts hidden.
        if (totalCount <= countPerPage) {
            tv_next_page.setVisibility(INVISIBLE);
        }
    }

    public StatisticsListView(@NonNull Context context) {
        this(context, null);
    }

    public StatisticsListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void setBgColor(int color) {
        ll_content.setBackgroundColor(color);
        tv_start.setBackgroundColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Child positions are relative to ll_list, so they are shifted by the offsets of root and
        // ll_list into this view's coordinates. Every column line uses a header cell's left edge,
        // so data cells line up only if they share the header's column widths.
        ViewGroup titleGroup = (ViewGroup) ll_list.getChildAt(0);
        int left = root.getLeft() + ll_content.getPaddingLeft();
        int right = root.getRight() - ll_content.getPaddingRight();
        int top = root.getTop() + ll_list.getTop();
        int bottom = root.getTop() + ll_list.getBottom();
        canvas.drawLine(right, top, right, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        for (int i = 0; i < titleGroup.getChildCount(); i++) {
            int x = left + titleGroup.getChildAt(i).getLeft();
            canvas.drawLine(x, top, x, bottom, paint);
        }

        // Draws one horizontal line at the top of each row, including the header. Together with
        // the bottom border drawn above, this closes the grid.
        for (int i = 0; i < ll_list.getChildCount(); i++) {
            int y = top + ll_list.getChildAt(i).getTop();
            canvas.drawLine(left, y, right, y, paint);
        }
    }

    public StatisticsAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(StatisticsAdapter adapter) {
        // Clears the holders of all data rows before binding again, so rows beyond the new item
        // count do not keep values from the previous page.
        if (this.adapter != null) {
            clearData();
        }
        this.adapter = adapter;
        if (adapter.data == null) {
            if (context instanceof Activity) {
                // Requests offset currentPage * 10 with limit 10. For example, page 2 asks for
                // records 20 to 29.
                DBEngine.getStatisticsBeanFromDb((Activity) context, currentPage * countPerPage, countPerPage);
            } else {
                throw new RuntimeException("the context must be an instance of Activity !");
            }
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Item i binds into child i + 1, skipping the header row.
                adapter.setItemData(ll_list.getChildAt(i + 1), i);
            }
        }
    }

    private void clearData() {
        for (int i = 1; i < ll_list.getChildCount(); i++) {
            StatisticsAdapter.ViewHolder holder = (StatisticsAdapter.ViewHolder) ll_list.getChildAt(i).getTag();
            if (holder != null) {
                holder.clear();
            }
        }
    }

    @Subscribe
    public void onRefreshDataEvent(RefreshDataEvent event) {
        setAdapter(adapter);
    }

    public void onDestroy() {
        App.getBus().unregister(this);
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_next_page) {
            tv_pre_page.setVisibility(VISIBLE);
            currentPage++;
            DBEngine.getStatisticsBeanFromDb((Activity) context, currentPage * countPerPage, countPerPage);
            // Hides the next button once this page reaches the end. With 25 records, page 1 gives
            // 20 < 25 and keeps it visible, while page 2 gives 30 >= 25 and hides it.
            if ((currentPage + 1) * countPerPage >= totalCount) {
                tv_next_page.setVisibility(INVISIBLE);
            }
        } else if (v == tv_pre_page) {
            tv_next_page.setVisibility(VISIBLE);
            currentPage--;
            DBEngine.getStatisticsBeanFromDb((Activity) context, currentPage * countPerPage, countPerPage);
            // Back on page 0 there is nothing earlier, so the previous button is hidden.
            if(currentPage==0){
                tv_pre_page.setVisibility(INVISIBLE);
            }
        }
    }
}
