/*
 * Builds a vertical view with a grid of target words above a 15-column letter grid, and turns taps
 * on the letter grid into word matches. Each tap is mapped to a row and column of the bean's
 * availableChars, appended to a running prefix and compared with the title words. A full match
 * recolours that title and posts progress events on the app bus, while a dead end undoes the
 * pending letters and counts an error. Callers must call initData (or restart) before start:
 * initData swaps in the bean and sets a change flag that blocks taps until start reloads the grid
 * and zeroes the counters.
 */
package zenvivik.com.cn.superattention2.ui.colligate;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.adapter.FirstLetterGameContentAdapter;
import zenvivik.com.cn.superattention2.adapter.FirstLetterGameTitleAdapter;
import zenvivik.com.cn.superattention2.appcation.App;
import zenvivik.com.cn.superattention2.bean.FirstLetterBeanForGame;
import zenvivik.com.cn.superattention2.event.GameEvent;
import zenvivik.com.cn.superattention2.interfaces.IGame;
import zenvivik.com.cn.superattention2.ui.base.BaseTrainActivity;

/**
 * A {@link View} where the title words are picked letter by letter from a letter grid.
 * @see FirstLetterBeanForGame
 */
public class FirstLetterGame extends LinearLayout implements IGame<FirstLetterBeanForGame> {
    /**
     * Must match setNumColumns on the content grid, since every tap position is split into row and
     * column with it.
     */
    private static final int COLUMNS = 15;
    /**
     * Letter views of the word currently being built; emptied once that word completes, a wrong
     * tap undoes it or initData starts a new round.
     */
    private ArrayList<TextView> correctView = new ArrayList<>();
    /**
     * Letter views of finished words, which start re-enables.
     */
    private ArrayList<TextView> alreadyCorrectViews = new ArrayList<>();
    private ArrayList<String> alreadySucceedParts = new ArrayList<>();
    /**
     * Grid positions that ignore taps: letters of finished words plus the pending ones, with the
     * pending positions at the end of the list.
     */
    private ArrayList<Integer> alreadySucceedPosition = new ArrayList<>();
    /**
     * Letters tapped so far for the word being built; initData clears it with the round.
     */
    private String correctString = "";
    private GridView gv_title;
    private FirstLetterGameTitleAdapter titleAdapter;
    private GridView gv_content;
    private FirstLetterGameContentAdapter firstLetterAdapter;
    private FirstLetterBeanForGame firstLetterBeanForGame;
    private boolean isInited;
    private int level;
    private boolean isNewGame;
    private int errorPart;
    private int correctPart;
    private boolean isGameSuccess;
    private int CORRECT_COLOR = 0xFFCC0000;
    /**
     * True between initData and start; while it is set, taps are ignored.
     */
    private boolean isDataChanged;

    /**
     * Indices in gv_content, finger will point to this view.
     */
    int[] guideIndices = {111, 110, 109, 108};

    public FirstLetterGame(Context context) {
        this(context, null);
    }

    public FirstLetterGame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstLetterGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        gv_title = new GridView(context);

