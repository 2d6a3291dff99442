/*
 * Abstract data binding for the act_check_sms layout. It holds final references to seven of the
 * layout's views and two bindable variables, isRequest and onClickListener, whose setters the
 * concrete subclass implements. Callers get an instance from the static inflate or bind factories,
 * which route through DataBindingUtil with either a supplied DataBindingComponent or the default
 * one. They then set the variables to drive the views.
 */
package zenvivik.com.cn.superattention2.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class CheckSmsView extends ViewDataBinding {
    @NonNull
    public final TextView btnSubmit;

    @NonNull
    public final EditText etSms;

    @NonNull
    public final TextView tvError;

    @NonNull
    public final TextView tvInfo;

    @NonNull
    public final TextView tvSmsInfo;

    @NonNull
    public final CardView vgContainer;

    @NonNull
    public final RelativeLayout vgInfo;

    /**
     * Three-state flag: the concrete binding treats null the same as FALSE, and only TRUE counts
     * as a request in progress.
     */
    @Bindable
    protected Boolean mIsRequest;

    @Bindable
    protected View.OnClickListener mOnClickListener;

    /**
     * The subclass looks the views up before calling this, so each field stays fixed for the life
     * of the binding.
     */
    protected CheckSmsView(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            TextView btnSubmit, EditText etSms, TextView tvError, TextView tvInfo, TextView tvSmsInfo,
            CardView vgContainer, RelativeLayout vgInfo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSubmit = btnSubmit;
        this.etSms = etSms;
        this.tvError = tvError;
        this.tvInfo = tvInfo;
        this.tvSmsInfo = tvSmsInfo;
        this.vgContainer = vgContainer;
        this.vgInfo = vgInfo;
    }

    /**
     * Implementations must store the value in mIsRequest and schedule a rebind, because the getter
     * below only returns that field.
     */
    public abstract void setIsRequest(@Nullable Boolean isRequest);

    @Nullable
    public Boolean getIsRequest() {
        return mIsRequest;
    }

    public abstract void setOnClickListener(@Nullable View.OnClickListener onClickListener);

    @Nullable
    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    @NonNull
    public static CheckSmsView inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CheckSmsView inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CheckSmsView>inflate(inflater, zenvivik.com.cn.superattention2.R.layout.act_check_sms, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CheckSmsView inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CheckSmsView inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the root view to a
        // hierarchy itself.
        return DataBindingUtil.<CheckSmsView>inflate(inflater, zenvivik.com.cn.superattention2.R.layout.act_check_sms, null, false, bindingComponent);
    }

    public static CheckSmsView bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CheckSmsView bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // The cast assumes the view is the root of an act_check_sms layout.
        return (CheckSmsView)bind(bindingComponent, view, zenvivik.com.cn.superattention2.R.layout.act_check_sms);
    }
}
