/*
 * Declares the typed binding for the act_setting layout. The constructor receives thirteen layout
 * views and keeps them as final public fields, and three nullable bindable variables,
 * onClickListener, isRequest and isSuccess, hold the screen state. Getters return the stored
 * fields directly, while the setters are abstract, so storing a value and refreshing the views is
 * left to a concrete subclass. The static inflate and bind methods produce an instance, each
 * casting the DataBindingUtil result for act_setting to this type.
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

public abstract class SettingView extends ViewDataBinding {
    @NonNull
    public final TextView btnBack;
    @NonNull
    public final ImageView btnNewPwdEye;
    @NonNull
    public final ImageView btnPwdEye;
    @NonNull
    public final ImageView btnRePwdEye;
    @NonNull
    public final TextView btnSubmit;
    @NonNull
    public final EditText etNewPwd;
    @NonNull
    public final EditText etPwd;
    @NonNull
    public final EditText etRePwd;
    @NonNull
    public final TextView tvInfo;
    @NonNull
    public final TextView tvSuccessInfo;
    @NonNull
    public final ConstraintLayout vgContainer;
    @NonNull
    public final RelativeLayout vgInfo;
    @NonNull
    public final FrameLayout viewCover;
    /**
     * Protected so a subclass's setters can assign these; this class only reads them, in the
     * getters.
     */
    @Bindable
    protected View.OnClickListener mOnClickListener;
    @Bindable
    protected Boolean mIsRequest;
    @Bindable
    protected Boolean mIsSuccess;

    /**
     * _localFieldCount tells ViewDataBinding how many observable fields the subclass listens to,
     * and each view argument is stored unchanged in the field of the same name.
     */
    protected SettingView(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        TextView btnBack, ImageView btnNewPwdEye, ImageView btnPwdEye, ImageView btnRePwdEye,
        TextView btnSubmit, EditText etNewPwd, EditText etPwd, EditText etRePwd, TextView tvInfo,
        TextView tvSuccessInfo, ConstraintLayout vgContainer, RelativeLayout vgInfo,
        FrameLayout viewCover) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBack = btnBack;
        this.btnNewPwdEye = btnNewPwdEye;
        this.btnPwdEye = btnPwdEye;
        this.btnRePwdEye = btnRePwdEye;
        this.btnSubmit = btnSubmit;
        this.etNewPwd = etNewPwd;
        this.etPwd = etPwd;
        this.etRePwd = etRePwd;
        this.tvInfo = tvInfo;
        this.tvSuccessInfo = tvSuccessInfo;
        this.vgContainer = vgContainer;
        this.vgInfo = vgInfo;
        this.viewCover = viewCover;
    }

    /**
     * Abstract so an implementation can mark the value dirty and request a rebind; assigning
     * mOnClickListener directly would leave the views unchanged.
     */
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

    public abstract void setIsSuccess(@Nullable Boolean isSuccess);

    @Nullable
    public Boolean getIsSuccess() {
        return mIsSuccess;
    }

    /**
     * Fills in the DataBindingUtil default component and delegates to the four-argument form.
     */
    @NonNull
    public static SettingView inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SettingView inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable DataBindingComponent bindingComponent) {
        return (SettingView)DataBindingUtil.inflate(inflater, zenvivik.com.cn.superattention2.R.layout.act_setting, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SettingView inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with a null root and attachToRoot false, so the returned root has no parent.
     */
    @NonNull
    public static SettingView inflate(@NonNull LayoutInflater inflater,
        @Nullable DataBindingComponent bindingComponent) {
        return (SettingView)DataBindingUtil.inflate(inflater, zenvivik.com.cn.superattention2.R.layout.act_setting, null, false, bindingComponent);
    }
    public static SettingView bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Works on a view that already holds the act_setting hierarchy, reusing it instead of
     * inflating a new one.
     */
    public static SettingView bind(@NonNull View view,
        @Nullable DataBindingComponent bindingComponent) {
        return (SettingView)bind(bindingComponent, view, zenvivik.com.cn.superattention2.R.layout.act_setting);
    }
}
