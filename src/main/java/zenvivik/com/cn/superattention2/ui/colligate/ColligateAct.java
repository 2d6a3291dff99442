/*
 * Shows a menu of three training games and opens the activity matching the clicked button's id
 * through AppUtils.startActivity; clicks on any other id do nothing.
 */
package zenvivik.com.cn.superattention2.ui.colligate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.base.BaseActivity;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class ColligateAct extends BaseActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public void click(View v) {
    switch (v.getId()) {
      case R.id.btn_first_letter:
        AppUtils.startActivity(this, FirstLetterActivity.class);
        break;
      case R.id.btn_password_cracking:
        AppUtils.startActivity(this, PasswordCrackActivity.class);
        break;
      case R.id.btn_poetry_sort:
        AppUtils.startActivity(this, PoetrySortActivity.class);
        break;
    }
  }

  @Override
  public int getLayoutRes() {
    // The layout is supplied to BaseActivity, which is expected to use it as the content view.
    return R.layout.activity_colligate;
  }
}
