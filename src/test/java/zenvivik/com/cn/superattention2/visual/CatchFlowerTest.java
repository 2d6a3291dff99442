package zenvivik.com.cn.superattention2.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.visual.CatchFlowerActivity;
import zenvivik.com.cn.superattention2.ui.visual.CatchFlowerGame;
import zenvivik.com.cn.superattention2.ui.visual.Flower;

@Config(shadows = RealPathMeasure.class)
public class CatchFlowerTest extends GameScreenHost {

    private static CatchFlowerGame game(CatchFlowerActivity screen) {
        return (CatchFlowerGame) ((ViewGroup) screen.findViewById(R.id.leftContent)).getChildAt(0);
    }

    /** The falling flower nearest the ground. */
    private static Flower lowest(CatchFlowerGame game) {
        Flower lowest = null;
        for (Flower flower : game.getAliveFlowers()) {
            if (flower.isAlive && (lowest == null || flower.loc.bottom > lowest.loc.bottom)) {
                lowest = flower;
            }
        }
        return lowest;
    }

    /** Drags the basket sideways until its middle is under the flower's middle. */
    private static void moveBasketUnder(CatchFlowerActivity screen, Flower flower) {
        RectF basket = game(screen).basket.loc;
        float dx = flower.loc.centerX() - basket.centerX();
        if (Math.abs(dx) < 1) {
            return;
        }
        int[] at = new int[2];
        game(screen).getLocationInWindow(at);
        float x = at[0] + basket.centerX();
        float y = at[1] + basket.centerY();
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(screen, MotionEvent.ACTION_UP, x + dx, y);
    }

    @Test
    public void catchingTheLevelsCountOfFlowersWins() {
        skipGuide(CatchFlowerActivity.class);
        CatchFlowerActivity screen = openFromMenu(R.id.btn_catch_flower, CatchFlowerActivity.class);
        pressStart();
        CatchFlowerGame game = game(screen);
        assertTrue(infoLine(screen, 2).endsWith("：18"));
        for (int frame = 0; frame < 600 && !infoLine(screen, 2).endsWith("：0"); frame++) {
            Flower flower = lowest(game);
            if (flower != null) {
                moveBasketUnder(screen, flower);
            }
            frames(50);
            drawFrame(game);
        }
        assertTrue(infoLine(screen, 2).endsWith("：0"));
        assertTrue(latestPopup().isShowing());
        assertEquals(Collections.singletonList("初级 成功"), statisticsRows(CatchFlowerActivity.class, 1));
        assertEquals("0,1~1,0~2,0", levelCounts(CatchFlowerActivity.class));
    }

    @Test
    public void flowersLeftToFallFailWhenTheTimeIsUp() {
        skipGuide(CatchFlowerActivity.class);
        CatchFlowerActivity screen = openFromMenu(R.id.btn_catch_flower, CatchFlowerActivity.class);
        pressStart();
        CatchFlowerGame game = game(screen);
        for (int frame = 0; frame < 295; frame++) {
            frames(100);
            drawFrame(game);
        }
        assertEquals(Collections.emptyList(), statisticsRows(CatchFlowerActivity.class, 0));
        idle(600);
        assertEquals(Collections.singletonList("初级 失败"), statisticsRows(CatchFlowerActivity.class, 1));
        assertEquals("", levelCounts(CatchFlowerActivity.class));
    }

    @Test
    public void guidePausesThreeFlowersUntilTheBasketIsUnderThem() {
        CatchFlowerActivity screen = openFromMenu(R.id.btn_catch_flower, CatchFlowerActivity.class);
        pressStart();
        waitForGuide(screen);
        CatchFlowerGame game = game(screen);
        int paused = 0;
        for (int frame = 0; frame < 400 && paused < 3; frame++) {
            frames(50);
            drawFrame(game);
            if (game.isPaused()) {
                Flower flower = lowest(game);
                // the flower stays put while the guide waits for the basket
                float top = flower.loc.top;
                frames(500);
                drawFrame(game);
                assertEquals(top, flower.loc.top, 0f);
                moveBasketUnder(screen, flower);
                drawFrame(game);
                assertTrue(!game.isPaused());
                paused++;
                assertTrue(infoLine(screen, 2).endsWith("：" + (18 - paused)));
            }
        }
        assertEquals(3, paused);
        frames(600);
        tapIKnow(screen);
        assertTrue(infoLine(screen, 2).endsWith("：18"));
    }
}
