/*
 * Runs one round of the listening "anti-interference" quiz. For each question it plays a sound
 * clip, shows that question's options in a ListView and checks the tapped row against the
 * question's answer. A once-per-second Handler countdown limits each question to 15 seconds.
 * Progress is reported on the App bus as GameEvents: 1 start, 2 tick, 5 correct count, 7 error
 * count, 3 success, 4 failure, and 0 when a question clip finishes. The host must call initData
 * before start, and start again after a restart or cancel. The isGuide flag runs a three-question
 * walkthrough that posts no success or failure.
 */
package zenvivik.com.cn.superattention2.ui.audition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.AntijamGameAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AntijamBean;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.SimpleAnimatorListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.MusicHelper;

/**
 * 抗干扰游戏
 */
public class AntijamGame implements IGame<List<AntijamBean>> {

    private final LayoutInflater inflater;
    private final View gameView;
    private final ListView lv;
    private final AntijamGameAdapter antijamGameAdapter;
    private final View iv_correct;
    private final View iv_error;
    private final Context context;
    /**
     * Question list for the current round; currentItem indexes into it, and it must hold at least
     * one entry because setLevel reads element 0.
     */
    private List<AntijamBean> data;
    /**
     * Set true by initData.
     */
    private boolean isDataChanged;
    private int level;
    private boolean isNewGame;
    /**
     * Number of wrong answers or timeouts that ends the round, chosen per level in setLevel.
     */
    private int allowMistakeCount;
    /**
     * Seconds left for the current question; reset to 15 by setLevel, start and startNextQuestion.
     */
    private int gameTime;

    private String bgMusicName;
    private final MusicHelper bgMusicHelper;
    private MusicHelper musicHelper;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    /**
     * currentItem is the zero-based question index; correctPart and errorPart are running counts
     * reset by start.
     */
    private int currentItem;
    private int correctPart;
    private int errorPart;

    private Handler handler = new Handler();
    /**
     * Countdown tick: posts the remaining time, then either reschedules itself one second later or
     * handles a timeout.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Posts the value before decrementing. From 15 the ticks report 15, 14 … 0, and after
            // reporting 0 gameTime is -1, so the timeout fires 15 seconds after the first tick.
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, gameTime--));

            // A timeout counts as a mistake. In guide mode it is not counted, and because the else
            // branch is skipped the timer just stops posting.
            if (gameTime < 0 && !isGameSuccess) {
                //如果是引导训练则不进行失败判断
                if (!isGuide) {
                    errorPart++;
                    App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));

                    if (errorPart < allowMistakeCount) {
                        startNextQuestion();
                    } else {
                        App.getBus().post(new GameEvent(GameEvent.FAIL));
                        bgMusicHelper.stopMusic();
                        cancelTimer();
                        isGameFail = true;
                    }
                }
            } else {
                // Ticks continue only while time remains or after success. On a timeout the
                // runnable does not repost itself; startNextQuestion starts a new one.
                handler.postDelayed(this, 1000);
            }
        }
    };
    private boolean isGameSuccess;
    private boolean isGameFail;
    private boolean isGuidingEnd;
    private boolean isInited;
    private boolean isGuide;

    /**
     * True in guide mode while the host BaseTrainActivity is not yet guiding; used to swallow
     * touches until the guide overlay is up. Any other Context gives false.
     */
    private boolean waitForGuideShow() {
        return isGuide && context instanceof BaseTrainActivity && !((BaseTrainActivity) context)
                .isGuiding();
    }

