/*
 * Declares the typed binding for the activity_login layout. The constructor receives twenty layout
 * views and keeps them as final public fields, and four nullable bindable variables hold the
 * screen state. Reading a variable goes through a plain getter, but writing one goes through an
 * abstract setter. LoginViewImpl implements those setters by storing the value, marking it dirty
 * and requesting a rebind, so the views change on the next binding pass rather than at once. The
 * static inflate and bind methods produce an instance, each casting the DataBindingUtil result to
 * this type.
 */
package zenvivik.com.cn.superattention2.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class LoginView extends ViewDataBinding {
    @NonNull
    public final ImageView btnEye;
    @NonNull
    public final TextView btnForgetPwd;
    @NonNull
    public final TextView btnGetSms;
    @NonNull
    public final TextView btnLogin;
    @NonNull
    public final TextView btnRegister;
    @NonNull
    public final RadioButton cbLogin;
    @NonNull
    public final RadioButton cbRegister;
    @NonNull
    public final EditText etLoginPhone;
    @NonNull
    public final EditText etLoginPwd;
    @NonNull
    public final EditText etRegisterPhone;
    @NonNull
    public final EditText etRegisterPwd;
    @NonNull
    public final EditText etSerialNum;
    @NonNull
    public final EditText etSms;
    @NonNull
    public final RadioGroup rg;
    @NonNull
    public final TextView tvInfo;
    @NonNull
    public final RelativeLayout vgContainer;
    @NonNull
    public final RelativeLayout vgInfo;
    @NonNull
    public final RelativeLayout vgLoginContainer;
    @NonNull
    public final RelativeLayout vgRegisterContainer;
    @NonNull
    public final FrameLayout viewCover;
    /**
     * Chooses between the login and register panels in LoginViewImpl: the value is passed straight
     * to vgLoginContainer's adapter, and null or false makes the flag for vgRegisterContainer
     * true.
     */
    @Bindable
    protected Boolean mIsLogin;
    /**
     * One listener shared by the eye, forget-password, get-SMS, login and register buttons and by
     * the vgInfo group.
     */
    @Bindable
    protected View.OnClickListener mOnClickListener;
    /**
     * While true, LoginViewImpl disables the login button and gives it the login_ing text; the
     * boxed value is also handed to the adapter for viewCover.
     */
    @Bindable
    protected Boolean mIsRequest;
    @Bindable
    protected Boolean mIsContainerShow;

    /**
     * _localFieldCount is the number of observable fields the subclass listens to; LoginViewImpl
     * passes 0.
     */
    protected LoginView(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        ImageView btnEye, TextView btnForgetPwd, TextView btnGetSms, TextView btnLogin,
        TextView btnRegister, RadioButton cbLogin, RadioButton cbRegister, EditText etLoginPhone,
        EditText etLoginPwd, EditText etRegisterPhone, EditText etRegisterPwd, EditText etSerialNum,
        EditText etSms, RadioGroup rg, TextView tvInfo, RelativeLayout vgContainer,
        RelativeLayout vgInfo, RelativeLayout vgLoginContainer, RelativeLayout vgRegisterContainer,
        FrameLayout viewCover) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnEye = btnEye;
        this.btnForgetPwd = btnForgetPwd;
        this.btnGetSms = btnGetSms;
        this.btnLogin = btnLogin;
        this.btnRegister = btnRegister;
        this.cbLogin = cbLogin;
        this.cbRegister = cbRegister;
        this.etLoginPhone = etLoginPhone;
        this.etLoginPwd = etLoginPwd;
        this.etRegisterPhone = etRegisterPhone;
        this.etRegisterPwd = etRegisterPwd;
        this.etSerialNum = etSerialNum;
        this.etSms = etSms;
        this.rg = rg;
        this.tvInfo = tvInfo;
        this.vgContainer = vgContainer;
        this.vgInfo = vgInfo;
        this.vgLoginContainer = vgLoginContainer;
        this.vgRegisterContainer = vgRegisterContainer;
        this.viewCover = viewCover;
    }

    /**
     * Abstract so the subclass can mark the value dirty and request a rebind as well as store it;
     * assigning mIsLogin directly would leave the views unchanged.
     */
    public abstract void setIsLogin(@Nullable Boolean isLogin);

    @Nullable
    public Boolean getIsLogin() {
        return mIsLogin;
    }

    public abstract void setOnClickListener(@Nullable View.OnClickListener onClickListener);

    @Nullable
    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public abstract void setIsRequest(@Nullable Boolean isRequest);

    @Nullable
    public Boolean getIsRequest() {
        return mIsRequest;
    }

    public abstract void setIsContainerShow(@Nullable Boolean isContainerShow);

    @Nullable
    public Boolean getIsContainerShow() {
        return mIsContainerShow;
    }

    /**
     * Fills in the DataBindingUtil default component and delegates to the four-argument form.
     */
    @NonNull
    public static LoginView inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LoginView inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable DataBindingComponent bindingComponent) {
        return (LoginView)DataBindingUtil.inflate(inflater, zenvivik.com.cn.superattention2.R.layout.activity_login, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates without a parent: the two-argument overload passes a null root and false for
     * attachToRoot, so the returned root is not attached anywhere.
     */
    @NonNull
    public static LoginView inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LoginView inflate(@NonNull LayoutInflater inflater,
        @Nullable DataBindingComponent bindingComponent) {
        return (LoginView)DataBindingUtil.inflate(inflater, zenvivik.com.cn.superattention2.R.layout.activity_login, null, false, bindingComponent);
    }
    /**
     * Binds a view that already holds the inflated activity_login hierarchy instead of inflating a
     * new one.
     */
    public static LoginView bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static LoginView bind(@NonNull View view,
        @Nullable DataBindingComponent bindingComponent) {
        return (LoginView)bind(bindingComponent, view, zenvivik.com.cn.superattention2.R.layout.activity_login);
    }
}
