/*
 * Runs the fruit-matching training screen: it creates the game view and its level data, shows a
 * guide, then starts play. Game progress arrives as bus events: initialisation fills the info
 * labels, success and failure record timing and statistics and show popups, and each correct match
 * plays a sound and can advance the guide. Control buttons restart, show the rules, change level
 * or open statistics; each popup cancels the running game, and its callback starts a new one.
 * onDestroy releases the game and any popup still showing.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.squareup.otto.Subscribe;

import java.lang.ref.SoftReference;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;
import zenvivik.com.cn.superattention2.data.BunchFruitData;
import zenvivik.com.cn.superattention2.data.GameInfoData;
import zenvivik.com.cn.superattention2.data.GameInfoData.GameInfoFlag.VisualGameInfo;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.listener.OnLevelSelectedListener;
import zenvivik.com.cn.superattention2.listener.OnStartListener;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;
import zenvivik.com.cn.superattention2.ui.guide.Indicator;
import zenvivik.com.cn.superattention2.ui.view.StatisticsListView;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;
import zenvivik.com.cn.superattention2.utils.SoundPlayer;

public class BunchFruitActivity extends BaseTrainActivity {

    //Base
    private BunchFruitGame game;
    private int color = 0xFF24A98E;
    private BunchFruitData data;
    private long startTime;
    private GameInfoBean gameInfoBean;

    //pop
    private PopupWindow levelPop;
    /**
     * Held through SoftReference, so the referenced popup may already be gone; every use checks
     * get() first.
     */
    private SoftReference<PopupWindow> failPop;
    private SoftReference<PopupWindow> successPop;
    private PopupWindow statisticsPop;

    //guide
    private int guideStep;
    private Indicator fingerIndicator;
    private Indicator srcIndicator;
    private Indicator dstIndicator;
    private Indicator pathIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        game = new BunchFruitGame(this);
        data = new BunchFruitData(this, game);
        onDataInited();
        setBackgroundColor(color);
    }

    @Override
    public void onGuiderShow() {
        super.onGuiderShow();
        // The guider does not consume touches, so the player's drag on the game view can produce a
        // correct-match event, which moves the guide to the next step.
        guider.setComsumeTouchEvent(false);
        guideStep = 1;
        guide(guideStep);
    }

    private void guide(int step){
        game.setGuideStep(step);
        if(step == 1) {
            guider.showTimeElapse(tvInfos[1]);
        }
        // Steps 1 to 3 highlight a source fruit and its matching target. Any later step removes
        // every indicator and ends the guide.
        if(step <=  3) {

            Pair<Fruit, Fruit> guideView = game.getGuideView(step);
            final RectF src = new RectF(guideView.first.loc);
            final RectF dst = new RectF(guideView.second.loc);
            // The target's position in the game's second list decides how high the hint path arcs.
            final int dstIndex = game.data.second.indexOf(guideView.second);

            // The first step creates the round highlights. Later steps animate the existing ones
            // to the new fruits over 1000 ms.
            if(srcIndicator == null)
                srcIndicator = guider.add(src , true).toRound().toRound();
            else srcIndicator.moveTo(src).duration(1000).start();

            if(dstIndicator == null)
                dstIndicator = guider.add(dst , true).toRound().toRound();
            else dstIndicator.moveTo(dst).duration(1000).listener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showMovePath(src, dst, dstIndex);
                }
            }).start();

            // On later steps, the old path is removed and the finger hidden at once. The new path
            // is drawn only when the target highlight finishes moving, through the listener above.
            // The first step has no animation, so the path is drawn immediately.
            if(pathIndicator != null){
                guider.remove(pathIndicator);
                fingerIndicator.visible(false).moveTo().pause();
            }else {
                showMovePath(src, dst, dstIndex);
            }
        }
        else{
            // Stops the finger's repeating motion before removal, then removes all indicators.
            fingerIndicator.moveTo().pause();
            guider.remove(fingerIndicator);
            guider.remove(srcIndicator);
            guider.remove(dstIndicator);
            guider.remove(pathIndicator);
            guider.showEnd(0);
        }
    }

    private void showMovePath(RectF src, RectF dst , int index){
        Path path = new Path();
        // Targets at index 4 or below get an arc raised by three target heights. For a 60-px
        // target, the second control point sits 180 px above its top edge.
        int offsetY = index <= 4? (int)(dst.height() * 3) :0;
        path.moveTo(src.centerX() , src.centerY());
        // Cubic curve from the source centre to the target centre, bending out past the source's
        // bottom-right and the target's right side.
        path.cubicTo(src.right , src.bottom , dst.right , dst.top - offsetY , dst.centerX() , dst.centerY());
        pathIndicator = guider.add(path).drawOrder(1);

        if(fingerIndicator == null)
            fingerIndicator = guider.add(R.drawable.finger);
        else
            fingerIndicator.visible(true).showFinger(false);

        // The finger follows the path for 1200 ms and repeats.
        fingerIndicator.moveBy(path).duration(1200).repeat(-1 , 1).start();
    }

    @Override
    public void onGuiderDismiss() {
        super.onGuiderDismiss();
        // Play begins only after the guide closes.
        startGame();
    }

    @Override
    public IGame<?> getGame() {
        return game;
    }

    @Subscribe
    @Override
    public void onGameEvent(GameEvent event) {
        switch (event.eventType) {
            // Data ready: the guide shows and the elapsed-time base is set here. The level label
            // maps 0, 1 and higher levels to the three level names.
            case GameEvent.START: //游戏数据初始化完毕
                showGuider();
                startTime = System.currentTimeMillis();
                tvInfos[0].setText(String.format(gameInfoBean.tvInfoText[0] , currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级"));
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1] , event.intData + ""));
                break;
            case GameEvent.TIME_UPDATE:
                // Refreshes the second info label with the game's current number.
                tvInfos[1].setText(String.format(gameInfoBean.tvInfoText[1], event.intData + ""));
                break;
            case GameEvent.SUCCESS: //游戏成功
                // Elapsed time is rounded up to whole seconds, so 12.3 s is stored as 13.
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                saveStatisticsBeanToDb(true);
                successPop = PopWindowHelper.showSuccessPop(root, this, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the success popup starts the same level again with fresh data.
                        game.restart(currentLevel, data.getData(currentLevel));
                    }
                });
                saveLevelStageOnSuccess();
                break;
            case GameEvent.FAIL: //游戏失败
                gameEndTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                saveStatisticsBeanToDb(false);
                failPop = PopWindowHelper.showFailPop(root, this);
                break;
            case GameEvent.PART_SUCCESS:
                App.getSoundPlayer().play(SoundPlayer.CORRECT);
                // A correct match during the guide moves it to the next step; after step 3 this
                // ends the guide.
                if (isGuiding()) {
                    guideStep++;
                    guide(guideStep);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getInfoParams() {
        // Level name plus a per-level value: "15" for level 0, "25" for level 1, "45" for any
        // higher level.
        return new String[]{currentLevel == 0 ? "初级" : currentLevel == 1 ? "中级" : "高级"
                , currentLevel == 0 ? "15" : currentLevel == 1 ? "25" : "45"};
    }

    @Override
    public GameInfoBean getGameInfo() {
        // Fetches this game's description by its fixed id 9 and keeps it for formatting the info
        // labels.
        gameInfoBean = GameInfoData.getGameInfoBean(VisualGameInfo.STABILITY);
        return gameInfoBean;
    }

    @Override
    public AlertPopBean getAlertPopData() {
        return new AlertPopBean(R.drawable.star_5, "请将两个相同的水果用线连在一起， " +
                "如果连线中途碰到其它水果则无效，请重新连线。" +
                "在规定时间内完成则通过。本训练难度分为三级，" +
                "通过五次同级训练可解锁下一级训练。", color
                , new OnStartListener() {
            @Override
            public void onStart() {
                // New data is loaded only when the game reports none changed, so a start from the
                // rules popup does not replace data that is already fresh.
                if (!game.isDataChanged()) {
                    game.restart(currentLevel, data.getData(currentLevel));
                }
                game.start();
            }
        });
    }

    @Override
    public void onControlClick(View v, int index) {
        // Indices 0 to 3 map to the control buttons: restart, rules popup, level picker and
        // statistics.
        switch (index) {
            case 0:
                game.restart(currentLevel, data.getData(currentLevel));
                break;
            case 1:
                if (alertPop != null) {
                    alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
                    // Showing the rules stops the current round; the rules popup's start callback
                    // resumes play.
                    game.cancelGame();
                }
                break;
            case 2:
                levelPop = PopWindowHelper.getLevelPop(this, availableLevel, new OnLevelSelectedListener() {

                    @Override
                    public void onLevelSelected(int level) {
                        // The picker closes first, then the chosen level becomes current and a new
                        // round starts.
                        levelPop.dismiss();
                        currentLevel = level;
                        startGame();
                    }
                }, color);
                levelPop.showAtLocation(root, Gravity.TOP, 0, 0);
                game.cancelGame();
                break;
            case 3:
                statisticsPop = PopWindowHelper.getStatisticsPop(this, color, new OnStartListener() {

                    @Override
                    public void onStart() {
                        startGame();
                    }
                });
                game.cancelGame();
                statisticsPop.showAtLocation(root, Gravity.TOP, 0, 0);
                break;
        }
    }

    private void startGame() {
        // Reloads the current level's data before starting, so every call begins a new round.
        game.initData(currentLevel, data.getData(currentLevel));
        game.start();
    }

    @Override
    public void initLeftContent(ViewGroup container) {
        // Loads data before the game view is added, so it has content when first laid out.
        game.initData(currentLevel, data.getData(currentLevel));
        container.addView(game);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        game.onDestroy();
        synchronized (this) {
            // Each popup is dismissed only if it is still referenced and showing, so a closed
            // window is never dismissed again.
            if (failPop != null && failPop.get() != null && failPop.get().isShowing()) {
                failPop.get().dismiss();
                failPop = null;
            }

            if (successPop != null && successPop.get() != null && successPop.get().isShowing()) {
                successPop.get().setOnDismissListener(null);
                successPop.get().dismiss();
                successPop = null;
            }

            if (levelPop != null && levelPop.isShowing()) levelPop.dismiss();

            if(statisticsPop != null){
                ((StatisticsListView)statisticsPop.getContentView()).onDestroy();
                if(statisticsPop.isShowing())
                    statisticsPop.dismiss();

            }
        }
    }

}
