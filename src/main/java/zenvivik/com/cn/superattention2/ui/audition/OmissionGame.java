/*
 * Runs a timed tap-the-grid game: a five-column GridView shows the item's text, and a tap on a
 * cell whose 1-based position appears in the item's title list counts as correct, explodes that
 * cell and disables it, while any other tap counts as an error. Callers load data with initData
 * (which sizes the grid through setLevel) before start. start resets the counters and plays the
 * item's voice clip. Only when that clip finishes, and the round is not yet won, does the
 * completion listener start a one-second countdown on the Handler. Progress, win, fail and cancel
 * are all reported as GameEvent codes posted on App's bus.
 */
package zenvivik.com.cn.superattention2.ui.audition;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.OmissionGameAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.OmissionBean;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

import tyrantgit.explosionfield.ExplosionField;

/**
 * 选择进行的小游戏，需要实现Igame接口
 */
public class OmissionGame implements IGame<OmissionBean.AuditionItem> {
    /**
     * Used as the column gap and, doubled, as the row gap; setLevel uses the same values to
     * compute the grid's exact size.
     */
    private static final int ITEM_SPACING = 20;
    private final LayoutInflater inflater;
    private final View gameView;
    private final GridView gv;
    private final OmissionGameAdapter omissionGameAdapter;
    private final OmissionGameAdapter omissionGameAdapterSmall;
    private final MusicHelper musicHelper;
    private Context context;
    /**
     * Set by initData and cleared by the completion listener, so the countdown starts once per
     * loaded item even if a clip is played again.
     */
    private boolean isDataChanged;
    private boolean isNewGame;
    private boolean isInited;
    private boolean isGuide;
    private OmissionBean.AuditionItem data;
    /**
     * Set only by the countdown, and only outside guide mode; while true every tap is ignored.
     */
    public boolean isGameFail;
    // 采用 Handler 进行倒计时
    private Handler handler = new Handler();
    private MyOnCompletionListener onCompletionListener = new MyOnCompletionListener();

    private int level;
    private static final int COLUMNS = 5;
    private int gameTime;
    private boolean isGameSuccess;
    private int correctPart;
    public int errorPart;
    /**
     * attach2Window needs an Activity, so the constructor casts the context and would throw
     * ClassCastException for any other Context.
     */
    private ExplosionField mExplosionField;
    /**
     * 存储爆炸游戏的view实例，在reset的时候需要用到
     */
    private ArrayList<View> explodedViews = new ArrayList<>();