    @SuppressLint("ClickableViewAccessibility")
    public AntijamGame(final Context context) {
        this.context = context;
        musicHelper = new MusicHelper(context);
        bgMusicHelper = new MusicHelper(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gameView = inflater.inflate(R.layout.view_antijam_game, null);
        lv = (ListView) gameView.findViewById(R.id.lv);
        antijamGameAdapter = new AntijamGameAdapter(context, null, R.layout.item_antijam_game);
        lv.setAdapter(antijamGameAdapter);
        lv.setOnTouchListener(new View.OnTouchListener() {

            private View downView;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the touch (true) blocks item clicks once the round is over or while
                // waiting for the guide.
                if (isGameFail || isGameSuccess || waitForGuideShow()) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Forwards DOWN to the row's ll_click_bound view so that inner view sees
                        // the press. getChildAt counts only the visible rows, from the first
                        // visible position.
                        final int position = lv.pointToPosition(((int) event.getX()),
                                ((int) event.getY()));
                        if (position != AdapterView.INVALID_POSITION) {
                            final View childAt = lv.getChildAt(position - lv.getFirstVisiblePosition());
                            downView = childAt.findViewById(R.id.ll_click_bound);
                            downView.dispatchTouchEvent(event);
                        }
                        // Returns false so the ListView still processes the gesture and fires
                        // onItemClick.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (downView != null) {
                            downView.dispatchTouchEvent(event);
                        }
                        return false;
                }
                return false;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isGuidingEnd) {
                    return;
                }
                // Answers are 1-based strings: tapping the row at position 2 matches the answer
                // "3".
                final String answer = data.get(currentItem).answer;
                AppUtils.Log.i(answer);
                if (("" + (position + 1)).equals(answer)) {
                    //回答正确
                    showCorrectAlert();
                    correctPart++;
                    App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
                } else {
                    //回答错误
                    errorPart++;
                    showErrorAlert();
                    App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));
                    //错误次数达到允许错误次数
                    if (errorPart >= allowMistakeCount) {
                        // In guide mode the round is still marked failed and stopped, but no
                        // failure event is posted.
                        if (!isGuide) {
                            App.getBus().post(new GameEvent(GameEvent.FAIL, currentItem));
                        }
                        bgMusicHelper.stopMusic();
                        isGameFail = true;
                        cancelTimer();
                        return;
                    }
                }
                // The walkthrough ends after the third question (index 2) is answered.
                // isGuidingEnd then ignores further taps and only the timer is cancelled.
                if (isGuide && currentItem == 2) {
                    isGuidingEnd = true;
                    musicHelper.pauseMusic();
                    cancelGame();
                } else {
                    startNextQuestion();
                }

            }
        });
        iv_correct = gameView.findViewById(R.id.iv_correct);
        iv_error = gameView.findViewById(R.id.iv_error);
    }

    /**
     * Pulses the tick image to 1.5× and back over 300 ms. Only the scaleX animator hides it at the
     * end; both animators share the same duration.
     */
    public void showCorrectAlert() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iv_correct, "scaleX", 1, 1.5f, 1);
        scaleXAnimator.setDuration(300);
        scaleXAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iv_correct.setVisibility(View.INVISIBLE);
            }
        });
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iv_correct, "scaleY", 1, 1.5f, 1);
        scaleYAnimator.setDuration(300);

        iv_correct.setVisibility(View.VISIBLE);
        scaleXAnimator.start();
        scaleYAnimator.start();
    }

    public void showErrorAlert() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iv_error, "scaleX", 1, 1.5f, 1);
        scaleXAnimator.setDuration(300);
        scaleXAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iv_error.setVisibility(View.INVISIBLE);
            }
        });
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iv_error, "scaleY", 1, 1.5f, 1);
        scaleYAnimator.setDuration(300);

        iv_error.setVisibility(View.VISIBLE);
        scaleXAnimator.start();
        scaleYAnimator.start();
    }

    public View getGameView() {
        return gameView;
    }

    @Override
    public void initData(int level, List<AntijamBean> data) {
        // data must be assigned before setLevel, which loads the first question's options from it.
        this.data = data;
        setLevel(level);
        isDataChanged = true;
        isNewGame = true;
        isInited = true;
    }

    @Override
    public void start() {
        // Event 1 carries the question count so the host can show the total.
        App.getBus().post(new GameEvent(GameEvent.START, data.size()));
        isGameSuccess = false;
        isGameFail = false;
        isGuidingEnd = false;
        currentItem = 0;
        correctPart = 0;
        errorPart = 0;
        // A start after a cancel or a failure begins again at question one with its full time.
        gameTime = 15;
        antijamGameAdapter.setDatas(data.get(currentItem).option);
        // The round has started, so a later start from the instructions deals the data again.
        isDataChanged = false;
        // Background track chosen by setLevel; it plays until success, failure or onDestroy stops
        // it.
        bgMusicHelper.playAssetsMusic("music/" + bgMusicName, null);
        startTimer();
        playQuestion();
    }

    private void playQuestion() {
        // Plays the current question's clip from assets; its completion posts event 0.
        musicHelper.playAssetsMusic("sound/antijam/" + data.get(currentItem).soundname, new
                MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        App.getBus().post(new GameEvent(0));
                    }
                });
    }

    @Override
    public void restart(int level, List<AntijamBean> data) {
        cancelGame();
        initData(level, data);
        start();
    }

    /**
     * Level 0 allows 3 mistakes, level 1 allows 4 and level 2 allows 5. Any other level keeps the
     * previous mistake limit and music name.
     */
    @Override
    public void setLevel(int level) {
        this.level = level;
        gameTime = 15;
        switch (level) {
            case 0:
                allowMistakeCount = 3;
                bgMusicName = "shengyin01.mp3";
                break;
            case 1:
                allowMistakeCount = 4;
                bgMusicName = "shengyin02.mp3";
                break;
            case 2:
                allowMistakeCount = 5;
                bgMusicName = "shengyin03.mp3";
                break;
        }
        antijamGameAdapter.setDatas(data.get(0).option);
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
        // Zero delay makes the first tick, reporting the full 15 seconds, happen on the next loop
        // pass.
        handler.postDelayed(timer, 0);
    }

    public void startNextQuestion() {
        // Removing the pending tick first keeps only one timer chain running.
        cancelTimer();
        currentItem++;
        // Success when the index passes the last question. With 10 questions, answering index 9
        // moves currentItem to 10, which ends the round.
        if (currentItem == data.size()) {
            //完成
            isGameSuccess = true;
            if (!isGuide) {
                App.getBus().post(new GameEvent(GameEvent.SUCCESS));
            }
            bgMusicHelper.stopMusic();
            cancelTimer();
            return;
        }
        gameTime = 15;
        antijamGameAdapter.setDatas(data.get(currentItem).option);
        startTimer();
        playQuestion();
    }

    @Override
    public void cancelGame() {
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        musicHelper.stopMusic();
        bgMusicHelper.stopMusic();
        // Releases both players after stopping them, so this object should not play sound
        // afterwards.
        musicHelper.destoryPlayer();
        bgMusicHelper.destoryPlayer();
        cancelGame();
    }

    public void onPause() {
        musicHelper.pauseMusic();
        bgMusicHelper.pauseMusic();
    }

    public void onResume() {
        musicHelper.restartMusic();
        bgMusicHelper.restartMusic();
    }

    public View getGuideView(int step) {
        AntijamBean bean = data.get(currentItem);
        // Returns the row holding the correct answer for the guide to point at. Answer "2" gives
        // child index 1; step is not used.
        return lv.getChildAt(Integer.parseInt(bean.answer) - 1);
    }

    public void setGuide(boolean guide) {
        isGuide = guide;
    }
}