        // Content margin, with a third of it used for the smaller vertical gaps.
        int margin = (int) context.getResources().getDimension(R.dimen.view_first_letter_content_margin);
        int margin_small = margin / 3;
        int insets = (int) context.getResources().getDimension(R.dimen.two_dp);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        titleAdapter = new FirstLetterGameTitleAdapter(context, null, R.layout.item_first_letter_title);
        gv_title.setAdapter(titleAdapter);
        // Title and content split the height 2.2 to 13.8, so of 16 weight units the title grid
        // gets about 14%.
        params.weight = 2.2f;
        params.setMargins(0, margin_small / 2, 0, 0);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        gv_title.setLayoutParams(params);
        addView(gv_title);


        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        gv_content = new GridView(context);
        gv_content.setVerticalSpacing((int) context.getResources().getDimension(R.dimen.two_dp));
        gv_content.setNumColumns(COLUMNS);
        params.setMargins(margin + insets, margin_small / 2, margin, margin_small);
        // Fixed content width from resources, overriding the MATCH_PARENT given above.
        params.width = (int) context.getResources().getDimension(R.dimen.view_first_letter_content_width);
        params.gravity = Gravity.CENTER;
        params.weight = 13.8f;
        gv_content.setLayoutParams(params);
        firstLetterAdapter = new FirstLetterGameContentAdapter(context, null, R.layout.item_first_letter_content);
        gv_content.setAdapter(firstLetterAdapter);
        gv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int i, long id) {
                // Taps are ignored after all words are found, while fresh data waits for start,
                // and on positions already used.
                if (isGameSuccess) {
                    return;
                }
                if (isDataChanged){
                    return;
                }
                if (alreadySucceedPosition.contains(i)) {
                    return;
                }
                // Position to cell: with 15 columns, position 32 is row 2, column 2.
                int columnIndex = i % COLUMNS;
                int rowIndex = i / COLUMNS;
                int letter = firstLetterBeanForGame.availableChars[rowIndex][columnIndex];

                // A zero cell holds no letter and counts as a wrong tap.
                if (letter == 0) {
                    clickErrorLetter();
                    return;
                }

                String prefix = correctString + (char) letter;
                // The first title that starts with the prefix decides the outcome; if none does,
                // the loop ends and the tap is an error.
                for (String s : firstLetterBeanForGame.title) {
                    if (s.startsWith(prefix)) {
                        if (s.equals(prefix)) {
                            alreadySucceedPosition.add(i);
                            // A word found before is not counted again; its letters are freed as
                            // after a wrong tap, but no error is counted.
                            if (alreadySucceedParts.contains(prefix)) {
                                alreadySucceedPosition.subList(alreadySucceedPosition.size() - correctView.size() - 1,
                                        alreadySucceedPosition.size()).clear();
                                for (TextView textView : correctView) textView.setEnabled(true);
                                correctView.clear();
                                correctString = "";
                                return;
                            }
                            TextView tv_letter = (TextView) view.findViewById(R.id.tv_letter);
                            tv_letter.setEnabled(false);
                            correctView.add(tv_letter);
                            alreadySucceedParts.add(prefix);
                            correctPart++;
                            // Posts event type 5 with the running number of found words.
                            App.getBus().post(new GameEvent(GameEvent.PART_SUCCESS, correctPart));
                            alreadyCorrectViews.addAll(correctView);
                            correctView.clear();

                            int index = firstLetterBeanForGame.title.indexOf(prefix);
                            correctString = "";
                            // Assumes the title item at the word's index is attached, since
                            // getChildAt counts only laid-out children.
                            TextView tv = (TextView) gv_title.getChildAt(index).findViewById(R.id.tv_title);
                            tv.setTextColor(CORRECT_COLOR);

                            // Once every title word is found, event type 3 is posted and later
                            // taps are ignored.
                            if (firstLetterBeanForGame.title.size() == alreadySucceedParts.size()) {
                                App.getBus().post(new GameEvent(GameEvent.SUCCESS));
                                isGameSuccess = true;
                            }
                            return;
                        } else {
                            // A prefix of a word but not the whole word: the letter stays pending
                            // and disabled until the word completes or fails.
                            TextView tv_letter = (TextView) view.findViewById(R.id.tv_letter);
                            correctString = prefix;
                            tv_letter.setEnabled(false);
                            alreadySucceedPosition.add(i);
                            correctView.add(tv_letter);
                            return;
                        }
                    }
                }
                clickErrorLetter();

            }

            // Each pending view re-enabled here also pops one entry from the end of
            // alreadySucceedPosition, which works because pending positions were added last; two
            // pending letters remove the last two entries.
            private void clickErrorLetter() {
                for (int i = 0; i < correctView.size(); i++) {
                    correctView.get(i).setEnabled(true);
                    alreadySucceedPosition.remove(alreadySucceedPosition.size() - 1);
                }
                correctString = "";
                correctView.clear();

                // Every wrong tap, including a zero cell, adds one error and posts event type 7
                // with the total.
                errorPart++;
                App.getBus().post(new GameEvent(GameEvent.PART_ERROR, errorPart));
            }
        });
        addView(gv_content);

    }

    @Override
    public void start() {
        isGameSuccess = false;

        // Letters of earlier finished words become tappable again.
        for (TextView textView : alreadyCorrectViews) {
            textView.setEnabled(true);
        }
        // Posts event type 1 with the number of title words, before the grid reload below.
        App.getBus().post(new GameEvent(GameEvent.START, firstLetterBeanForGame.title.size()));
        // Only the first start after initData reloads the grid and zeroes the counters; a later
        // start keeps them.
        if (isDataChanged){
            firstLetterAdapter.setDatas(firstLetterBeanForGame.datas);
            correctPart=0;
            errorPart=0;
            isDataChanged =false;
        }
    }

    @Override
    public void cancelGame() {

    }

    @Override
    public void cancelTimer() {

    }

    @Override
    public void startTimer() {

    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    @Override
    public void onDestroy() {

    }


    @Override
    public void initData(int level, FirstLetterBeanForGame firstLetterBeanForGame) {
        // Clears pending and finished tracking, re-enabling the pending letters; the bean must be
        // stored before setLevel, which reads its data.
        for (TextView textView : correctView) textView.setEnabled(true);
        correctView.clear();
        correctString = "";
        alreadySucceedPosition.clear();
        alreadySucceedParts.clear();

        this.firstLetterBeanForGame = firstLetterBeanForGame;

        setLevel(level);

        // Blocks taps until start consumes this flag.
        isDataChanged = true;
        isNewGame = true;
        isInited = true;
    }


    @Override
    public void restart(int level, FirstLetterBeanForGame bean) {
        cancelGame();
        // cancelGame does nothing here, so restart amounts to initData followed by start.
        initData(level, bean);
        start();
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
        // Requires initData to have stored a bean first.
        firstLetterAdapter.setDatas(firstLetterBeanForGame.datas);
        // Level 2 lays the title words out in 5 columns, any other level in 3.
        gv_title.setNumColumns(level == 2 ? 5 : 3);
        titleAdapter.setDatas(firstLetterBeanForGame.title);

        // Resets colours only for title items currently attached as children.
        for (int i = 0; i< gv_title.getChildCount(); i++){
            TextView tv = (TextView) gv_title.getChildAt(i).findViewById(R.id.tv_title);
            tv.setTextColor(Color.BLACK);
        }
    }

    /**
     * True only when hosted in a BaseTrainActivity that asks for a guide.
     */
    public boolean isGuide() {
        Context context = getContext();
        if (context instanceof BaseTrainActivity) {
            BaseTrainActivity activity = (BaseTrainActivity) context;
            return activity.needGuide();
        }
        return false;
    }

    /**
     * @return True if a guide is needed but the activity is not guiding yet.
     */
    private boolean waitForGuideShow() {
        Context context = getContext();
        // The cast runs only after isGuide has shown the context is a BaseTrainActivity, because
        // && short-circuits.
        return isGuide() && !((BaseTrainActivity) context).isGuiding();
    }

    public View getGuideView(int index) {
        // index is 1-based; 0 or anything above 4 falls outside guideIndices and throws.
        return gv_content.getChildAt(guideIndices[index-1]);
    }

    public View getTitleView() {
        // First attached title item, offered as a guide target.
        return gv_title.getChildAt(0);
    }

}
