/*
 * Concrete binding for activity_forget_pwd that turns step, isRequest and onClickListener into
 * visibility, enabled state, label text and click handling. Each setter stores its value, ORs a
 * bit into mDirtyFlags under the object lock and requests a rebind: 0x1 for step, 0x2 for the
 * listener, 0x4 for isRequest and 0x8 for a full refresh. executeBindings takes and clears the
 * flags, then recomputes only what depends on the changed inputs. It tests 0x9 for step, 0xc for
 * isRequest and 0xa for the listener, so a full refresh passes every test.
 */
package zenvivik.com.cn.superattention2.databinding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import zenvivik.com.cn.superattention2.BR;
import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.binding.BindingAdapters;

public class ForgetPwdViewImpl extends ForgetPwdView {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 11 to 18 of the bindings array hold views found only by id; slots 0 to 10 hold the
        // views the binding updates.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.vgContainer, 11);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.tvTitle, 12);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.etPhone, 13);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.etSms, 14);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.etPwd, 15);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.etRePwd, 16);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.tvSuccessInfo, 17);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.tvInfo, 18);
    }

    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView1;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView7;

    public ForgetPwdViewImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 slots, indices 0 to 18, one per mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ForgetPwdViewImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter order, so each slot index must
        // match its view's type or the cast fails.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.EditText) bindings[13]
            , (android.widget.EditText) bindings[15]
            , (android.widget.EditText) bindings[16]
            , (android.widget.EditText) bindings[14]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[12]
            , (android.support.constraint.ConstraintLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.support.constraint.ConstraintLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[9]
            );
        // Clears the tag of each view in slots 0 to 10 after mapping.
        this.btnBack.setTag(null);
        this.btnGetSms.setTag(null);
        this.btnPwdEye.setTag(null);
        this.btnRePwdEye.setTag(null);
        this.btnSubmit.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.support.constraint.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView7 = (android.support.constraint.ConstraintLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.vgInfo.setTag(null);
        this.vgSetPwd.setTag(null);
        this.viewCover.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the first pass writes every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough here, because 0x8 is part of every mask that
                // executeBindings tests.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for a variable id this layout does not declare; a value of the wrong type
        // fails the cast.
        boolean variableSet = true;
        if (BR.step == variableId) {
            setStep((Integer) variable);
        }
        else if (BR.onClickListener == variableId) {
            setOnClickListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.isRequest == variableId) {
            setIsRequest((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStep(@Nullable Integer Step) {
        this.mStep = Step;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.step);
        // Only schedules executeBindings; the views change when the pending bindings run.
        super.requestRebind();
    }
    @Override
    public void setOnClickListener(@Nullable android.view.View.OnClickListener OnClickListener) {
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable objects are registered, so no field change is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Take and clear under the lock, so a setter running during this pass leaves its bit
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer step = mStep;
        android.view.View.OnClickListener onClickListener = mOnClickListener;
        java.lang.Boolean isRequest = mIsRequest;
        boolean stepNull = false;
        boolean step0 = false;
        boolean step1 = false;
        boolean step2 = false;
        boolean isRequestNotNull = false;
        boolean isRequestNull = false;
        boolean btnSubmitEnabled = false;
        java.lang.Boolean coverVisible = null;
        boolean mboundView1Visible = false;
        boolean step0Or1 = false;
        java.lang.String btnSubmitText = null;
        boolean btnSubmitVisible = false;

        // Bits from 0x10 up are set only on this local copy to record which branch each test took,
        // and they never reach mDirtyFlags. safeUnbox turns a null step into 0, so a null step
        // also makes step0 true.
        if ((dirtyFlags & 0x9L) != 0) {
                // read step.value
                int stepValue = ViewDataBinding.safeUnbox(step);
                stepNull = step == null;
            if ((dirtyFlags & 0x9L) != 0) {
                if (stepNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
                step0 = stepValue == 0;
                step2 = stepValue == 2;
                step1 = stepValue == 1;
            if ((dirtyFlags & 0x9L) != 0) {
                if (step0) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
        }
        // isRequest is split into null and non-null so that the later expressions never unbox a
        // null.
        if ((dirtyFlags & 0xcL) != 0) {
                isRequestNotNull = isRequest != null;
                isRequestNull = isRequest == null;
            if ((dirtyFlags & 0xcL) != 0) {
                if (isRequestNotNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (isRequestNull) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
        }
        // Bit 0x400 means isRequest is non-null, so this unbox reads a real value: TRUE gives
        // false here.
        if ((dirtyFlags & 0x400L) != 0) {
                // read !isRequest
                btnSubmitEnabled = !ViewDataBinding.safeUnbox(isRequest);
        }
        if ((dirtyFlags & 0xcL) != 0) {
                // the cover is shown only while a request is running
                coverVisible = Boolean.valueOf(isRequestNotNull ? isRequest.booleanValue() : false);
        }
        if ((dirtyFlags & 0x9L) != 0) {
                // The first group is visible for null or 0, and step0Or1 is true for 0 or 1; for
                // example, step 1 gives false and true.
                mboundView1Visible = stepNull ? true : step0;
                step0Or1 = step0 ? true : step1;
            if ((dirtyFlags & 0x9L) != 0) {
                if (step0Or1) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        // A null isRequest overrides the earlier value and enables the button; otherwise the value
        // from the 0x400 branch stands.
        if ((dirtyFlags & 0xcL) != 0) {
                if (isRequestNull) {
                    btnSubmitEnabled = true;
                }
            if ((dirtyFlags & 0xcL) != 0) {
                if (btnSubmitEnabled) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
                // label shows "submitting" while a request is running
                Resources resources = btnSubmit.getResources();
                // Worked cases: null or FALSE gives an enabled button labelled R.string.submit,
                // and TRUE gives a disabled one labelled R.string.submitting. The label is read
                // from the button's own resources.
                btnSubmitText = resources.getString(btnSubmitEnabled ? R.string.submit : R.string.submitting);
        }
        else {
                // Reached only when isRequest is unchanged, and in that case the enabled state is
                // not written to the button.
                btnSubmitEnabled = false;
        }
        if ((dirtyFlags & 0x9L) != 0) {
                // The submit button shows for null, 0 or 1, so it is hidden at step 2 and for any
                // other value.
                btnSubmitVisible = stepNull ? true : step0Or1;
        }
        // One listener goes to all six clickable views; it is re-applied on a listener change or a
        // full refresh.
        if ((dirtyFlags & 0xaL) != 0) {
            this.btnBack.setOnClickListener(onClickListener);
            this.btnGetSms.setOnClickListener(onClickListener);
            this.btnPwdEye.setOnClickListener(onClickListener);
            this.btnRePwdEye.setOnClickListener(onClickListener);
            this.btnSubmit.setOnClickListener(onClickListener);
            this.vgInfo.setOnClickListener(onClickListener);
        }
        // Worked case: step 2 shows only mboundView7 and hides the first group, vgSetPwd and the
        // submit button; step 1 shows vgSetPwd and the button.
        if ((dirtyFlags & 0x9L) != 0) {
            BindingAdapters.setVisibleOrInvisible(this.btnSubmit, btnSubmitVisible);
            BindingAdapters.setVisibleOrInvisible(this.mboundView1, mboundView1Visible);
            BindingAdapters.setVisibleOrInvisible(this.mboundView7, step2);
            BindingAdapters.setVisibleOrInvisible(this.vgSetPwd, step1);
        }
        // Enabled state, label and cover are written together, and only when isRequest changed or
        // on a full refresh, so they stay consistent with one another.
        if ((dirtyFlags & 0xcL) != 0) {
            this.btnSubmit.setEnabled(btnSubmitEnabled);
            TextViewBindingAdapter.setText(this.btnSubmit, btnSubmitText);
            BindingAdapters.setVisibleOrGone(this.viewCover, coverVisible);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
