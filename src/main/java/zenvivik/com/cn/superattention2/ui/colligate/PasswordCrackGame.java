/*
 * A timed code-matching view. A top grid shows a cipher sequence picked by level, and a bottom
 * grid holds the plain items the player taps. Each tap is compared with the cipher entry at
 * correctPart: a match reveals that cell's text and moves on, and a miss adds to errorPart. A
 * Handler countdown ticks once a second from start until success or timeout. Every change is
 * posted as a GameEvent on the App bus. Callers must run initData or restart before start, because
 * start resets progress and starts the timer only when initData has flagged new data.
 */
package zenvivik.com.cn.superattention2.ui.colligate;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.StabilityGameAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.data.PasswordCrackData;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;

public class PasswordCrackGame extends RelativeLayout implements IGame<ArrayList<Integer>>{
    private final Context context;

    /**
     * Set by initData and cleared by start. Calling start again without a new initData therefore
     * neither resets the counts nor posts a second timer.
     */
    private boolean isDataChanged;
    public boolean isGameFail;
    private boolean isGameSuccess;
    private boolean isInited;

    /**
     * correctPart is both the index of the next cipher entry to match and the number already
     * matched. errorPart counts wrong taps and is sent with each miss.
     */
    private int correctPart, errorPart;
    private int level;
    private int gameTime;
    private PasswordCrackData data;
    private GridView gv_cipher;
    private GridView gv_plain;
    private ArrayList<PasswordCrackItem> plainData;
    private ArrayList<PasswordCrackItem> pics;
    private Handler handler = new Handler();
    private boolean isNewGame;

    public PasswordCrackGame(Context context) {
        this(context, null);
    }

