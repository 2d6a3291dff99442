/*
 * Shows a menu of the visual training games and opens the activity matching the clicked button's
 * id through AppUtils.startActivity; clicks on any other id do nothing.
 */
package zenvivik.com.cn.superattention2.ui.visual;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.base.BaseActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class VisualAct extends BaseActivity {

  /**
   * Adds nothing to BaseActivity's own creation steps.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Taking a single View lets this serve as a handler named by a layout button's onClick
   * attribute, which requires it to stay public with exactly this signature.
   */
  public void click(View v) {
    // A new game needs its own case here with the id of its button, since each case matches one
    // view id.
    switch (v.getId()) {
      case R.id.btn_count:
        // Each case passes this activity as the context, so AppUtils.startActivity also applies
        // its fade transition.
        AppUtils.startActivity(this, CountActivity.class);
        break;
      case R.id.btn_jigsaw:
        AppUtils.startActivity(this, JigsawActivity.class);
        break;
      case R.id.btn_play_ball:
        AppUtils.startActivity(this, PlayBallActivity.class);
        break;
      case R.id.btn_find_num:
        AppUtils.startActivity(this, FindNumActivity.class);
        break;
      case R.id.btn_find_diff:
        AppUtils.startActivity(this, FindDiffActivity.class);
        break;
      case R.id.btn_find_pearls:
        AppUtils.startActivity(this, FindPearlsActivity.class);
        break;
      case R.id.btn_pair_card:
        AppUtils.startActivity(this, PairCardActivity.class);
        break;
      case R.id.btn_maze:
        AppUtils.startActivity(this, MazeActivity.class);
        break;
      case R.id.btn_bunch_fruit:
        AppUtils.startActivity(this, BunchFruitActivity.class);
        break;
      case R.id.btn_catch_flower:
        AppUtils.startActivity(this, CatchFlowerActivity.class);
        break;
      case R.id.btn_catch_fish:
        AppUtils.startActivity(this, CatchFishActivity.class);
        break;
    }
  }

  @Override
  public int getLayoutRes() {
    return R.layout.activity_visual;
  }
}
