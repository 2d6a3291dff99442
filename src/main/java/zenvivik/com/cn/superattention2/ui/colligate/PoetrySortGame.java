/*
 * Shows a poem's title above a two-column grid of its lines, and the player must tap the lines in
 * their true order before a per-second countdown runs out. initData picks a random poem for the
 * level and marks the data as changed. start then waits three seconds, shuffles the lines into the
 * adapter, resets the counters and starts the timer. Each tap is checked against the next expected
 * line, and time ticks, progress, errors, success and failure are posted as GameEvents on the app
 * bus. When the host is a BaseTrainActivity in guide mode, SUCCESS and FAIL are not posted and
 * taps can be blocked so a tutorial can lead the player.
 */
package zenvivik.com.cn.superattention2.ui.colligate;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.PoetryGameAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.PoetryBean;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * 功    能：将诗句顺序摆列正确
 */
public class PoetrySortGame extends LinearLayout implements IGame<PoetryBean> {

    /**
     * Wait in milliseconds between posting START_DELAYED and actually beginning the round.
     */
    private static final long DELAY_TIME = 3000L;
    private PoetryGameAdapter poetryAdapter;
    private PoetryBean poetryBean;
    private TextView tv_title;
    private GridView gv_text;
    private PoetryBean.Poetry poetry;
    /**
     * Seconds left in the round. The timer decrements it before posting, so a value of 5 gives
     * TIME_UPDATE events 4, 3, 2, 1 and 0.
     */
    private int gameTime;
    /**
     * Wrong taps in the current round, reset only when the delayed start applies new data.
     */
    private int part_error;
    private int level;
    private Random random;
    /**
     * Set on the third correct tap in guide mode; while the host is guiding, it then blocks
     * further taps.
     */
    private boolean isGuidingEnd;
    private Handler handler = new Handler();
    /**
     * Lines already placed correctly, which is also the index in poetry.text of the next expected
     * line.
     */
    private int correctPart;
    private boolean isInited;
    private boolean isGameSuccess;
    private boolean isGameFail;
    private boolean isNewGame;
    /**
     * True from initData until the delayed start has put the shuffled lines in place. Taps are
     * ignored meanwhile.
     */
    private boolean isDataChanged;
    /**
     * Each tick reschedules itself one second later until time reaches zero without success. It
     * then posts FAIL (outside guide mode), marks the failure and stops.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
            if (gameTime <= 0 && !isGameSuccess) {
                if (!isGuide()) {
                    App.getBus().post(new GameEvent(GameEvent.FAIL, gameTime));
                    isGameFail = true;
                }
                cancelTimer();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public PoetrySortGame(Context context) {
        this(context, null);
    }

    public PoetrySortGame(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PoetrySortGame(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        // Sizes itself for a FrameLayout parent: full width, content height, centred.
        FrameLayout.LayoutParams parentLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        parentLp.gravity = Gravity.CENTER;
        setLayoutParams(parentLp);
        random = new Random();
        setOrientation(LinearLayout.VERTICAL);
        // One dimension serves as both the title's vertical padding and the grid's horizontal
        // padding.
        int paddingSize = (int) context.getResources().getDimension(R.dimen.view_maze_ball_size_low_level);
        //1.添加标题
        tv_title = new TextView(context);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLp.gravity = Gravity.CENTER;
        tv_title.setLayoutParams(tvLp);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.item_find_num_game_txt_size));
        tv_title.setPadding(0, paddingSize, 0, paddingSize);
        addView(tv_title);
        //2.添加诗句
        gv_text = new GridView(context);
        // The adapter starts empty. setLevel fills it with the lines in order, and start replaces
        // them with the shuffled list.
        poetryAdapter = new PoetryGameAdapter(context, null, R.layout.item_poetry_game);
        gv_text.setNumColumns(2);
        gv_text.setAdapter(poetryAdapter);
        gv_text.setPadding(paddingSize, 0, paddingSize, 0);
        LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridLp.gravity = Gravity.CENTER;
        gv_text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean InterceptClickEventForGuide = InterceptClickEventForGuide();
                boolean guiding = isGuiding();
                boolean guideEnd = false;
                if (guiding) {
                    guideEnd = isGuidingEnd;
                }
                // Taps are ignored in several cases: the round has ended, new data is not yet
                // shuffled in, guide mode is on but the guide is not running, or the three guided
                // steps are done while guiding.
                if (isGameFail || isGameSuccess || isDataChanged || InterceptClickEventForGuide || guideEnd)
                    return;
                TextView tv_text = (TextView) view.findViewById(R.id.tv_poetry);
                // The tapped cell is matched by its text, so a line appearing twice would match at
                // either cell.
                String checkString = tv_text.getText().toString();
                String realString = poetry.text.get(correctPart);
                if (checkString.equals(realString)) {
                    // Pre-increment makes the event carry the new count; the first correct tap
                    // posts 1 and labels its cell "1".
                    App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, ++correctPart));
                    if (isGuide() && correctPart == 3) {
                        isGuidingEnd = true;
                    }
                    TextView tv_index = (TextView) view.findViewById(R.id.tv_index);
                    tv_index.setText(correctPart + "");
                    // With a four-line poem, the fourth correct tap wins the round and stops the
                    // timer.
                    if (correctPart == poetry.text.size()) {
                        if (!isGuide()) {
                            App.getBus().post(new GameEvent(GameEvent.SUCCESS, gameTime));
                        }
                        isGameSuccess = true;
                        cancelTimer();
                    }
                } else {
                    part_error++;
                    App.getBus().post(new GameEvent(GameEvent.PART_ERROR, part_error));
                }
            }
        });
        addView(gv_text, gridLp);
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    public boolean isGuiding() {
        Context context = getContext();
        if (context instanceof BaseTrainActivity) {
            return ((BaseTrainActivity) (context)).isGuiding();
        }
        return false;
    }

    @Override
    public void start() {
        // Drops any pending start or timer tick, so repeated calls don't stack rounds or timers.
        handler.removeCallbacksAndMessages(null);
        App.getBus().post(new GameEvent(GameEvent.START_DELAYED));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isGameSuccess = false;
                isGameFail = false;
                App.getBus().post(new GameEvent(GameEvent.START, poetry.text.size()));
                // Shuffling and resetting happen once per initData. Calling start again without
                // new data posts START but keeps the grid, and leaves the timer stopped because
                // its callbacks were just removed.
                if (isDataChanged) {
                    //打乱顺序
                    List<String> texts = AppUtils.shuffle(poetry.text);
                    poetryAdapter.setDatas(texts);
                    correctPart = 0;
                    part_error = 0;
                    isDataChanged = false;
                    startTimer();
                }
            }
        }, DELAY_TIME);

    }

    /**
     * The bean is stored only on the first call and later ones are ignored; each call still draws
     * a fresh random poem for the level.
     */
    @Override
    public void initData(int level, PoetryBean poetryBean) {
        if (this.poetryBean == null) {
            this.poetryBean = poetryBean;
        }
        setLevel(level);
        isDataChanged = true;
        isNewGame = true;
        isInited = true;
    }

