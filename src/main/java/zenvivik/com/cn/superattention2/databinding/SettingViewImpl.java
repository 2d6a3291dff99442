/*
 * Binds a settings screen with a password form to three variables: a shared click listener, a
 * request-in-progress flag and a success flag. Each setter stores its value, sets one bit in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under the
 * lock and updates only the views whose inputs changed. The request flag drives the cover view and
 * the submit button's enabled state and label, while the success flag chooses between the form and
 * the success panel. A null flag is treated as false.
 */
package zenvivik.com.cn.superattention2.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import zenvivik.com.cn.superattention2.BR;
import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.binding.BindingAdapters;

public class SettingViewImpl extends SettingView {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views found by these ids go to binding slots 10–14, which the constructor passes to the
        // superclass; no binding expression ever updates them.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.etPwd, 10);
        sViewsWithIds.put(R.id.etNewPwd, 11);
        sViewsWithIds.put(R.id.etRePwd, 12);
        sViewsWithIds.put(R.id.tvSuccessInfo, 13);
        sViewsWithIds.put(R.id.tvInfo, 14);
    }
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView6;
    private long mDirtyFlags = -1L;

    public SettingViewImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fills a 15-slot array with the layout's views: slots 0–9 are located by their binding
        // tags and slots 10–14 through sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private SettingViewImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order must match the superclass constructor's parameters; a mismatch either
        // fails a cast with ClassCastException or binds the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.EditText) bindings[11]
            , (android.widget.EditText) bindings[10]
            , (android.widget.EditText) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.support.constraint.ConstraintLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[8]
            );
        // The tags were needed only to locate the views during mapping, so they are cleared once
        // each view is held in a field.
        this.btnBack.setTag(null);
        this.btnNewPwdEye.setTag(null);
        this.btnPwdEye.setTag(null);
        this.btnRePwdEye.setTag(null);
        this.btnSubmit.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (android.support.constraint.ConstraintLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.vgContainer.setTag(null);
        this.vgInfo.setTag(null);
        this.viewCover.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings applies all three variables even
        // while they are still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x8 stands for "everything": each mask tested in executeBindings includes it, so
            // this one bit forces every view update without setting 0x1, 0x2 or 0x4.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true while any dirty bit, including the one set by invalidateAll, has not yet
            // been consumed by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown id leaves all state unchanged and returns false; a value of the wrong type
        // fails its cast with ClassCastException.
        boolean variableSet = true;
        if (BR.onClickListener == variableId) {
            setOnClickListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.isRequest == variableId) {
            setIsRequest((java.lang.Boolean) variable);
        }
        else if (BR.isSuccess == variableId) {
            setIsSuccess((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnClickListener(@Nullable android.view.View.OnClickListener OnClickListener) {
        this.mOnClickListener = OnClickListener;
        synchronized(this) {
            // Bit 0x1 only opens the listener block (mask 0x9), so a new listener does not
            // recompute visibility or the button text.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.onClickListener);
        super.requestRebind();
    }
    @Override
    public void setIsRequest(@Nullable java.lang.Boolean IsRequest) {
        this.mIsRequest = IsRequest;
        synchronized(this) {
            // Bit 0x2 falls under mask 0xa, which recomputes the cover visibility and the submit
            // button's enabled state and label.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isRequest);
        super.requestRebind();
    }
    @Override
    public void setIsSuccess(@Nullable java.lang.Boolean IsSuccess) {
        this.mIsSuccess = IsSuccess;
        synchronized(this) {
            // Bit 0x4 falls under mask 0xc, which recomputes whether the form or the success panel
            // is shown.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.isSuccess);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // None of the variables is an observable field, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and reset under the lock, so a setter running during this pass sets
        // a fresh bit and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reading the fields into locals once keeps this pass consistent even if a setter replaces
        // a value in the meantime.
        android.view.View.OnClickListener onClickListener = mOnClickListener;
        java.lang.Boolean isRequest = mIsRequest;
        java.lang.Boolean isSuccess = mIsSuccess;
        boolean isRequestNotNull = false;
        boolean isRequestNull = false;
        boolean isSuccessNotNull = false;
        boolean isSuccessNull = false;
        boolean isRequestNot = false;
        boolean formVisible = false;
        boolean btnSubmitEnabled = false;
        java.lang.String btnSubmitText = null;
        java.lang.Boolean viewCoverVisible = null;
        java.lang.Boolean successInfoVisible = null;

        // Bits 0x10–0x200 and 0x1000–0x2000 record which null branch was taken. Only 0x100
        // (isRequest non-null) and 0x40 (isSuccess non-null) are tested later, and they guard the
        // unboxing.
        if ((dirtyFlags & 0xaL) != 0) {
            // read isRequest != null
            isRequestNotNull = isRequest != null;
            // read isRequest == null
            isRequestNull = isRequest == null;
            if (isRequestNotNull) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
            if (isRequestNull) {
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x100L;
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // read isSuccess != null
            isSuccessNotNull = isSuccess != null;
            // read isSuccess == null
            isSuccessNull = isSuccess == null;
            if (isSuccessNotNull) {
                    dirtyFlags |= 0x2000L;
            }
            else {
                    dirtyFlags |= 0x1000L;
            }
            if (isSuccessNull) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
        // safeUnbox would map null to false, but this branch runs only when isRequest is non-null.
        if ((dirtyFlags & 0x100L) != 0) {
            // read !isRequest
            isRequestNot = !android.databinding.ViewDataBinding.safeUnbox(isRequest);
        }
        // Example: isRequest true gives viewCoverVisible true; false or null gives false.
        if ((dirtyFlags & 0xaL) != 0) {
            // read (isRequest != null) ? (isRequest) : (false)
            viewCoverVisible = java.lang.Boolean.valueOf(isRequestNotNull ? isRequest.booleanValue() : false);
        }
        // Example: isSuccess true makes formVisible false and false makes it true; the null case
        // is set just below.
        if ((dirtyFlags & 0x40L) != 0) {
            // read !isSuccess
            formVisible = !android.databinding.ViewDataBinding.safeUnbox(isSuccess);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // read (isSuccess != null) ? (isSuccess) : (false)
            successInfoVisible = java.lang.Boolean.valueOf(isSuccessNotNull ? isSuccess.booleanValue() : false);
            // read (isSuccess == null) ? (true) : (!isSuccess)
            if (isSuccessNull) {
                    // A null success flag shows the form, the same as false.
                    formVisible = true;
            }
        }
        // Example: isRequest true gives btnSubmitEnabled false and the R.string.submitting label;
        // null or false enables the button with R.string.submit. Bits 0x400 and 0x800 record the
        // chosen branch.
        if ((dirtyFlags & 0xaL) != 0) {
            // read (isRequest == null) ? (true) : (!isRequest)
            btnSubmitEnabled = isRequestNull ? true : isRequestNot;
            if (btnSubmitEnabled) {
                    dirtyFlags |= 0x800L;
            }
            else {
                    dirtyFlags |= 0x400L;
            }
            // read (enabled) ? (btnSubmit.getResources().getString(R.string.submit)) : (btnSubmit.getResources().getString(R.string.submitting))
            btnSubmitText = btnSubmitEnabled ? btnSubmit.getResources().getString(R.string.submit) : btnSubmit.getResources().getString(R.string.submitting);
        }
        // One listener receives clicks from all five buttons and the info group, so it has to tell
        // them apart by view; a null listener clears them all.
        if ((dirtyFlags & 0x9L) != 0) {
            this.btnBack.setOnClickListener(onClickListener);
            this.btnNewPwdEye.setOnClickListener(onClickListener);
            this.btnPwdEye.setOnClickListener(onClickListener);
            this.btnRePwdEye.setOnClickListener(onClickListener);
            this.btnSubmit.setOnClickListener(onClickListener);
            this.vgInfo.setOnClickListener(onClickListener);
        }
        // The form and the submit button share formVisible, and the success panel always gets the
        // opposite value.
        if ((dirtyFlags & 0xcL) != 0) {
            BindingAdapters.setVisibleOrGone(this.btnSubmit, formVisible);
            BindingAdapters.setVisibleOrGone(this.mboundView6, successInfoVisible);
            BindingAdapters.setVisibleOrGone(this.vgContainer, formVisible);
        }
        // While isRequest is true the button is disabled and relabelled, and viewCover receives
        // true.
        if ((dirtyFlags & 0xaL) != 0) {
            this.btnSubmit.setEnabled(btnSubmitEnabled);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.btnSubmit, btnSubmitText);
            BindingAdapters.setVisibleOrGone(this.viewCover, viewCoverVisible);
        }
    }
}
