/*
 * Contract for a game driven by a level and typed data: setup, restart, start, cancellation, timer
 * control and teardown.
 */
package zenvivik.com.cn.superattention2.interfaces;

public interface IGame<T>
{
    void onDestroy();

    void initData(int level, T data);

    void restart(int level, T data);

    void cancelGame();

    void cancelTimer();

    void startTimer();

    void setLevel(int level);

    void start();
}