    /**
     * The order matters: cancelling first clears pending callbacks and posts CANCEL before new
     * data and a fresh delayed start.
     */
    @Override
    public void restart(int level, PoetryBean poetryBean) {
        // 1.销毁
        this.cancelGame();
        // 2.初始化
        this.initData(level, poetryBean);
        // 3.开始
        this.start();
    }

    /**
     * Each level draws a random poem from its own list with a five-second limit, so that list must
     * be non-empty, since nextInt(0) throws. A level outside 0 to 2 keeps the previous poem and
     * time.
     */
    @Override
    public void setLevel(int level) {
        this.level = level;
        switch (level) {
            case 0:
                gameTime = 5;
                poetry = poetryBean.level_01.get(random.nextInt(poetryBean.level_01.size()));
                break;
            case 1:
                gameTime = 5;
                poetry = poetryBean.level_02.get(random.nextInt(poetryBean.level_02.size()));
                break;
            case 2:
                gameTime = 5;
                poetry = poetryBean.level_03.get(random.nextInt(poetryBean.level_03.size()));
                break;
        }
        // The lines appear in their true order until the delayed start shuffles them.
        tv_title.setText(poetry.title);
        poetryAdapter.setDatas(poetry.text);
    }

    @Override
    public void cancelTimer() {
        handler.removeCallbacks(timer);
    }

    @Override
    public void startTimer() {
        // The first tick comes one second after this call.
        handler.postDelayed(timer, 1000);
    }

    /**
     * Removes every pending message on the handler, covering both the delayed start and the timer.
     */
    public void cancelDelayedStart() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void cancelGame() {
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelDelayedStart();
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        cancelGame();
    }

    /**
     * True when the host activity needs a guide; isGuiding instead reports whether that guide is
     * running now.
     */
    public boolean isGuide() {
        Context context = getContext();
        return (context instanceof BaseTrainActivity && ((BaseTrainActivity) context).needGuide());
    }

    /**
     * 获得第position个正确诗句所在的格子
     */
    public View getGuideView(int position) {
        // The position is 1-based: position 1 looks up the first true line, finds its index among
        // the shuffled cells and returns that grid child. The child index matches the list index
        // only while the grid's first cell is the first child.
        List<String> puzzles = poetryAdapter.getDatas();
        String text = poetry.text.get(position - 1);
        int indexInPuzzle = puzzles.indexOf(text);
        return gv_text.getChildAt(indexInPuzzle);
    }

    //是否拦截点击事件使用于新手引导
    private boolean InterceptClickEventForGuide() {
        // The cast relies on isGuide having already confirmed a BaseTrainActivity, since && stops
        // on false.
        Context context = PoetrySortGame.this.getContext();
        return isGuide() && !((BaseTrainActivity) context).isGuiding();
    }
}
