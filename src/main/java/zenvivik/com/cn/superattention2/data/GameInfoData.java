/*
 * Maps a numeric game code to the header data for that game: a title, a drawable id, status-line
 * templates and button labels. The codes are grouped by category in nested interfaces, and
 * getGameInfoBean switches on them to build a new GameInfoBean on each call.
 */
package zenvivik.com.cn.superattention2.data;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.bean.GameInfoBean;

public class GameInfoData {
    /**
     * Codes 0 to 17 are all distinct, as the switch needs, since Java rejects duplicate case
     * labels. Interface fields are implicitly public static final constants, which is what lets
     * them serve as case labels.
     */
    public interface GameInfoFlag {
        interface AuditionGameInfo {
            int OMISSION = 15;
            int MISTAKEN = 16;
            int ANTIJAM = 17;
        }

        interface ColligateGameInfo {
            int POETRY_SORT = 12;
            int PASSWORD_CRACKING = 13;
            int FIRST_LETTER = 14;
        }

        interface VisualGameInfo {
            int RANGE = 1;
            int OBSERVATION = 2;
            int MOTION_CONTROL = 3;
            int CONCENTRATION = 4;
            int FIGURATIVE = 5;
            int DISTRIBUTIVITY = 6;
            int MEMORY = 7;
            int BRAIN_INHIBITION = 8;
            int STABILITY = 9;
            int COORDINATION = 10;
            int REACTION = 11;
        }

        /**
         * This is the only code outside the nested groups, and the only game whose bean has no
         * level button.
         */
        int ATTENTION_TEST = 0;
    }

    /**
     * Returns null for any code not listed below. Each status template holds one %s, to be filled
     * with the current value for that line.
     */
    public static GameInfoBean getGameInfoBean(int gameFlag) {

        switch (gameFlag) {
            case GameInfoFlag.ATTENTION_TEST:
                // This game has three status lines (time, remaining, errors) and three buttons.
                // Every other game starts with a level line and adds a fourth button for the
                // level.
                return new GameInfoBean("注意力测试", R.drawable.c, new String[]{"时    间：%s", "剩余数：%s", "错误数：%s"}, new String[]{"重新训练", "训练说明", "统        计"});
            case GameInfoFlag.VisualGameInfo.RANGE:
                return new GameInfoBean("注意力广度训练", R.drawable.e, new String[]{"级    别：%s", "倒计时：%s", "剩余数：%s", "错误数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.VisualGameInfo.OBSERVATION:
                return new GameInfoBean("注意力与观察力训练", R.drawable.g, new String[]{"级    别：%s", "倒计时：%s", "剩余数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.VisualGameInfo.MOTION_CONTROL:
                return new GameInfoBean("注意力与动作控制训练", R.drawable.r, new String[]{"级    别：%s", "倒计时：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.VisualGameInfo.CONCENTRATION:
                return new GameInfoBean("注意力集中性训练", R.drawable.s, new String[]{"级    别：%s", "倒计时：%s", "剩余数：%s", "错误数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.VisualGameInfo.FIGURATIVE:
                // The order of status lines differs between games. Here and for DISTRIBUTIVITY the
                // error count comes before the remaining count, so values given to these templates
                // must follow each game's own array order.
                return new GameInfoBean("注意力形象性训练", R.drawable.u, new String[]{"级    别：%s", "倒计时：%s", "错误数：%s", "剩余数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.VisualGameInfo.DISTRIBUTIVITY:
                return new GameInfoBean("注意力与分配性训练", R.drawable.t, new String[]{"级    别：%s", "倒计时：%s", "错误数：%s", "剩余数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.VisualGameInfo.MEMORY:
                return new GameInfoBean("注意力与记忆力训练", R.drawable.j, new String[]{"级    别：%s", "倒计时：%s", "错误数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.VisualGameInfo.BRAIN_INHIBITION:
                // This game, STABILITY and MOTION_CONTROL each have only the level and countdown
                // lines.
                return new GameInfoBean("注意力与大脑抑制训练", R.drawable.k, new String[]{"级    别：%s", "倒计时：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.VisualGameInfo.STABILITY:
                return new GameInfoBean("注意力稳定性训练", R.drawable.l, new String[]{"级    别：%s", "倒计时：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.VisualGameInfo.COORDINATION:
                // This game's title is an empty string, unlike the title of any other game.
                return new GameInfoBean("", R.drawable.i, new String[]{"级    别：%s", "倒计时：%s", "剩余数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.VisualGameInfo.REACTION:
                return new GameInfoBean("注意力与反应速度训练", R.drawable.f, new String[]{"级    别：%s", "倒计时：%s", "已找出：%s", "剩余数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.ColligateGameInfo.POETRY_SORT:
                return new GameInfoBean("诗词排序训练", R.drawable.o, new String[]{"级    别：%s", "倒计时：%s", "已找出：%s", "错误数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.ColligateGameInfo.PASSWORD_CRACKING:
                return new GameInfoBean("密码破解训练", R.drawable.p, new String[]{"级    别：%s", "倒计时：%s", "剩余数：%s", "错误数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.ColligateGameInfo.FIRST_LETTER:
                // Apart from the attention test, this is the only game without a countdown line;
                // it shows found, remaining and error counts instead.
                return new GameInfoBean("首字母训练", R.drawable.q, new String[]{"级    别：%s", "已找出：%s", "剩余数：%s", "错误数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.AuditionGameInfo.OMISSION:
                return new GameInfoBean("漏字听音训练", R.drawable.d, new String[]{"级    别：%s", "倒计时：%s", "剩余数：%s", "错误数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.AuditionGameInfo.MISTAKEN:
                return new GameInfoBean("听读找错训练", R.drawable.m, new String[]{"级    别：%s", "倒计时：%s", "剩余数：%s", "错误数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});
            case GameInfoFlag.AuditionGameInfo.ANTIJAM:
                return new GameInfoBean("抗干扰训练", R.drawable.n, new String[]{"级    别：%s", "倒计时：%s", "剩余数：%s", "错误数：%s"}, new String[]{"重新训练", "训练说明", "级        别", "统        计"});

        }
        return null;
    }

}
