/*
 * A listening game that plays a voice clip and then gives the player a short countdown to click
 * the numbered grid cells that appear in the item's title list. The owner calls initData (which
 * sets the level and lays out the grid) and then start; start replays the clip, and the first
 * playback completion after initData starts the one-second countdown ticks. Clicks and timer ticks
 * share the correct, error and flag state and report progress as GameEvent posts on the App bus.
 * cancelGame only stops the countdown, and onDestroy also releases the player.
 */
package zenvivik.com.cn.superattention2.ui.audition;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.OmissionGameAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.MistakenBean;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

public class MistakenGame implements IGame<MistakenBean.AuditionItem> {

    /**
     * Column count for level 0 with the larger item layout; every other level uses
     * COLUMNS_FOR_SMALL with the small item layout.
     */
    private static final int COLUMNS = 6;
    private static final int COLUMNS_FOR_SMALL = 12;
    //ItemView的间隔
    private final static int ITEM_SPACING = 30;
    //Gridview的父View
    private final View gameView;
    private final LayoutInflater inflater;
    private final MusicHelper musicHelper;
    /**
     * Set only outside the guide, when the error limit is reached or the countdown runs out, and
     * cleared again by start; while it is true, clicks are ignored.
     */
    public boolean isGameFail;
    public int errorPart;
    private int level;
    private Context context;
    private boolean isGuide;
    private final OmissionGameAdapter mistakenGameAdapter;
    private final OmissionGameAdapter mistakenGameAdapterSmall;
    /**
     * Must be assigned through initData before setLevel, start or any click, since all of them
     * read its title, text or voiceName.
     */
    private MistakenBean.AuditionItem data;
    //答对的个数
    private int correctPart;
    //游戏成功
    private boolean isGameSuccess;
    //表示游戏数据是否改变了
    private boolean isDataChanged;
    //初始化
    private boolean isInited;
    //游戏时间
    private int gameTime;

