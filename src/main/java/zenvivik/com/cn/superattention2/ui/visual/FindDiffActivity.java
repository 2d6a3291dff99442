/*
 * Activity that hosts a FindDiffGame. It shows an intro popup whose start callback begins the
 * round, and it listens on the App bus for GameEvents to update the countdown and remaining-count
 * labels, play sounds, show the success or failure popups and write a statistics row to the
 * database. Success counts for each level are kept in SharedPreferences; five wins on a level
 * unlock the next one, and the highest unlocked level is chosen at launch. On first use a Guider
 * overlay walks through three difference points, then records that the guide has been seen.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.SoftReference;
import java.sql.Date;
import java.text.SimpleDateFormat;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.bean.StatisticsBean;
import zenvivik.com.cn.superattention2.data.FindDiffData;
import zenvivik.com.cn.superattention2.engine.DBEngine;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.event.MusicEvent;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.guide.Guider;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.MusicHelper;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

public class FindDiffActivity extends Activity implements Guider.OnGuideListener {

    /**
     * Soft references, so these popups may already be gone by the time onDestroy checks them.
     */
    private SoftReference<PopupWindow> failPop;
    private SoftReference<PopupWindow> successPop;
    private FindDiffGame game;
    private AlertPopBean alertPopData;
    private PopupWindow alertPop;
    private CheckBox cb_sound;
    private TextView tv_timmer;
    private TextView tv_left_count;
    private int currentLevel;
    private int totalCount;
    private FindDiffItem data;
    private FindDiffData findDiffData;
    private long startTime;
    /**
     * Index 0 formats the countdown label and index 1 the remaining-difference label.
     */
    private String[] infos = {"倒计时: %s", "剩余数: %s"};
    /**
     * Stays -1 until a round ends; saveStatisticsBeanToDb then writes "/" instead of a number of
     * seconds.
     */
    private int gameEndTime = -1;
    private PopupWindow statisticsPop;
    private PopupWindow levelPop;
    private boolean isInited;
    /**
     * recodedLevelStage[level][0] is that level's success count; a count above zero on level 1 or
     * 2 means the level is unlocked.
     */
    private int[][] recodedLevelStage;
    private int availableLevel;
    private Guider guider;
    private Indicator mIndicator;
    private Indicator guideIndicator;
    /**
     * Keyed by class name and read with a default of true, so the guide shows until
     * onGuiderDismiss stores false.
     */
    private String guideKey = getClass().getName() + "_need_guide";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_diff);
        App.getBus().register(this);
        alertPopData = new AlertPopBean(zenvivik.com.cn.superattention2.R.drawable.star_15,
                "请在规定时间内找出两张图片的不同之处，点击错误则生命减少一个。全部找出则通过。本项训练分为四关，每一关通过可进入下一关。\n"
                        + "每一关时间均为60秒，图片辨别的难度会根据关卡依次增加。", 0xFF593786, new OnStartListener() {
            @Override
            public void onStart() {
                // The first start after onCreate reuses the data loaded in initView; every later
                // start loads a fresh item first.
                if (isInited) {
                    isInited = false;
                } else {
                    game.initData(currentLevel, findDiffData.getData());
                }
                game.start();
            }
        });
        // Must exist before initLevel and initView, which read data from it.
        findDiffData = new FindDiffData(this);
        data = findDiffData.getData();
        initLevel();
        initView();
        showAlertPop();
        // Runs after initView, so the game view and labels exist when the guide starts.
        initGuider();
    }

    public boolean isGuiding() {
        return guider != null && guider.getVisibility() == View.VISIBLE;
    }

    private void initGuider() {
        // When no guide is needed the guider stays null, and showGuider and isGuiding do nothing.
        if (needGuide()) {
            guider = (Guider) findViewById(R.id.guider);
            guider.setBackgroundColor(0x88000000);
            guider.setOnGuideListener(this);
        }
    }

    public boolean needGuide() {
        return SPUtils.getInstance().getBoolean(guideKey, true);
    }

    protected void showGuider() {
        if (guider != null && needGuide()) {
            guider.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void initLevel() {
        initLevelStage();
        // Picks the highest unlocked level: counts 7, 5, 0 give level 1, and a non-zero level 2
        // count would override that.
        if (recodedLevelStage[1][0] > 0) {
            availableLevel = 1;
            currentLevel = 1;
        }
        if (recodedLevelStage[2][0] > 0) {
            availableLevel = 2;
            currentLevel = 2;
        }
    }

    /**
     * 初始化关卡信息
     */
    private void initLevelStage() {
        // Stored as "level,count" pairs joined by "~". In the default value every pair names level
        // 0 and the last one writes 0, so all counts start at 0.
        String stored = SPUtils.getInstance().getString(this.getClass().getSimpleName() + "_level_succeed_times", "0,1~0,0~0,0");
        recodedLevelStage = new int[3][1];
        String[] pairs = stored.split("~");
        for (String s : pairs) {
            String[] pair = s.split(",");
            // The first number is used as the row index, so a level above 2 would throw.
            recodedLevelStage[Integer.parseInt(pair[0])][0] = Integer.parseInt(pair[1]);
        }
    }

    private void initView() {
        cb_sound = (CheckBox) findViewById(zenvivik.com.cn.superattention2.R.id.cb_sound);
        // Checked means the music is paused.
        cb_sound.setChecked(App.musicState == MusicHelper.MediaState.PAUSE);
        cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Posts a music event for the new state and keeps App.musicState in step, so
                // onResume can restore the box.
                App.getBus().post(new MusicEvent(isChecked ? MusicEvent.PAUSE : MusicEvent.RESTART));
                App.musicState = isChecked ? MusicHelper.MediaState.PAUSE : MusicHelper.MediaState.PLAYING;
            }
        });
        game = (FindDiffGame) findViewById(zenvivik.com.cn.superattention2.R.id.view_find_diff_game);
        tv_timmer = (TextView) findViewById(R.id.tv_timer);
        // The countdown label text depends on the level: 0 shows 60, 1 shows 45 and 2 shows 30.
        tv_timmer.setText(String.format(infos[0], currentLevel == 0 ? "60" : currentLevel == 1 ? "45" : "30"));
        tv_left_count = (TextView) findViewById(R.id.tv_left_count);
        tv_left_count.setText(String.format(infos[1], data.diffPoints.size() + ""));
        game.initData(currentLevel, data);
        // Tells the first start callback that the game already has its data.
        isInited = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Music is paused only when the whole app has left the foreground, not when another of its
        // screens covers this one.
        if (!AppUtils.AppUtils_.isAppOnForeground(this)) {
            App.getBus().post(new MusicEvent(MusicEvent.PAUSE));
        }

    }

    private void showAlertPop() {
        // Posted to the game view so the popup is shown after the view is attached; showAtLocation
        // needs its window.
        game.post(new Runnable() {
            @Override
            public void run() {
                getAlertPopAndShow();
            }
        });
    }

    private void getAlertPopAndShow() {
        if (alertPop == null) {
            alertPop = PopWindowHelper.getAlertPop(this, alertPopData);
        }
        // Guards against showing the same popup twice.
        if (!alertPop.isShowing()) alertPop.showAtLocation(game, Gravity.TOP, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Syncs the box with the music state, which other screens may have changed, and resumes the
        // music that onStop paused when the app left the foreground.
        cb_sound.setChecked(App.musicState != MusicHelper.MediaState.PLAYING);
        if (App.musicState == MusicHelper.MediaState.PLAYING) App.getBus().post(new MusicEvent(MusicEvent.RESTART));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getBus().unregister(this);
        if (alertPop != null && alertPop.isShowing()) {
            alertPop.dismiss();
        }
        game.onDestroy();
        synchronized (this) {
            // Each popup is dismissed only if its soft reference still holds it and it is showing.
            if (failPop != null && failPop.get() != null) {
                if (failPop.get().isShowing()) {
                    failPop.get().dismiss();
                    failPop = null;
                }
            }
            if (successPop != null && successPop.get() != null) {
                if (successPop.get().isShowing()) {
                    successPop.get().setOnDismissListener(null);
                    successPop.get().dismiss();
                    successPop = null;
                }
            }
            if (statisticsPop != null) {
                // The statistics content view gets its own onDestroy before the popup closes.
                ((StatisticsListView) statisticsPop.getContentView()).onDestroy();
                if (statisticsPop.isShowing()) statisticsPop.dismiss();
            }
            if (levelPop != null && levelPop.isShowing()) levelPop.dismiss();
        }
    }

    /**
     * 通过的状态信息储存
     */
    public void saveLevelStageOnSuccess() {
        // Adds a win to the current level. The fifth win on level 0 or 1, while the next level is
        // still locked, unlocks it with a count of 1 and moves play there: level 0 at 4 wins plus
        // this one gives 5, so level 1 opens.
        saveLevelStage(currentLevel, ++recodedLevelStage[currentLevel][0]);
        if (recodedLevelStage[currentLevel][0] >= 5 && currentLevel != 2 && recodedLevelStage[currentLevel + 1][0] == 0) {
            recodedLevelStage[currentLevel + 1][0]++;
            saveLevelStage();
            currentLevel++;
            // availableLevel never goes past 2.
            if (availableLevel != 2) availableLevel++;
        }
    }

    /**
     * 保存关卡数据
     */
    public void saveLevelStage(int key, int value) {
        recodedLevelStage[key][0] = value;
        saveLevelStage();
    }

    /**
     * 保存关卡信息
     */
    public void saveLevelStage() {
        // Writes the same format initLevelStage reads: counts 5, 1, 0 become "0,5~1,1~2,0" once
        // the trailing "~" is cut off.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < recodedLevelStage.length; i++) {
            stringBuilder.append(i).append(",").append(recodedLevelStage[i][0]).append("~");
        }
        String result = stringBuilder.substring(0, stringBuilder.length() - 1);
        SPUtils.getInstance().put(this.getClass().getSimpleName() + "_level_succeed_times", result);
    }

    /**
     * 将统计数据保存到数据库
     */
    public void saveStatisticsBeanToDb(boolean success) {
        String trainName = this.getClass().getSimpleName();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        String levelName = currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级";
        // Seconds taken, or "/" when no round has ended yet.
        String time = gameEndTime == -1 ? "/" : gameEndTime + "";
        String successOrFailure = success ? "成功" : "失败";
        DBEngine.writeStatisticsBeanToDb(this, new StatisticsBean(trainName, date, levelName, time, successOrFailure));
    }

    /**
     * Event types not listed here, such as the stop event, are ignored.
     */
    @Subscribe
    public void onGameEvent(GameEvent event) {
        switch (event.eventType) {
            case GameEvent.START:
                // Called on every start, but it only shows the guide while the stored flag is true
                // and the guider exists.
                showGuider();
                totalCount = data.diffPoints.size();
                startTime = System.currentTimeMillis();
                tv_timmer.setText(String.format(infos[0], currentLevel == 0 ? "60" : currentLevel == 1 ? "45" : "30"));
                tv_left_count.setText(String.format(infos[1], totalCount + ""));
                break;
            case GameEvent.SUCCESS:
                // Elapsed time is rounded up to whole seconds: 12.3 s is stored as 13.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                // The level is saved below, before the player can close the popup, so the restart
                // on dismiss uses the level just unlocked.
                successPop = PopWindowHelper.showSuccessPop(game, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        data = findDiffData.getData();
                        game.restart(currentLevel, data);
                    }
                });
                saveStatisticsBeanToDb(true);
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL:
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(game, this);
                break;
            case GameEvent.PART_SUCCESS:
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                // Remaining equals total minus found: 5 differences with 2 found shows 3.
                tv_left_count.setText(String.format(infos[1], (totalCount - event.intData) + ""));
                break;
            case GameEvent.PART_ERROR:
                App.getSoundPlayer().play(SoundPlayer.ERROR);
                break;
            case GameEvent.TIME_UPDATE:
                // The event carries the seconds left in the round.
                tv_timmer.setText(String.format(infos[0], event.intData + ""));
                break;
        }
    }

    /**
     * Dispatches on the id of the tapped view.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_restart:
                data = findDiffData.getData();
                game.restart(currentLevel, data);
                break;
            case R.id.tv_level:
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int which) {
                        levelPop.dismiss();
                        currentLevel = which;
                        startGame();
                    }
                }, 0xFF593786);
                levelPop.showAtLocation(game, Gravity.TOP, 0, 0);
                // The game is stopped while the level list is open; choosing a level starts a new
                // round.
                game.cancelGame();
                break;
            case R.id.tv_statistics:
                statisticsPop = PopWindowHelper.getStatisticsPop(this, 0xFF593786, new OnStartListener() {
                    @Override
                    public void onStart() {
                        startGame();
                    }
                });
                game.cancelGame();
                statisticsPop.showAtLocation(game, Gravity.TOP, 0, 0);
                break;
        }
    }

    /**
     * No cancelGame is needed here because initData marks the data fresh, so start resets the
     * counters and timer.
     */
    private void startGame() {
        data = findDiffData.getData();
        game.initData(currentLevel, data);
        game.start();
    }

    @Override
    public void onGuiderShow() {
        guide(1);
    }

    /**
     * 引导
     */
    private void guide(int index) {
        // Step 1 also points at the countdown label. Steps 1 to 3 take two rectangles from the
        // game: first is where the finger points and second is the highlighted area.
        if (index == 1) {
            guider.showTimeElapseBottom(tv_timmer);
        }
        if (index <= 3) {
            Pair<RectF, RectF> guideView = game.getGuideView(index);

            // The indicators are created on the first step and moved on later steps; the finger is
            // hidden while it moves and shown again once it lands, after a 500 ms delay.
            if (mIndicator == null) {
                mIndicator = guider.add(guideView.second, true);
            } else {
                mIndicator.offsetTo(guideView.second).apply();
            }

            if (guideIndicator == null) {
                guideIndicator = guider
                        .add(guideView.first, false)
                        .showFinger(true)
                        .toRound()
                        .touchSize(1, 1)
                        .bounce()
                        .start()
                        .substrate();
            } else {
                guideIndicator.moveTo(guideView.first)
                        .listener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                guideIndicator.showFinger(false).bounce().pause();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                guideIndicator.showFinger(true).bounce().syncTarget().resume();
                            }
                        })
                        .delay(500)
                        .start();
            }
            // Replaced on every step; the lambda captures this step's index, so tapping the finger
            // moves on to the next step.
            guideIndicator.clickListener(indicator -> {
                guide(index + 1);
                return false;
            });
        } else {
            // After the third step the finger is hidden and the overlay plays its end sequence.
            guideIndicator.showFinger(false);
            guider.showEnd(500);
        }
    }

    @Override
    public void onGuiderDismiss() {
        // Stores that the guide has been seen, then replaces the practice round with a fresh game.
        SPUtils.getInstance().put(guideKey, false);
        game.cancelGame();
        startGame();
    }
}
