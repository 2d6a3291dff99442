/*
 * Implements the activity_login binding with a dirty-bit scheme. Each setter stores its variable,
 * sets one bit in mDirtyFlags and requests a rebind, and executeBindings later takes and clears
 * the bits, computes derived values and updates only the views whose inputs changed. Bits 0x1,
 * 0x2, 0x4 and 0x8 stand for isLogin, onClickListener, isRequest and isContainerShow, and 0x10
 * means everything, so each view update tests a mask such as 0x11 that joins its variable's bit
 * with the full-refresh bit. The constructor maps the layout views into a 21-slot array, hands
 * them to LoginView, and ends with invalidateAll so the first pass binds every view. mDirtyFlags
 * is shared by the setters and the binding pass and is touched only inside synchronized(this).
 */
package zenvivik.com.cn.superattention2.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import zenvivik.com.cn.superattention2.BR;
import zenvivik.com.cn.superattention2.R;

public class LoginViewImpl extends LoginView {
    /**
     * null tells mapBindings that there are no included layouts to bind.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by id, each mapped to its slot in the bindings array. Slots 0 to 10 are not
     * listed here, and they are the views whose tags the constructor clears after mapping.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.etSerialNum, 11);
        sViewsWithIds.put(R.id.etRegisterPhone, 12);
        sViewsWithIds.put(R.id.etSms, 13);
        sViewsWithIds.put(R.id.etRegisterPwd, 14);
        sViewsWithIds.put(R.id.etLoginPhone, 15);
        sViewsWithIds.put(R.id.etLoginPwd, 16);
        sViewsWithIds.put(R.id.rg, 17);
        sViewsWithIds.put(R.id.cbRegister, 18);
        sViewsWithIds.put(R.id.cbLogin, 19);
        sViewsWithIds.put(R.id.tvInfo, 20);
    }
    /**
     * The layout's root RelativeLayout (slot 0), kept so its tag can be cleared.
     */
    @NonNull
    private final RelativeLayout mboundView0;

