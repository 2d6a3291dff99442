/*
 * Runs a drag-and-drop jigsaw puzzle as a custom View. initData builds one JigsawItem per drawable
 * id and picks the level's time limit, column count and background. The first onDraw after that
 * puts every piece at its home slot on a grid over the background. start waits two seconds,
 * scatters the pieces and starts a countdown that posts bus events each second. Touches go to the
 * topmost movable piece under the finger, and each piece that snaps home is counted; when all are
 * home, the timer stops and success is posted.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class JigsawGame extends View implements IGame<ArrayList<Integer>> {
    private static final long START_DELAY_TIME = 2000L;
    /**
     * List order is both draw order and hit priority: the tail is painted last, so it lies on top
     * and wins a touch, while snapped pieces go to the head so loose ones draw over them.
     */
    private LinkedList<JigsawItem> pics = new LinkedList<>();
    private boolean isInited;
    private int columns = 3;
    private float childWidth;
    private float childHeight;
    private Bitmap bg;
    private RectF bgRect;
    private boolean isDataChanged;
    private float bgWidth ;
    private float bgHeight;
    /**
     * Drawn background size over the bitmap's pixel size; onDraw applies them to each piece bitmap
     * so pieces scale with the background.
     */
    private double scaleXRate;
    private double scaleYRate;
    //图片块距离view上下左右的距离
    private float horizontalPadding;
    private float verticalPadding;
    private Handler handler = new Handler();
    /**
     * Set by initData and cleared after the next onDraw, so home slots are computed once per game.
     */
    private boolean isNewGame;
    private JigsawItem draggedItem = null;
    /**
     * Holds the result of the last ACTION_DOWN for the move and up events that follow, which do no
     * hit test of their own.
     */
    private boolean isFoundHandle;
    private int gameTime;
    private boolean isGameSuccess;
    private boolean isGameFail;
    private int correctPart;
    private int[] bgRes = new int[]{R.drawable.pintu_9_01,R.drawable.dixian1,R.drawable.dixian_2};
    private int level;
    /**
     * The constructor stores the negated spacing dimensions here, so applying one shifts a slot
     * left or up.
     */
    private float horOffset_low = 0;
    private float verOffset_low = 0;
    private float horOffset;
    private float verOffset;
    private Paint paint = new Paint();
    private float one_dp;
    /**
     * Pre-decrements gameTime before posting it, so a 20-second level first reports 19; at zero
     * without a win it posts FAIL and stops instead of rescheduling.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            App.getBus().post(new GameEvent(GameEvent.TIME_UPDATE,--gameTime));
            if (gameTime <= 0 && !isGameSuccess){
                App.getBus().post(new GameEvent(GameEvent.FAIL,gameTime));
                isGameFail = true;
                cancelTimer();
                return;
            }
            handler.postDelayed(this,1000L);
        }
    };

    public JigsawGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        horOffset_low = -context.getResources().getDimension(R.dimen.jigsaw_game_horizontal_spacing_extra_low_level);
        verOffset_low = -context.getResources().getDimension(R.dimen.jigsaw_game_vertial_spacing_extra_low_level);
        horOffset = -context.getResources().getDimension(R.dimen.jigsaw_game_horizontal_spacing_extra);
        verOffset = -context.getResources().getDimension(R.dimen.jigsaw_game_vertial_spacing_extra);
        one_dp = context.getResources().getDimension(R.dimen.one_dp);
    }

    /**
     * Cancelling first removes any pending start and tick, so the old countdown cannot run into
     * the new game.
     */
    @Override
    public void restart(int level, ArrayList<Integer> data) {
        cancelGame();
        initData(level, data);
        start();
    }


    /**
     * Level picks time limit, column count and background, whose pixel size sets the scale rates;
     * a level outside 0..2 keeps the previous time and columns and makes bgRes[level] throw.
     */
    @Override
    public void setLevel(int level) {
        this.level = level;
        switch (level){
            case 0:
                gameTime = 20;
                columns = 3;
                break;
            case 1:
                gameTime = 45;
                columns = 5;
                break;
            case 2:
                gameTime = 90;
                columns = 5;
                break;
        }
        if (bg != null){
            bg.recycle();
        }
        bg = BitmapFactory.decodeResource(getResources(), bgRes[level]);
        // bgWidth and bgHeight stay zero until the first onLayout, which recomputes these rates
        // with the real sizes.
        scaleYRate = bgHeight*1.0/bg.getHeight();
        scaleXRate = bgWidth*1.0/bg.getWidth();

    }

    @Override
    public void initData(int level, ArrayList<Integer> data) {
        pics.clear();
        setLevel(level);
        draggedItem = null;
        for (Integer item : data) {
            pics.add(new JigsawItem(item, getContext(),this));
        }
        isDataChanged = true;
        isNewGame = true;
        isInited = true;
        // On a view not yet laid out, sizes and padding are still zero here; onLayout calls
        // computeSize again.
        computeSize();
        invalidate();
    }

    @Override
    public void start() {
        // START_DELAYED is posted at once and START only after START_DELAY_TIME; the shuffle
        // starts from each piece's initX/initY, which onDraw sets.
        App.getBus().post(new GameEvent(GameEvent.START_DELAYED));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isGameSuccess = false;
                draggedItem = null;
                isGameFail = false;
                App.getBus().post(new GameEvent(GameEvent.START,gameTime));
                // Shuffle and countdown run only on the first start after initData; a repeated
                // start without new data only resets the flags and posts START again.
                if (isDataChanged) {
                    correctPart = 0;
                    isDataChanged = false;
                    //打散图片块
                    dispatchShuffle();
                    startTimer();
                }
            }
        }, START_DELAY_TIME);
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    /**
     * Removes every pending callback on the handler, the countdown included.
     */
    public void cancelDelayedStart() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void cancelTimer() {
        handler.removeCallbacks(timer);
    }

    @Override
    public void startTimer() {
        handler.postDelayed(timer, 1000L);
    }

    public JigsawGame(Context context) {
        this(context, null);
    }

    public JigsawGame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Centres the background in the width left after reserving rightWidth on the right, and in the
     * full height; e.g. width 1000, rightWidth 200, bgWidth 600 gives horizontalPadding 100, so
     * padding is 100 on the left and 300 on the right.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bg == null) return;
        bgWidth = getResources().getDimension(R.dimen.view_jigsaw_game_bg_width);
        bgHeight = getResources().getDimension(R.dimen.view_jigsaw_game_bg_height);
        scaleYRate = bgHeight*1.0/bg.getHeight();
        scaleXRate = bgWidth*1.0/bg.getWidth();
        float rightWidth = getResources().getDimension(R.dimen.act_base_train_right_width);
        horizontalPadding = (getWidth() - rightWidth - bgWidth) / 2;
        verticalPadding = (getHeight() - bgHeight) / 2;
        setPadding((int)horizontalPadding,(int)verticalPadding,(int)(horizontalPadding+rightWidth),(int)verticalPadding);
        computeSize();
    }



    /**
     * Rows are pics.size()/columns in integer division: 9 pieces at 3 columns is 3 rows, so a
     * 600×450 background gives 200×150 cells.
     */
    public void computeSize() {
        childHeight = bgHeight * 1.0f / (pics.size() / columns);
        childWidth = bgWidth * 1.0f / columns;
        if (pics.size() == 0) return;
        bgRect = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + bgWidth, getPaddingTop() + bgHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInited) return;
        canvas.drawBitmap(bg, null, bgRect, paint);
        AppUtils.drawBorder(canvas,paint,this);
        for (int i = 0; isNewGame && i<pics.size(); i++) {
            float offsetX = 0;
            float offsetY = 0;
            // Later assignments override earlier ones, so line order matters; e.g. level 0, piece
            // 4 gets offsetX horOffset_low−2dp, then 3dp less, while offsetY goes to dp for row 1,
            // is overwritten by verOffset_low, then gains dp, ending at (horOffset_low−5dp,
            // verOffset_low+dp).
            switch (level){
                case 0:
                    if (i == 4 || i== 8) offsetX = horOffset_low-2*one_dp;
                    if (i/columns == 1) offsetY = offsetY + one_dp;
                    if (i>=4 && i<=7){
                        offsetY = verOffset_low;
                        if (i == 4){
                            offsetX -= 3*one_dp;
                            offsetY += 1*one_dp;
                        }
                        if(i==5){
                            offsetX += one_dp;
                        }
                        if(i>=5){
                            offsetY += 2*one_dp;
                        }
                    }
                    if (i == 2){
                        offsetX += one_dp;
                    }
                    if (i == 8) {
                        offsetX -= one_dp;
                        offsetY += 2*one_dp;
                    }
                    break;
                case 1:
                    if (i == 4 || i== 6 || i == 11 || i == 12 || i == 13 || i == 14) offsetX = horOffset;
                    if (i == 1){
                        offsetX -= one_dp/2;
                    }
                    if (i == 4){
                        offsetX -= one_dp;
                    }
                    if (i == 6) offsetX -= one_dp;
                    if (i == 9) offsetX = -one_dp/2;
                    if (i == 11){
                        offsetX -= one_dp;
                    }
                    if (i == 14) offsetX -=one_dp;
                    if (i == 7 || i == 9) offsetY = verOffset;
                    if (i >= 11 && i<=13) offsetY = verOffset;
                    if (i == 7) offsetY += one_dp/2;
                    if (i/columns == 1) offsetY += one_dp;
                    if (i>=10) offsetY += one_dp;
                    if (i>=11 && i<=13) offsetY+=one_dp/2;
                    break;
                case 2:
                    if (i == 4 || i== 6 || (i >= 16 && i<=19)) offsetX = horOffset;
                    if (i == 1 || i == 6 || i==16){
                        offsetX -= one_dp;
                    }
                    if (i==4||i==19||i==11) offsetX-=one_dp;
                    if (i == 9 || i == 14) offsetX -= one_dp/2;
                    if (i==7||i==9||i==11||i==12||i==13||i==17||i==19)offsetY=verOffset;
                    if (i == 17 || i==19){
                        offsetY +=one_dp;
                    }else {
                        if (i>4) offsetY += one_dp/2;
                    }
                    if (i==7) offsetY += one_dp/2;
                    break;
            }

            // Column is i % columns and row i / columns, so i=5 at 3 columns is column 2, row 1.
            // The rect takes the scaled bitmap size, not the cell size, and its corner is saved as
            // the home slot that snapping tests against.
            float posX = i % columns * childWidth + horizontalPadding + offsetX;
            float posY = i / columns * childHeight + verticalPadding + offsetY;
            JigsawItem item = pics.get(i);
            item.rect.left = posX;
            item.rect.top = posY;
            item.rect.right = (float) (posX + item.getBitmap().getWidth()*scaleXRate);
            item.rect.bottom = (float) (posY + item.getBitmap().getHeight()*scaleYRate);
            item.initX = posX;
            item.initY = posY;
        }

        isNewGame = false;
        // A still-movable dragged piece moves to the tail each frame, so it draws over the rest
        // and keeps hit priority.
        if (draggedItem != null && draggedItem.availableMove) {
            pics.remove(draggedItem);
            pics.add(draggedItem);
        }
        for (JigsawItem item : pics) {
            canvas.drawBitmap(item.getBitmap(), null, item.rect, paint);
        }
    }

    /**
     * 打散图片块
     */
    private void dispatchShuffle() {
        // The scatter animators only move rects, so the loop below calls postInvalidate every 15
        // ms, 67 passes in all, to repaint them for about that second.
        for (JigsawItem item : pics) {
            item.onShuffle();
        }
        AppUtils.runAsync(new Runnable() {
            int shuffleTime = 1000 * 1;

            @Override
            public void run() {
                while (shuffleTime > 0) {
                    shuffleTime = shuffleTime - 15;
                    postInvalidate();
                    SystemClock.sleep(15);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isGameFail || isGameSuccess) return super.onTouchEvent(event);
        boolean isDown = event.getAction() == MotionEvent.ACTION_DOWN;
        JigsawItem tempHandle = null;
        if (isDown) {
            ArrayList<JigsawItem> handles = new ArrayList<>();
            isFoundHandle = false;
            for (JigsawItem i : pics) {
                if (i.availableMove == false) continue;
                if (i.isTouchIn(event)) {
                    handles.add(i);
                }
            }
            // handles keeps pics order, and indexOf(null) is -1, so the first candidate is taken
            // and each later one replaces it; the result is the last, topmost drawn, movable piece
            // under the finger.
            for (JigsawItem i : handles) {
                int index = pics.indexOf(tempHandle);
                if (index <= pics.indexOf(i)) {
                    tempHandle = i;
                    isFoundHandle = true;
                }
            }
            draggedItem = tempHandle;
        }
        if (isFoundHandle) {
            // The piece returns true only when it is released on its slot; moving it to the head
            // makes loose pieces draw above it.
            if (draggedItem.onTouchEvent(event, this)) {
                correctPart++;
                pics.remove(draggedItem);
                pics.add(0, draggedItem);
                App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS,correctPart));
                //判定完成
                if (correctPart == pics.size()) {
                    cancelTimer();
                    isGameSuccess = true;
                    App.getBus().post(new GameEvent(GameEvent.SUCCESS,gameTime));
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        // Recycles the piece bitmaps, then cancels so no pending start or tick runs afterwards.
        for (JigsawItem i : pics) {
           i.destory();
        }
        cancelGame();
    }

    @Override
    public void cancelGame() {
        // restart goes through here, so each restart posts CANCEL before the new game's
        // START_DELAYED.
        App.getBus().post(new GameEvent(GameEvent.CANCEL));
        cancelDelayedStart();
        cancelTimer();
    }
}