    public MistakenGame(Context mContext) {
        context = mContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gameView = inflater.inflate(R.layout.view_mistaken_game, null);
        gv = (GridView) gameView.findViewById(R.id.gv);
        mistakenGameAdapter = new OmissionGameAdapter(context, null, R.layout.item_mistaken_game);
        mistakenGameAdapterSmall = new OmissionGameAdapter(context, null, R.layout.item_mistaken_game_small);
        gv.setHorizontalSpacing(ITEM_SPACING);
        gv.setVerticalSpacing(60);

        //设置游戏点击事件
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //游戏失败和成功不相应点击事件
                if (isGameFail || isGameSuccess)
                    return;
                //等待引导显示
                if (waitForGuideShow())
                    return;
                //表示答对了，禁止再次点击
                if (!view.isEnabled())
                    return;
                //条目的索引从0开始
                if (data.title.contains((position + 1) + "")) {
                    // Disabling the view marks the cell as found and blocks a second count;
                    // correctViews keeps it so start can enable it again.
                    view.setEnabled(false);
                    correctViews.add(view);
                    correctPart++;
                    App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
                    // Success needs as many correct clicks as there are title entries;
                    // isGameSuccess is set even in the guide, so later clicks stop, but event 3 is
                    // posted only outside it.
                    if (correctPart == data.title.size()) {
                        if (!isGuide)
                            App.getBus().post(new GameEvent(GameEvent.SUCCESS, gameTime));
                        isGameSuccess = true;
                        cancelGame();
                        musicHelper.stopMusic();
                    }
                } else {
                    errorPart++;
                    App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));
                    // An exact match, so the third wrong click ends the round; in the guide
                    // isGameFail stays false, so clicks are still handled after the timer is
                    // cancelled.
                    if (errorPart == availableErrorPart) {
                        if (!isGuide) {
                            App.getBus().post(new GameEvent(GameEvent.FAIL));
                            isGameFail = true;
                        }
                        cancelGame();
                        musicHelper.stopMusic();
                    }
                }
            }
        });
        // Created after the listener is attached, which is fine because the listener only reads
        // musicHelper when a click arrives, after the constructor has finished.
        musicHelper = new MusicHelper(context);
    }

    //允许出错的次数
    public int availableErrorPart = 3;
    //答对的条目View
    private ArrayList<View> correctViews = new ArrayList<>();

    public View getGameView() {
        return gameView;
    }

    /**
     * index is 1-based into title, and the cell number stored there is turned into a
     * 0-based child index; if title.get(0) is "4", child 3 is returned.
     */
    public View getGuideView(int index) {
        //listView中条目的位置从0开始
        return gv.getChildAt(Integer.parseInt(data.title.get(index - 1)) - 1);
    }

    public void setGuide(boolean isGuiding) {
        isGuide = isGuiding;
    }

    /**
     * 等待引导条显示出来，如果没有显示出来，会阻碍游戏引导
     *
     * @return 是否等待引导条引导
     */
    private boolean waitForGuideShow() {
        // Returns true only in guide mode while the hosting BaseTrainActivity is not yet showing
        // its guide, so early clicks do not disturb the guide steps.
        return isGuide && context instanceof BaseTrainActivity && !(((BaseTrainActivity) context).isGuiding());
    }


    @Override
    public void start() {
        // Event 0 carries the number of cells to find, and the reset below lets the same data be
        // played again.
        App.getBus().post(new GameEvent(GameEvent.START_DELAYED, data.title.size()));
        for (View view : correctViews) view.setEnabled(true);
        correctViews.clear();
        isGameSuccess = false;
        isGameFail = false;
        correctPart = 0;
        errorPart = 0;
        // The completion listener starts the countdown only after the clip ends, so the player
        // hears it in full before time starts running.
        musicHelper.playAssetsMusic("sound/mistaken/" + data.voiceName + ".mp3",
                onCompletionListener);
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    @Override
    public void cancelTimer() {
        handler.removeCallbacks(timer);
    }

    @Override
    public void startTimer() {
        // The first tick comes one second later; each tick schedules the next one itself.
        handler.postDelayed(timer, 1 * 1000);
    }

    @Override
    public void initData(int lev, MistakenBean.AuditionItem auditionItem) {
        // data is assigned before setLevel because setLevel reads data.text to fill the adapter
        // and size the grid.
        data = auditionItem;
        setLevel(lev);
        isDataChanged = true;
        isNewGame = true;
        isInited = true;
    }

    @Override
    public void restart(int lev, MistakenBean.AuditionItem auditionItem) {
        // The running countdown is stopped before new data is loaded and start plays the clip
        // again, so two timers cannot overlap.
        cancelGame();
        initData(lev, auditionItem);
        start();
    }

    @Override
    public void setLevel(int lev) {
        level = lev;
        int numColumns;
        View childItemView;
        OmissionGameAdapter adapter;
        // Level 0 uses 6 columns with the large item layout; other levels use 12 columns with the
        // small layout.
        if (level == 0) {
            numColumns = COLUMNS;
            childItemView = inflater.inflate(R.layout.item_mistaken_game, null);
            adapter = mistakenGameAdapter;
        } else {
            numColumns = COLUMNS_FOR_SMALL;
            childItemView = inflater.inflate(R.layout.item_mistaken_game_small, null);
            adapter = mistakenGameAdapterSmall;
        }
        // Every call to setLevel resets the countdown to 5 seconds.
        gameTime = 5;
        //设置规定列数
        gv.setNumColumns(numColumns);
        gv.setAdapter(adapter);
        adapter.setDatas(AppUtils.strToArrayList(data.text));
        // Measuring with 0, 0 (UNSPECIFIED in both directions) gives the item's natural size,
        // because it has no parent yet.
        childItemView.measure(0, 0);
        int childItemWidth = childItemView.getMeasuredWidth();
        int childItemHeight = childItemView.getMeasuredHeight() + ITEM_SPACING * 2;
        //按条目总数计算GridView的高度和宽度
        int gwHeight = childItemHeight * data.text.length() / numColumns - 2 * ITEM_SPACING;
        // For example, 6 columns of width w give 6*(w+30)-30, with no gap after the last column.
        int gwWidth = numColumns * (childItemWidth + ITEM_SPACING) - ITEM_SPACING;
        gv.getLayoutParams().width = gwWidth;
        gv.getLayoutParams().height = gwHeight;
        gv.requestLayout();
    }

    private boolean isNewGame;

    @Override
    public void cancelGame() {
        // Posts event 6 and stops the countdown; the voice clip keeps playing unless the caller
        // stops it.
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        musicHelper.stopMusic();
        musicHelper.destoryPlayer();
        cancelGame();
    }

    public void onPause() {
        musicHelper.pauseMusic();
    }

    public void onResume() {
        musicHelper.restartMusic();
    }

    //显示GridView的范围
    private GridView gv;

    private Handler handler = new Handler();

    //倒计时
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // The time is decremented before it is posted, so starting from 5 the ticks show 4, 3,
            // 2, 1, 0.
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
            // The loop keeps rescheduling while time is left or the round was won; at 0 without
            // success, the round fails (outside the guide only) and ticks stop.
            if (gameTime > 0 || isGameSuccess) {
                handler.postDelayed(this, 1 * 1000);
            } else {
                if (!isGuide) {
                    App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
                    isGameFail = true;
                }
                cancelTimer();
            }
        }
    };

    class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            //播放音乐完成

            if (isDataChanged) {
                App.getBus().post(new GameEvent(GameEvent.START));
                isDataChanged = false;
                startTimer();
            }
        }
    }

    private final MyOnCompletionListener onCompletionListener = new MyOnCompletionListener();
}