    public LoginViewImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the number of binding slots, 0 through 20, that the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private LoginViewImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, which fits onFieldChange never reporting a change.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RadioButton) bindings[19]
            , (android.widget.RadioButton) bindings[18]
            , (android.widget.EditText) bindings[15]
            , (android.widget.EditText) bindings[16]
            , (android.widget.EditText) bindings[12]
            , (android.widget.EditText) bindings[14]
            , (android.widget.EditText) bindings[11]
            , (android.widget.EditText) bindings[13]
            , (android.widget.RadioGroup) bindings[17]
            , (android.widget.TextView) bindings[20]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[9]
            );
        this.btnEye.setTag(null);
        this.btnForgetPwd.setTag(null);
        this.btnGetSms.setTag(null);
        this.btnLogin.setTag(null);
        this.btnRegister.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.vgContainer.setTag(null);
        this.vgInfo.setTag(null);
        this.vgLoginContainer.setTag(null);
        this.vgRegisterContainer.setTag(null);
        this.viewCover.setTag(null);
        setRootTag(root);
        // Runs after the field initializer has set mDirtyFlags to all ones, and replaces that
        // value with the single full-refresh bit 0x10.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 matches every mask tested in executeBindings (0x11, 0x12, 0x14, 0x18), so
                // all bound views are refreshed.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first binding pass, and again after any setter
            // until the next pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches by generated BR id. An unknown id returns false and leaves every variable
        // unchanged, while a value of the wrong type fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.isLogin == variableId) {
            setIsLogin((Boolean) variable);
        }
        else if (BR.onClickListener == variableId) {
            setOnClickListener((View.OnClickListener) variable);
        }
        else if (BR.isRequest == variableId) {
            setIsRequest((Boolean) variable);
        }
        else if (BR.isContainerShow == variableId) {
            setIsContainerShow((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsLogin(@Nullable Boolean IsLogin) {
        // The field is written before the bit is set, so a pass that sees 0x1 reads the new value.
        this.mIsLogin = IsLogin;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isLogin);
        super.requestRebind();
    }
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener OnClickListener) {
        this.mOnClickListener = OnClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.onClickListener);
        super.requestRebind();
    }
    @Override
    public void setIsRequest(@Nullable Boolean IsRequest) {
        this.mIsRequest = IsRequest;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.isRequest);
        super.requestRebind();
    }
    @Override
    public void setIsContainerShow(@Nullable Boolean IsContainerShow) {
        this.mIsContainerShow = IsContainerShow;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isContainerShow);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and resetting the flags inside the lock means a setter that runs during this
            // pass sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isLogin = mIsLogin;
        android.view.View.OnClickListener onClickListener = mOnClickListener;
        java.lang.String btnLoginText = null;
        java.lang.Boolean isRequest = mIsRequest;
        java.lang.Boolean isContainerShow = mIsContainerShow;
        boolean isLoginNull = false;
        boolean isRequestNull = false;
        boolean isRequestSafeUnbox = false;
        boolean notIsLogin = false;
        boolean notIsRequest = false;
        boolean isBtnLoginEnabled = false;
        boolean isRegisterContainerShow = false;

        if ((dirtyFlags & 0x11L) != 0) {
                // Derived bit 0x400 (null) or 0x200 (not null) then decides whether notIsLogin is
                // computed below.
                isLoginNull = (isLogin) == (null);
            if((dirtyFlags & 0x11L) != 0) {
                if(isLoginNull) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }
        if ((dirtyFlags & 0x14L) != 0) {
                // safeUnbox turns null into false, so a missing isRequest counts as no request
                // running.
                isRequestSafeUnbox = ViewDataBinding.safeUnbox(isRequest);
                isRequestNull = (isRequest) == (null);
            if((dirtyFlags & 0x14L) != 0) {
                if(isRequestSafeUnbox) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                // Derived bit 0x80 (not null) gates computing notIsRequest below; 0x100 marks
                // null.
                if(isRequestNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
                // login button shows a "logging in" text while a request is running
                btnLoginText = ((isRequestSafeUnbox) ? (btnLogin.getResources().getString(R.string.login_ing)) : (btnLogin.getResources().getString(R.string.login)));
        }
        if ((dirtyFlags & 0x200L) != 0) {
                // Computed only when isLogin is non-null, since 0x200 was set only in that case.
                notIsLogin = !ViewDataBinding.safeUnbox(isLogin);
        }
        if ((dirtyFlags & 0x80L) != 0) {
                notIsRequest = !isRequestSafeUnbox;
        }
        // Example: isRequest TRUE gives isRequestNull false and notIsRequest false, so the button
        // is disabled; null yields true without reading notIsRequest.
        if ((dirtyFlags & 0x14L) != 0) {
                // enabled when there is no request or it is not running
                isBtnLoginEnabled = ((isRequestNull) ? (true) : (notIsRequest));
        }
        // Example: isLogin FALSE sets 0x200, notIsLogin becomes true and so does the register
        // flag; TRUE gives false; null skips notIsLogin and yields true.
        if ((dirtyFlags & 0x11L) != 0) {
                // register container shows when isLogin is unset or false
                isRegisterContainerShow = ((isLoginNull) ? (true) : (notIsLogin));
        }
        if ((dirtyFlags & 0x12L) != 0) {
            // A listener change rebinds all six click targets together, and a null listener is
            // passed on as is.
            this.btnEye.setOnClickListener(onClickListener);
            this.btnForgetPwd.setOnClickListener(onClickListener);
            this.btnGetSms.setOnClickListener(onClickListener);
            this.btnLogin.setOnClickListener(onClickListener);
            this.btnRegister.setOnClickListener(onClickListener);
            this.vgInfo.setOnClickListener(onClickListener);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.btnLogin.setEnabled(isBtnLoginEnabled);
            // Text and enabled state are applied together, only when isRequest changed or on a
            // full refresh.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.btnLogin, btnLoginText);
            // The boxed isRequest, possibly null, is passed through unchanged, unlike the unboxed
            // values used for the button.
            zenvivik.com.cn.superattention2.binding.BindingAdapters.setVisibleOrGone(this.viewCover, isRequest);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            zenvivik.com.cn.superattention2.binding.BindingAdapters.setVisibleOrGone(this.vgContainer, isContainerShow);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // The login panel gets the raw isLogin while the register panel gets the derived flag,
            // so with isLogin null the register flag is true and the login panel's adapter
            // receives null.
            zenvivik.com.cn.superattention2.binding.BindingAdapters.setVisibleOrGone(this.vgLoginContainer, isLogin);
            zenvivik.com.cn.superattention2.binding.BindingAdapters.setVisibleOrGone(this.vgRegisterContainer, isRegisterContainerShow);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x10 before any
     * binding runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
