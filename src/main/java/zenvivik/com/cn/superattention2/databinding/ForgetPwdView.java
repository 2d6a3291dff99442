/*
 * Abstract data binding for the activity_forget_pwd layout. It holds final references to sixteen
 * of the layout's views and three bindable variables: onClickListener, isRequest and step. The
 * setters are abstract; ForgetPwdViewImpl implements them by storing the value, marking it dirty
 * and scheduling a rebind that updates the views. The static inflate and bind factories all go
 * through DataBindingUtil with this layout's id, using the default DataBindingComponent unless one
 * is passed.
 */
package zenvivik.com.cn.superattention2.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class ForgetPwdView extends ViewDataBinding {
    @NonNull
    public final TextView btnBack;

    @NonNull
    public final TextView btnGetSms;

    @NonNull
    public final ImageView btnPwdEye;

    @NonNull
    public final ImageView btnRePwdEye;

    @NonNull
    public final TextView btnSubmit;

    @NonNull
    public final EditText etPhone;

    @NonNull
    public final EditText etPwd;

    @NonNull
    public final EditText etRePwd;

    @NonNull
    public final EditText etSms;

    @NonNull
    public final TextView tvInfo;

    @NonNull
    public final TextView tvSuccessInfo;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final ConstraintLayout vgContainer;

    @NonNull
    public final RelativeLayout vgInfo;

    @NonNull
    public final ConstraintLayout vgSetPwd;

    @NonNull
    public final FrameLayout viewCover;

    /**
     * One listener is attached to several clickable views, so the handler must branch on the
     * clicked View.
     */
    @Bindable
    protected View.OnClickListener mOnClickListener;

    /**
     * The concrete binding treats null and FALSE alike; TRUE disables submitting and shows the
     * cover.
     */
    @Bindable
    protected Boolean mIsRequest;

    /**
     * Selects which view group is shown. The concrete binding makes distinct groups visible for 0,
     * 1 and 2, treats null like 0, and hides all of them for any other value.
     */
    @Bindable
    protected Integer mStep;

    /**
     * Receives the views already looked up by the subclass, in the same order as the field
     * declarations.
     */
    protected ForgetPwdView(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            TextView btnBack, TextView btnGetSms, ImageView btnPwdEye, ImageView btnRePwdEye,
            TextView btnSubmit, EditText etPhone, EditText etPwd, EditText etRePwd, EditText etSms,
            TextView tvInfo, TextView tvSuccessInfo, TextView tvTitle, ConstraintLayout vgContainer,
            RelativeLayout vgInfo, ConstraintLayout vgSetPwd, FrameLayout viewCover) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBack = btnBack;
        this.btnGetSms = btnGetSms;
        this.btnPwdEye = btnPwdEye;
        this.btnRePwdEye = btnRePwdEye;
        this.btnSubmit = btnSubmit;
        this.etPhone = etPhone;
        this.etPwd = etPwd;
        this.etRePwd = etRePwd;
        this.etSms = etSms;
        this.tvInfo = tvInfo;
        this.tvSuccessInfo = tvSuccessInfo;
        this.tvTitle = tvTitle;
        this.vgContainer = vgContainer;
        this.vgInfo = vgInfo;
        this.vgSetPwd = vgSetPwd;
        this.viewCover = viewCover;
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

    /**
     * Implementations must keep mStep in sync, since getStep returns that field directly.
     */
    public abstract void setStep(@Nullable Integer step);

    @Nullable
    public Integer getStep() {
        return mStep;
    }

    @NonNull
    public static ForgetPwdView inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ForgetPwdView inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ForgetPwdView>inflate(inflater, zenvivik.com.cn.superattention2.R.layout.activity_forget_pwd, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ForgetPwdView inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ForgetPwdView inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // No parent and no attachment here, so no parent layout params are applied and the caller
        // must add the root view itself.
        return DataBindingUtil.<ForgetPwdView>inflate(inflater, zenvivik.com.cn.superattention2.R.layout.activity_forget_pwd, null, false, bindingComponent);
    }

    public static ForgetPwdView bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ForgetPwdView bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // The cast assumes the view is the root of an activity_forget_pwd layout.
        return (ForgetPwdView)bind(bindingComponent, view, zenvivik.com.cn.superattention2.R.layout.activity_forget_pwd);
    }
}
