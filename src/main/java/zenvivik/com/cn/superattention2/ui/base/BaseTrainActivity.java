/*
 * Provides the shared screen for training games: a fullscreen layout with a game area on the left,
 * a title, a column of formatted info lines and a column of clickable control rows, plus a sound
 * toggle, a one-time guide overlay and an intro popup. onCreate registers on the event bus, loads
 * the per-level success counts from preferences and picks the highest unlocked level. The subclass
 * later calls onDataInited, which fetches its game info, builds the views through the abstract
 * hooks and posts the intro popup. Success counts are saved back as "index,count" pairs joined by
 * "~", each finished round is written to the database, and touches are swallowed while a guide is
 * due but not yet visible.
 */
package zenvivik.com.cn.superattention2.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.AlertPopBean;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;
import zenvivik.com.cn.superattention2.bean.StatisticsBean;
import zenvivik.com.cn.superattention2.engine.DBEngine;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.event.MusicEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.guide.Guider;
import zenvivik.com.cn.superattention2.utils.AppUtils;
import zenvivik.com.cn.superattention2.utils.MusicHelper;
import zenvivik.com.cn.superattention2.utils.PopWindowHelper;

public abstract class BaseTrainActivity extends AppCompatActivity implements Guider.OnGuideListener {

    private ImageView iv_title;
    private TextView tv_title;
    private LinearLayout ll_info;
    private LinearLayout ll_control;
    protected TextView[] tvInfos;
    private GameInfoBean gameInfo;
    protected View root;
    protected PopupWindow alertPop;

    protected boolean trainNeedGuide = true;
    /**
     * The key is built from the runtime subclass name, so each training game remembers on its own
     * whether its guide has been shown.
     */
    private String guideKey = getClass().getName()+"_need_guide";

    @Override
    public void onGuiderShow() {
    }

    @CallSuper
    @Override
    public void onGuiderDismiss() {
        // Storing false makes needGuide return false from now on, so the guide appears only once
        // per game class.
        SPUtils.getInstance().put(guideKey, false);
        // The game is cancelled when the guide closes, and overriders marked by @CallSuper then
        // start a fresh round themselves.
        getGame().cancelGame();
    }

    protected Guider guider;
    private AlertPopBean alertPopData;
    private String[] infoParams;
    /**
     * Holds one row per level 0..2, with that level's success count kept in element [level][0].
     */
    protected int[][] recodedLevelStage;
    protected int currentLevel;
    protected int availableLevel;
    protected int totalTime;
    protected int gameEndTime;
    protected CheckBox cb_sound;

    public abstract AlertPopBean getAlertPopData();

    public abstract IGame<?> getGame();

    public abstract String[] getInfoParams();

    public abstract GameInfoBean getGameInfo();

    public abstract void initLeftContent(ViewGroup leftContent);

    public abstract void onControlClick(View view, int index);

    public abstract void onGameEvent(GameEvent event);

    protected void beforeView(){
    }