    public OmissionGame(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mExplosionField = ExplosionField.attach2Window((Activity) context);

        gameView = inflater.inflate(R.layout.view_omission_game, null);
        gv = (GridView) gameView.findViewById(R.id.gv);
        omissionGameAdapter = new OmissionGameAdapter(context, null, R.layout.item_omission_game);
        omissionGameAdapterSmall = new OmissionGameAdapter(context, null, R.layout.item_omission_game_small);
        gv.setNumColumns(COLUMNS);
        gv.setHorizontalSpacing(ITEM_SPACING);
        gv.setVerticalSpacing(ITEM_SPACING * 2);

        // 需要等到 view  完全加载完成后，才初始化爆炸游戏
        gv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs after every layout pass, so listeners are attached to whatever child views
                // the current adapter has produced, including after setLevel swaps adapters.
                initExplosion();
            }
        });

        musicHelper = new MusicHelper(context);
    }

    public View getGameView() {
        return gameView;
    }

    /**
     * 获取到 gv 的子view实例，给每一个子view实例添加爆炸游戏的监听
     */
    private void addListener(View root) {
        // Descends through nested groups so that only leaf views receive the click listener.
        if (root instanceof ViewGroup) {
            ViewGroup rootGroup = (ViewGroup) root;
            for (int i = 0; i < rootGroup.getChildCount(); i++) {
                addListener(rootGroup.getChildAt(i));
            }
        } else {
            root.setClickable(true);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While waitForGuideShow is true, taps are ignored entirely, neither counted
                    // nor disabled.
                    if (isGameFail || isGameSuccess || waitForGuideShow()) {
                        return;
                    }

                    // The index is taken from the leaf's parent, so a leaf must be a direct child
                    // of a grid item; tapping the third cell gives index 2, so the check below
                    // looks for "3".
                    int index = gv.indexOfChild((View) v.getParent());

                    // 如果点击的数字是正确的，则执行爆炸效果
                    if (data.title.contains((1 + index) + "")) {
                        correctPart++;
                        mExplosionField.explode(v);
                        explodedViews.add(v);

                        // 统计正确数量
                        App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
                        // In guide mode the game never wins. Otherwise, once every title number
                        // has been tapped, the timer is stopped at once and the win event carrying
                        // the remaining seconds follows 700 ms later.
                        if (!isGuide && correctPart == data.title.size()) {
                            // 游戏胜利
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    App.getBus().post(new GameEvent(GameEvent.SUCCESS, gameTime));
                                }
                            }, 700);
                            isGameSuccess = true;
                            cancelGame();
                        }

                        //点击了就不可以再点击
                        root.setOnClickListener(null);
                    } else {
                        errorPart++;
                        // 统计错误数量
                        App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));
                    }
                }
            });
        }
    }

    /**
     * In guide mode this is true while the hosting BaseTrainActivity is not guiding, so taps count
     * only during the guide. Outside guide mode, or in another activity, it is always false.
     */
    private boolean waitForGuideShow() {
        return isGuide && context instanceof BaseTrainActivity && !((BaseTrainActivity) context).isGuiding();
    }

    /**
     * 初始化爆炸游戏
     */
    public void initExplosion() {
        for (int i = 0; i < gv.getChildCount(); i++) {
            addListener(gv.getChildAt(i));
        }
    }

    /**
     * 重新初始化数据或销毁时，需要恢复 gv 的子 view 实例的属性
     */
    private void reset(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup rootGroup = (ViewGroup) root;
            for (int i = 0; i < rootGroup.getChildCount(); i++) {
                reset(rootGroup.getChildAt(i));
            }
        } else {
            root.setScaleX(1.0f);
            root.setScaleY(1.0f);
            root.setAlpha(1.0f);
        }
    }

    /**
     * 用于 Activity 端获取到指定 view 的实例
     */
    public View getGuideView(int index) {
        // index is 1-based into title, and each title entry is a 1-based cell number: with title
        // ["4","9"], getGuideView(1) returns grid child 3.
        return gv.getChildAt(Integer.parseInt(data.title.get(index - 1)) - 1);
    }

    public void setGuide(boolean isGuide) {
        this.isGuide = isGuide;
    }

    @Override
    public void start() {
        // The timer is not started here; it waits for the voice clip to finish.
        App.getBus().post(new GameEvent(GameEvent.START_DELAYED, data.title.size()));
        isGameSuccess = false;
        isGameFail = false;
        correctPart = 0;
        errorPart = 0;
        // 播放 Assets 下的 标题
        musicHelper.playAssetsMusic("sound/omission/" + data.voiceName + ".mp3", onCompletionListener);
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
        // The first tick fires one second after this call, and each tick reschedules the next.
        handler.postDelayed(timer, 1000);
    }

    @Override
    public void initData(int level, OmissionBean.AuditionItem auditionItem) {
        // Exploded cells are left shrunk and transparent, so they are restored before new data
        // reuses the grid.
        for (View view : explodedViews) {
            reset(view);
        }
        explodedViews.clear();
        this.data = auditionItem;
        setLevel(level);
        isDataChanged = true;
        isNewGame = true;
        isInited = true;
    }

    @Override
    public void restart(int level, OmissionBean.AuditionItem auditionItem) {
        // The timer and a pending win post are cancelled first, so neither can run against the
        // new data.
        cancelGame();
        handler.removeCallbacksAndMessages(null);
        initData(level, auditionItem);
        start();
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
        // Every level starts with a five-second countdown.
        gameTime = 5;

        View view;
        // Level 2 uses the small item layout and its own adapter; every other level uses the
        // regular one.
        if (level != 2) {
            view = inflater.inflate(R.layout.item_omission_game, null);
            gv.setAdapter(omissionGameAdapter);
        } else {
            view = inflater.inflate(R.layout.item_omission_game_small, null);
            gv.setAdapter(omissionGameAdapterSmall);
        }
        ((OmissionGameAdapter) gv.getAdapter()).setDatas(data.text);
        // Measuring a detached, freshly inflated item with unspecified specs gives its natural
        // size, which drives the grid dimensions below.
        view.measure(0, 0);
        // 测量 gv 的子view的宽度
        int itemWidth = view.getMeasuredWidth();
        // 根据传入数据的数量和列数，计算出 gv 的高度
        int gvHeight = (view.getMeasuredHeight() + ITEM_SPACING * 2) * data.text.size() / COLUMNS - ITEM_SPACING * 2;
        // Five columns have four gaps between them: items 80 wide give (80+20)*5-20 = 480.
        gv.getLayoutParams().width = (itemWidth + ITEM_SPACING) * COLUMNS - ITEM_SPACING;
        gv.getLayoutParams().height = gvHeight;
        gv.requestLayout();
    }

    @Override
    public void cancelGame() {
        // Posts the cancel code and stops the countdown but leaves the voice clip playing.
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        // The player is stopped and released here, so this object cannot play sound afterwards.
        musicHelper.stopMusic();
        musicHelper.destoryPlayer();
        cancelGame();
        handler.removeCallbacksAndMessages(null);
        for (View view : explodedViews) {
            reset(view);
        }
        explodedViews.clear();
    }

    public void onPause() {
        musicHelper.pauseMusic();
    }

    public void onResume() {
        musicHelper.restartMusic();
    }

    /**
     * 开始游戏的计时
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Pre-decrement means the ticks post 4, 3, 2, 1 and 0; at 0 the fail code is posted
            // only outside guide mode, and the timer stops either way.
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
            if (gameTime <= 0 && !isGameSuccess) {
                if (!isGuide) {
                    App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
                    isGameFail = true;
                }
                cancelTimer();
            } else handler.postDelayed(this, 1000);
        }
    };

    /**
     * 播放器
     */
    class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Without this guard, a second completion of the same item would post the ready event
            // again and stack a second timer. A round already won before the clip ended needs no
            // countdown.
            if (isDataChanged) {
                App.getBus().post(new GameEvent(GameEvent.START, gameTime));
                isDataChanged = false;
                if (!isGameSuccess) startTimer();
            }
        }
    }
}