    public PasswordCrackGame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each tick decrements gameTime and posts it as a type 2 event. Starting from 50, the fiftieth
     * tick posts 0 and ends the countdown.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE, --gameTime));
            // In guide mode the countdown stops at zero without posting the type 4 event or
            // marking the game failed.
            if(gameTime <= 0 && !isGameSuccess){
                if(!isGuide()){
                    App.getBus().post(new GameEvent(GameEvent.FAIL));
                    isGameFail = true;
                }
                cancelTimer();
            }else {
                // The runnable re-posts itself, so only one tick is pending at a time and
                // cancelTimer can stop it with a single removeCallbacks.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public PasswordCrackGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        data = new PasswordCrackData();

        // The plain grid sits at the bottom with 9 columns. Its data comes from PasswordCrackData
        // once and is never swapped later.
        gv_plain = new GridView(context);
        gv_plain.setNumColumns(9);
        plainData = data.getPlainData();
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        lp.addRule(CENTER_HORIZONTAL, TRUE);
        gv_plain.setLayoutParams(lp);
        gv_plain.setAdapter(new StabilityGameAdapter(context, plainData, R.layout.item_stablity_game));
        gv_plain.setOnItemClickListener(new OnPlainItemClickListener());
        addView(gv_plain);

        gv_cipher = new GridView(context);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lp2.addRule(ALIGN_PARENT_TOP, TRUE);
        lp2.addRule(CENTER_HORIZONTAL, TRUE);
        gv_cipher.setNumColumns(9);
        gv_cipher.setLayoutParams(lp2);

        // The cipher grid gets its real items later through setDatas in initData, because pics is
        // only assigned in setLevel.
        cipherAdapter = new StabilityGameAdapter(context, pics, R.layout.item_stablity_game);
        gv_cipher.setAdapter(cipherAdapter);
        addView(gv_cipher);

    }

    @Override
    public void setLevel(int level) {
        this.level = level;

        // Levels 0, 1 and 2 all allow 50 seconds and ask for 16, 20 or 27 cipher items. Any other
        // level leaves gameTime and pics as they were.
        switch (level) {
            case 0:
                gameTime = 50;
                pics = data.getCipherData(16);
                break;
            case 1:
                gameTime = 50;
                pics = data.getCipherData(20);
                break;
            case 2:
                gameTime = 50;
                pics = data.getCipherData(27);
                break;
        }

    }

    @Override
    public void restart(int level, ArrayList<Integer> data) {
        // cancelGame posts type 6 and stops the timer before the data is rebuilt, so an old tick
        // cannot run against the new round.
        cancelGame();
        initData(level);
        start();
    }
    public void initData(int level){
        initData(level, null);
    }

    public void restart(int level) {
        restart(level, null);
    }

    @Override
    public void initData(int level, ArrayList<Integer> data) {
        setLevel(level);
        // These flags make the next start reset progress and start the timer. setDatas then pushes
        // the newly chosen cipher list to the top grid.
        isDataChanged = true;
        isNewGame = true;
        isInited = true;
        cipherAdapter.setDatas(pics);
    }

    private StabilityGameAdapter cipherAdapter;

    @Override
    public void start() {
        // Clearing both end flags re-enables taps even when no new data was prepared.
        isGameSuccess = isGameFail = false;
        App.getBus().post(new GameEvent(GameEvent.START));
        if(isDataChanged){
            correctPart = 0;
            errorPart = 0;
            isDataChanged = false;
            startTimer();
        }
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
        handler.postDelayed(timer, 1000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The same resource dimension pads the view on all sides and indents both grids on the
        // left. It is reapplied on every measure pass.
        int space = (int) context.getResources().getDimension(R.dimen.view_level_pop_height);
        gv_cipher.setPadding(space, 0, 0, 0);
        gv_plain.setPadding(space, 0, 0, 0);
        setPadding(space,space, space, space);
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
    class OnPlainItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps after success or failure are ignored.
            if(isGameFail || isGameSuccess) return;
            // The text view of the cipher cell at correctPart is the one that receives the
            // revealed text on a match.
            TextView tv = (TextView) gv_cipher.getChildAt(correctPart).findViewById(R.id.tv_stability);
            // Items match through PasswordCrackItem.equals, which compares cipher text and
            // drawable resource.
            if(plainData.get(position).equals(pics.get(correctPart))){
                correctPart++;
                tv.setText(plainData.get(position).cipherShow);
                // Posts how many entries are still unmatched. With 16 items and a third correct
                // tap, correctPart becomes 3 and 13 is posted.
                App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, pics.size() - correctPart));
                // Success posts type 3 and sets isGameSuccess, which blocks later taps and keeps
                // the timer from failing. cancelGame then stops the timer.
                if(correctPart == pics.size()){
                    App.getBus().post(new GameEvent(GameEvent.SUCCESS));
                    isGameSuccess = true;
                    cancelGame();
                }
            }else{
                errorPart++;
                App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));
            }
        }
    }
    /**
     * Guide mode holds only when the host is a BaseTrainActivity that reports needGuide.
     */
    public boolean isGuide(){
        Context context = getContext();
        return context instanceof BaseTrainActivity && ((BaseTrainActivity) context).needGuide();
    }

    /**
     * step is 1-based. The method finds the first plain item whose cipher text equals that cipher
     * entry and returns the plain cell first, then the cipher cell. If no plain item matches, the
     * index stays -1 and getChildAt gives null for the plain view.
     */
    public Pair<View,View> getGuideView(int step){
        int index = step - 1;
        View cipher = gv_cipher.getChildAt(index);
        PasswordCrackItem item = cipherAdapter.getDatas().get(index);
        int indexInPlain = -1;
        for (int i = 0; i < plainData.size(); i++) {
            if (plainData.get(i).cipher.equals(item.cipher)) {
                indexInPlain = i;
                break;
            }
        }
        View plain = gv_plain.getChildAt(indexInPlain);
        return new Pair<View, View>(plain, cipher);
    }
    private boolean waitForGuideShow(){
        Context context = getContext();
        return isGuide() && !((BaseTrainActivity)context).isGuiding();
    }
}
