/*
 * Connects layout resources to their binding classes for Android data binding. A layout resource
 * id is first turned into a private code greater than zero through INTERNAL_LAYOUT_ID_LOOKUP. The
 * root view's tag must then match the expected "layout/<name>_0" string before the matching
 * *ViewImpl binding is built. getLayoutId goes the other way, from tag to resource id, and
 * convertBrIdToString turns BR ids back into names. The base-adapters mapper is reported as the
 * one dependency.
 */
package zenvivik.com.cn.superattention2;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.databinding.CheckSmsViewImpl;
import zenvivik.com.cn.superattention2.databinding.ForgetPwdViewImpl;
import zenvivik.com.cn.superattention2.databinding.LoginViewImpl;
import zenvivik.com.cn.superattention2.databinding.SettingViewImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The codes must stay above zero: SparseIntArray.get returns 0 for a missing key, and the
   * getDataBinder methods read 0 as "layout not handled here".
   */
  private static final int LAYOUT_ACTCHECKSMS = 1;

  private static final int LAYOUT_ACTIVITYFORGETPWD = 3;

  private static final int LAYOUT_ACTIVITYLOGIN = 4;

  private static final int LAYOUT_ACTSETTING = 2;

  /**
   * Maps R.layout ids to the private LAYOUT_* codes. It is filled once, when the class loads.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_check_sms, LAYOUT_ACTCHECKSMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_setting, LAYOUT_ACTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_forget_pwd, LAYOUT_ACTIVITYFORGETPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_login gives 4, so the LAYOUT_ACTIVITYLOGIN case runs; an
    // unknown layout gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // The tag decides which binding is built, so a known layout whose root has no tag is an
      // error, not a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTCHECKSMS: {
          // The layout id alone is not enough: a known layout whose tag differs from this exact
          // string throws instead of binding.
          if ("layout/act_check_sms_0".equals(tag)) {
            return new CheckSmsViewImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_check_sms is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTSETTING: {
          if ("layout/act_setting_0".equals(tag)) {
            return new SettingViewImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFORGETPWD: {
          if ("layout/activity_forget_pwd_0".equals(tag)) {
            return new ForgetPwdViewImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_forget_pwd is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new LoginViewImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view,
      int layoutId) {
    // A null or empty view array returns null before any lookup.
    if(view == null || view.length == 0) {
      return null;
    }
    // For a known layout, only the first view's tag is checked, and only for null. Every path
    // through this method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // For example, "layout/activity_login_0" returns R.layout.activity_login. Null or unknown tags
    // return 0, the same "not found" value the lookup table uses.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not in InnerBrLookup.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base-adapters mapper from the data binding library, so layouts this class does not
    // handle can be resolved there.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the BR id to name pairs, matching the constants in BR (0 "_all" through 6
   * "isContainerShow").
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "isLogin");
      sKeys.put(2, "isRequest");
      sKeys.put(3, "step");
      sKeys.put(4, "onClickListener");
      sKeys.put(5, "isSuccess");
      sKeys.put(6, "isContainerShow");
    }
  }

  /**
   * Holds the reverse of the tag check in getDataBinder: each tag string maps to its R.layout id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/act_check_sms_0", R.layout.act_check_sms);
      sKeys.put("layout/act_setting_0", R.layout.act_setting);
      sKeys.put("layout/activity_forget_pwd_0", R.layout.activity_forget_pwd);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
    }
  }
}
