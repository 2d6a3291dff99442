/*
 * Runs a timed number-hunting game on an 11 by 11 grid of digits and reports every change through
 * events on the app bus. setLevel fills the grid with random digits for the level and sizes it,
 * initData resets what earlier taps changed, and start posts the target count and, only after
 * fresh data, starts a one-second countdown. Taps go through the grid's click listener. At level 0
 * each tap on an 8 counts on its own, while higher levels collect taps in currentSelectedItem
 * until checkClickNum can judge a group. The isGameFail and isGameSuccess flags stop all further
 * taps once either is set.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.CountGameAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;

/**
 * Function:数数训练
 */
public class FindNumGame implements IGame<ArrayList<String>> {
    /**
     * Used both as the grid's column count and as its row count, and as the index step between
     * vertically neighbouring cells.
     */
    private static final int COLUMNS = 11;
    private int itemSpacing;
    private Handler handler = new Handler();
    /**
     * Reset to zero by start only after initData; totalCount and level are set by setLevel.
     */
    private int correctPart,// 找中的次数
            errorPart,//找错次数
            totalCount,//总共要找的数量
            level;
    private ViewGroup gameView;
    private TextView tv_describe;
    private int gameTime = 18;
    private boolean isGameFail, isGameSuccess;
    /**
     * Set by initData and cleared by start, so the timer and counters restart only once per data
     * load.
     */
    private boolean isDataChanged;
    private CountGameAdapter findNumGameAdapter;
    private Random random;

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> currentSelectedItem = new HashMap<>();
    private Context context;
    private ArrayList<String> list;
    private String[] describe = new String[]{
            "说明：请在18秒内找出18个8",
            "说明：请在18秒内找出9组相邻的且和为10的两个数",
            "说明：请在请在18秒内找出6组相邻且和为15的三个数"
    };
    /**
     * hidedViews holds cells made invisible after a correct find, and alphaViews holds cells
     * dimmed while pending; initData restores both lists before new data is shown.
     */
    private ArrayList<View> hidedViews = new ArrayList<>(), alphaViews = new ArrayList<>();
    private GridView gv;
    /**
     * Each tick first decrements gameTime and then posts it, so starting from 18 the first post
     * after one second carries 17.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));//剩余时间
            // When time runs out and the player has not won, the fail event is posted and taps are
            // locked, except in guide mode, where the timer only stops.
            if (gameTime <= 0 && !isGameSuccess) {
                if (!isGuide()) {
                    App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
                    isGameFail = true;
                }
                cancelTimer();
                return;
            }
            // Reschedules itself, so the countdown runs until cancelTimer removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @SuppressLint("InflateParams")
    FindNumGame(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gameView = (ViewGroup) inflater.inflate(R.layout.view_num_game, null);
        gv = (GridView) gameView.findViewById(R.id.gv);
        findNumGameAdapter = new CountGameAdapter(context, null, R.layout.item_find_num_game);//适配器
        View view = inflater.inflate(R.layout.item_find_num_game, null);//item
        // Measuring with spec 0 (UNSPECIFIED) gives the item layout's natural size, which setLevel
        // uses to size the grid.
        view.measure(0, 0);
        itemWidth = view.getMeasuredWidth();
        itemHeight = view.getMeasuredHeight();
        gv.setAdapter(findNumGameAdapter);
        gv.setNumColumns(COLUMNS);
        // The spacing is the base padding dimension minus 1dp, applied to both axes.
        itemSpacing = (int) context.getResources().getDimension(R.dimen.act_base_train_info_padding) - SizeUtils.dp2px(1);
        gv.setHorizontalSpacing(itemSpacing);
        gv.setVerticalSpacing(itemSpacing);
        random = new Random();
        tv_describe = (TextView) gameView.findViewById(R.id.tv);
        gv.setOnItemClickListener((parent, itemView, position, id) -> {
            TextView tv = (TextView) itemView.findViewById(R.id.tv);
            if (isGameFail) {
                return;
            }
            if (isGameSuccess) {
                return;
            }
            // A dimmed cell is already pending, so ignoring it keeps a double tap from counting
            // twice.
            if (alphaViews.contains(tv)) {
                return;//防止每次点击同一个item都去判断是否正确（alpha=1说明已经正常显示）
            }
            tv.setAlpha(.5f);
            alphaViews.add(tv);//保存点击过的视图
            // Cell text always comes from getData as digits 1 to 9, so the parse cannot fail on
            // generated data.
            int num = Integer.parseInt(tv.getText().toString());//获取点击项的值
            if (level == 0) {//初级游戏逻辑：点击8
                if (num != 8) {
                    errorPart++;
                    App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));
                } else {
                    correctPart++;
                    // A found 8 is hidden and added to hidedViews so initData can show it again
                    // later.
                    itemView.setVisibility(View.INVISIBLE);//隐藏正确的item
                    hidedViews.add(itemView);
                    tv.setAlpha(1);//恢复正常显示
                    App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
                    if (correctPart == totalCount) {
                        App.getBus().post(new GameEvent(GameEvent.SUCCESS, gameTime));//游戏成功的时候的剩余时间
                        isGameSuccess = true;
                    }
                }
            } else if (level == 1) {//中级游戏逻辑：点击相邻的且和为10的两个数
                checkClickNum(position, num, 1, 10);
            } else {//高级逻辑：点击相邻的且和为15的3个数
                checkClickNum(position, num, 2, 15);
            }
        });
    }

    private int itemWidth, itemHeight;

    public ViewGroup getGameView() {
        return gameView;
    }

    /**
     * 判断点击的item相邻且和正确则隐藏这些item
     * @param position item的位置
     * @param num      item的值
     * @param threshold 选中数超过该值时开始判断
     * @param sum      判断的和（无论是相邻的两个数还是三个数还是多个数其和必须相等）
     */
    private void checkClickNum(int position, int num, int threshold, int sum) {
        // The tap is stored first, and the group is judged only when more than threshold taps are
        // held: two for level 1 (threshold=1) and three for level 2 (threshold=2).
        currentSelectedItem.put(position, num);//保存点击的item，position为索引，num为值

        if (currentSelectedItem.size() <= threshold) {//点击数
            return;
        }

        Integer[] indexes = new Integer[]{};//位置
        Integer[] values = new Integer[]{};//值

        // keySet and values come from the same map, so they line up index for index; the sum does
        // not depend on their order.
        indexes = currentSelectedItem.keySet().toArray(indexes);//转换为Integer数组
        values = currentSelectedItem.values().toArray(values);
        // Example at level 1: taps on position 12 (value 3) and position 13 (value 7) differ by 1
        // and sum to 10, so the pair counts and both cells are hidden.
        if (isPositionNear(indexes)) {//所点击的item 是否相邻
            if (arrSum(values) == sum) {//所点击的item和 是否相等
                correctPart++;//正确数+1
                for (View view : alphaViews) {//恢复可见
                    view.setAlpha(1);
                }
                alphaViews.clear();
                for (int index : indexes) {
                    // Uses the adapter position as the child index of the grid.
                    View view = gv.getChildAt(index);
                    hidedViews.add(view);
                    view.setVisibility(View.INVISIBLE);
                }
                App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
                if (correctPart == totalCount) {//是否已经全部找完
                    App.getBus().post(new GameEvent(GameEvent.SUCCESS, gameTime));
                    isGameSuccess = true;
                }
                // Clearing the selection after a hit lets the next group start empty.
                currentSelectedItem.clear();//清空已选择的item
                return;
            }
        }
        //做到这一步说明点击错误了
        for (View view : alphaViews) {//恢复可见
            view.setAlpha(1);
        }
        alphaViews.clear();//清空集合
        currentSelectedItem.clear();//清空已选择的item
        errorPart++;
        App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));
    }

    /**
     * 求数组的和
     * @param arr
     * @return
     */
    private int arrSum(Integer[] arr) {
        int result = 0;
        for (int data : arr) {
            result += data;
        }
        return result;
    }

    /**
     * 判断每个index是否都与其中某个index相邻（同一行左右或上下）
     * @param indexes
     * @return
     */
    private boolean isPositionNear(Integer... indexes) {
        // Every index is checked, and the inner loop also compares each index with itself, which
        // gives a difference of 0 and so never counts as a match.
        for (int i = 0; i < indexes.length; i++) {
            for (int j = 0; j < indexes.length; j++) {
                // A difference of 1 within one row means the cell beside it, so 10 and 11 (the end
                // of a row and the start of the next) do not match, and a difference of COLUMNS
                // (11) means the cell straight above or below, for example 5 and 16.
                if ((Math.abs(indexes[i] - indexes[j]) == 1 && indexes[i] / COLUMNS == indexes[j] / COLUMNS || Math.abs(indexes[i] - indexes[j]) == COLUMNS)) {
                    //找到相邻的则检查下一个
                    break;
                } else if (j == indexes.length - 1) {
                    return false;//如果不相邻直接退出方法
                }
            }
        }
        return true;
    }

    @Override
    public void start() {
        // Drops half-finished selections, for example after a cancel through the control buttons.
        currentSelectedItem.clear();
        isGameSuccess = false;
        isGameFail = false;
        // Posted on every call, even when the timer is not restarted.
        App.getBus().post(new GameEvent(GameEvent.START, totalCount));//游戏开始 参数为需要找出的总数
        if (isDataChanged) {//在初识化之后才会进来
            correctPart = 0;
            errorPart = 0;
            isDataChanged = false;
            startTimer();
        }
    }

    @Override
    public void initData(int level, ArrayList<String> data) {
        setLevel(level);
        isDataChanged = true;
        for (View view : alphaViews) {
            view.setAlpha(1);
        }
        alphaViews.clear();
        for (View view : hidedViews) {
            view.setVisibility(View.VISIBLE);
        }
        hidedViews.clear();
    }

    public void getData() {
        list = new ArrayList<>();
        switch (level) {
            case 0:
                for (int i = 0; i < 18; i++) {
                    list.add("8");
                }
                // Level 0 gets exactly 18 eights, and the other 103 of the 121 cells are drawn
                // from 1 to 9, excluding 8, so the target count is reachable and exact.
                while (list.size() < COLUMNS * COLUMNS) {
                    int n = random.nextInt(9) + 1;
                    if (n != 8) {
                        list.add(n + "");
                    }
                }
                break;
            case 1:
                // Levels 1 and 2 draw all 121 cells uniformly from 1 to 9, so the number of valid
                // pairs or triples depends on chance.
                while (list.size() < COLUMNS * COLUMNS) {
                    int n = random.nextInt(9) + 1;//1到9
                    list.add(n + "");
                }
                break;
            case 2:
                while (list.size() < COLUMNS * COLUMNS) {
                    int n = random.nextInt(9) + 1;
                    list.add(n + "");
                }
                break;
        }
        // Shuffling scatters the fixed block of eights that level 0 adds first.
        Collections.shuffle(list);//打乱数据
    }

    @Override
    public void restart(int level, ArrayList<String> data) {
        // Order matters: cancelGame stops the old countdown, initData sets isDataChanged, and
        // start then starts a fresh timer.
        cancelGame();
        initData(level);
        start();
    }

    public void restart(int level) {
        restart(level, null);
    }

    public void initData(int level) {
        initData(level, null);
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
        // describe has three entries, so a level outside 0 to 2 throws here, before the switch
        // runs.
        tv_describe.setText(describe[level]);
        switch (level) {
            case 0:
                totalCount = 18;
                gameTime = 18;
                break;
            case 1:
                totalCount = 9;
                gameTime = 18;
                break;
            case 2:
                totalCount = 6;
                gameTime = 18;
                break;
        }
        //单位：px
        int newWidth = (itemWidth + itemSpacing) * COLUMNS - itemSpacing;
        // Uses COLUMNS for the row count as well, so the grid is laid out as 11 by 11.
        int newHeight = (itemHeight + itemSpacing) * COLUMNS - itemSpacing;
        gv.getLayoutParams().width = newWidth;
        gv.getLayoutParams().height = newHeight;
        gv.requestLayout();
        // New data is generated on every level set, then handed to the adapter.
        getData();
        findNumGameAdapter.setDatas(list);
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    /**
     * 取消计时器
     */
    @Override
    public void cancelTimer() {
        handler.removeCallbacks(timer);
    }

    /**
     * 开启计时器
     */
    @Override
    public void startTimer() {
        // The first tick comes one second after the start.
        handler.postDelayed(timer, 1000);
    }

    @Override
    public void cancelGame() {
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        cancelGame();
    }

    public boolean isGuide() {
        return context instanceof BaseTrainActivity && ((BaseTrainActivity) context).needGuide();
    }

    private boolean waitForGuideShow() {
        return isGuide() && !((BaseTrainActivity) context).isGuiding();
    }

    /**
     * Index 1 gives the description text. Higher indexes give the cells that hold 8, in list
     * order, so i=2 is the first 8 and i=3 the second.
     */
    public View getGuideView(int i) {
        if (i == 1) {
            return tv_describe;
        } else {
            ArrayList<Integer> positions = new ArrayList<>();
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).equals("8")) {
                    positions.add(j);
                }
            }
            return gv.getChildAt(positions.get(i - 2));
        }
    }
}