    private LayoutInflater inflater;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the subclass's onGameEvent subscriber receive bus events, and
        // onDestroy undoes it.
        App.getBus().register(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_base_train);
        initLevelStage();
        // The checks run from low to high, so availableLevel ends at the highest level with a
        // nonzero count. With the default "0,1~0,0~0,0" both checks fail and it stays 0.
        if(recodedLevelStage[1][0]>0) availableLevel=1;
        if(recodedLevelStage[2][0]>0) availableLevel=2;
        currentLevel = availableLevel;
        // The inflater must exist before onDataInited builds the info and control rows.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        initSoundCheckBox();
        initGuider();
    }

    public boolean isGuiding() {
        return guider != null && guider.getVisibility() == View.VISIBLE;
    }

    private void initGuider() {
        // guider is only looked up when a guide is needed at creation, so it stays null for games
        // whose guide was already seen.
        if (needGuide()) {
            guider = (Guider) findViewById(R.id.guider);
            guider.setBackgroundColor(0xAA000000);
            guider.setOnGuideListener(this);
        }
    }

    public boolean needGuide() {
        // A subclass can clear trainNeedGuide to disable the guide entirely; otherwise the stored
        // flag defaults to true until onGuiderDismiss writes false.
        return trainNeedGuide ? SPUtils.getInstance().getBoolean(guideKey, true) : false;
    }

    protected void showGuider() {
        if (guider != null && needGuide() && !isGuiding()) {
            guider.show();
        }
    }

    /**
     * The order matters: initView reads gameInfo, the beforeView hook runs before any view is
     * built, and the popup data must be ready before the popup is shown.
     */
    public void onDataInited() {
        gameInfo = getGameInfo();
        beforeView();
        initView();
        alertPopData = getAlertPopData();
        showAlertPop();
    }

    @Override
    public void onBackPressed() {
        // Pressing back while the intro popup is showing closes the whole screen instead of just
        // the popup.
        if(alertPop!=null && alertPop.isShowing()){
            alertPop.dismiss();
            finish();
        }else {
            super.onBackPressed();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true consumes every touch while a guide is still needed but not yet on screen,
        // so the player cannot act before it appears.
        return waitForGuideShow() ? true : super.dispatchTouchEvent(event);
    }

    public boolean waitForGuideShow() {
        return needGuide() && !isGuiding();
    }

    public void saveLevelStageOnSuccess(){
        // The pre-increment raises the current level's count and persists it in one call.
        saveLevelStage(currentLevel,++recodedLevelStage[currentLevel][0]);
        // The next level unlocks once, when the current count reaches 5 and the next level still
        // has no successes. Example: at level 0 the count goes from 4 to 5 and level 1 holds 0, so
        // level 1 is seeded with 1 and saved, currentLevel becomes 1 and availableLevel becomes 1.
        if(recodedLevelStage[currentLevel][0]>=5&&currentLevel!=2&&recodedLevelStage[currentLevel+1][0]==0){
            ++recodedLevelStage[currentLevel+1][0];
            saveLevelStage();
            ++currentLevel;
            if(availableLevel!=2)++availableLevel;
        }
    }

    private void initLevelStage(){
        // Each "~" part is parsed as "index,count", and the index selects the row, so parts may
        // come in any order. An index outside 0..2 or a non-numeric part throws.
        String str=SPUtils.getInstance().getString(getClass().getSimpleName()+"_level_succeed_times","0,1~0,0~0,0");
        recodedLevelStage=new int[3][1];
        String[] split=str.split("~");
        int pos;
        for(int i=0;i<split.length;++i){
            String[] splits=split[i].split(",");
            pos=Integer.parseInt(splits[0]);
            recodedLevelStage[pos][0]=Integer.parseInt(splits[1]);
        }
    }

    public void saveLevelStage(int index,int times){
        recodedLevelStage[index][0]=times;
        saveLevelStage();
    }

    public void saveLevelStage(){
        // This builds "0,a~1,b~2,c~", and the substring drops the trailing "~". Example: counts
        // {5,1,0} are stored as "0,5~1,1~2,0".
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<recodedLevelStage.length;++i){
            sb.append(i).append(",").append(recodedLevelStage[i][0]).append("~");
        }
        String str=sb.substring(0,sb.length()-1);
        SPUtils.getInstance().put(getClass().getSimpleName()+"_level_succeed_times",str);
    }

    public void saveStatisticsBeanToDb(boolean isSuccess){
        String simpleName = getClass().getSimpleName();
        String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis()));
        // Level 0 and 1 map to their own labels, and any other value maps to the third label.
        String level=currentLevel==0?"初级":currentLevel==1?"中级":"高级";
        // gameEndTime of -1 means no time was measured and is stored as "/". This local variable
        // shadows the field of the same name.
        String totalTime=gameEndTime==-1?"/":gameEndTime+"";
        String result=isSuccess?"成功":"失败";
        DBEngine.writeStatisticsBeanToDb(this,new StatisticsBean(simpleName,time,level,totalTime,result));
    }

    private void initView(){
        FrameLayout leftContent = (FrameLayout) findViewById(R.id.leftContent);
        // root must be assigned here because setBackgroundColor and the popups anchor on it.
        root = findViewById(R.id.root);
        initLeftContent(leftContent);
        initTitle();
        initTvInfo();
        initTvControl();
    }

    private void initSoundCheckBox() {
        cb_sound = (CheckBox) findViewById(R.id.cb_sound);
        // A checked box means the music is paused.
        cb_sound.setChecked(App.musicState == MusicHelper.MediaState.PAUSE);
        cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                // Checking posts code 2 and records PAUSE, while unchecking posts 4 and records
                // PLAYING. The shared App.musicState is what onResume reads to resync the box.
                App.getBus().post(new MusicEvent(selected ? MusicEvent.PAUSE : MusicEvent.RESTART));
                App.musicState = selected ? MusicHelper.MediaState.PAUSE : MusicHelper.MediaState.PLAYING;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the whole app leaves the foreground, it posts the same code 2 the sound box sends
        // when checked, but App.musicState is left unchanged.
        if(!AppUtils.AppUtils_.isAppOnForeground(this)) {
            App.getBus().post(new MusicEvent(MusicEvent.PAUSE));
        }
    }

    private void initTvControl() {
        ll_control = (LinearLayout) findViewById(R.id.ll_control);
        // Clearing first means a rebuild replaces the rows instead of appending duplicates.
        ll_control.removeAllViews();
        for (int i = 0; i < gameInfo.tvControlText.length; i++) {
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.view_train_control_tv, ll_control, false);
            ll_control.addView(vg);
            TextView tv = (TextView) vg.getChildAt(0);
            tv.setTypeface(App.typeface);
            tv.setText(gameInfo.tvControlText[i]);
            // The row's id is its index 0..n-1, which the shared click listener passes as the
            // index to onControlClick.
            vg.setId(i);
            vg.setOnClickListener(tvControlClickListenr);
            // A white divider two_dp high follows every row, including the last one.
            View line=new View(this);
            line.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.two_dp));
            line.setLayoutParams(params);
            ll_control.addView(line);
        }
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(App.typeface);
        tv_title.setText(gameInfo.title);
        iv_title = (ImageView) findViewById(R.id.iv_title);
        iv_title.setImageResource(gameInfo.titleDrawableRes);
    }

    private void initTvInfo() {
        infoParams = getInfoParams();
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        ll_info.removeAllViews();
        // Each info text is a format string filled with the matching infoParams entry, so
        // getInfoParams must return at least as many entries as there are info texts.
        tvInfos = new TextView[gameInfo.tvInfoText.length];
        for (int i = 0; i < gameInfo.tvInfoText.length; i++) {
            TextView tv = (TextView) inflater.inflate(R.layout.view_train_info_tv, ll_info, false);
            ll_info.addView(tv);
            tvInfos[i] = tv;
            tvInfos[i].setTypeface(App.typeface);
            tvInfos[i].setText(String.format(gameInfo.tvInfoText[i], infoParams[i]));
        }
    }

    public void setBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    private void showAlertPop() {
        // Posting defers the popup until root is attached to a window, which showAtLocation needs.
        root.post(new Runnable() {
            @Override
            public void run() {
                getAlertPopAndShow();
            }
        });
    }

    private void getAlertPopAndShow() {
        // The popup is built once and reused on later calls.
        if (alertPop == null) {
            alertPop = PopWindowHelper.getAlertPop(this, alertPopData);
        }
        if (!alertPop.isShowing()) {
            alertPop.showAtLocation(root, Gravity.TOP, 0, 0);
        }
    }

    private View.OnClickListener tvControlClickListenr = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The subclass receives the row's first child, its TextView, together with the row
            // index.
            onControlClick(((ViewGroup) view).getChildAt(0), view.getId());
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the box in case the music state was changed on another screen, and resumes the
        // music that onStop paused when the app left the foreground.
        cb_sound.setChecked(App.musicState != MusicHelper.MediaState.PLAYING);
        if (App.musicState == MusicHelper.MediaState.PLAYING) App.getBus().post(new MusicEvent(MusicEvent.RESTART));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getBus().unregister(this);
        // A popup still showing is dismissed so it does not outlive the activity window.
        if (alertPop != null && alertPop.isShowing()) {
            alertPop.dismiss();
        }
    }
}
