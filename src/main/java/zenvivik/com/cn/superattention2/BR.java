/*
 * Assigns each bindable property name a small integer id; DataBinderMapperImpl's InnerBrLookup
 * maps these same ids back to their names.
 */
package zenvivik.com.cn.superattention2;

public class BR {
  public static final int _all = 0;

  public static final int isContainerShow = 6;

  public static final int isLogin = 1;

  public static final int isRequest = 2;

  public static final int isSuccess = 5;

  public static final int onClickListener = 4;

  public static final int step = 3;
}
