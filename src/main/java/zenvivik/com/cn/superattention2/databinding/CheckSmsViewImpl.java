/*
 * Concrete binding for act_check_sms that turns the isRequest and onClickListener variables into
 * view state. Each setter stores its value, ORs its own bit into mDirtyFlags under the object lock
 * and asks for a rebind. executeBindings later takes and clears those flags and touches only the
 * views whose inputs changed. Bit 0x1 is the listener, 0x2 is isRequest and 0x4 means everything,
 * so the masks 0x5 and 0x6 each include the full-refresh bit.
 */
package zenvivik.com.cn.superattention2.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import zenvivik.com.cn.superattention2.BR;
import zenvivik.com.cn.superattention2.binding.BindingAdapters;

public class CheckSmsViewImpl extends CheckSmsView  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that are found only by id go to slots 4 to 8 of the bindings array; slots 0 to 3
        // hold the views the binding writes to.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.vgContainer, 4);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.tvSmsInfo, 5);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.etSms, 6);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.tvError, 7);
        sViewsWithIds.put(zenvivik.com.cn.superattention2.R.id.tvInfo, 8);
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.FrameLayout mboundView2;

    public CheckSmsViewImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the size of the bindings array, one slot per mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private CheckSmsViewImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 matches onFieldChange below: no observable objects are watched.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.EditText) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.support.v7.widget.CardView) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            );
        this.btnSubmit.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.vgInfo.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the first executeBindings writes every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing is enough here, because 0x4 is in every mask that
                // executeBindings tests.
                mDirtyFlags = 0x4L;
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
        // Returns false for an id this layout does not declare, so the caller can tell the
        // variable was ignored; a value of the wrong type fails the cast.
        boolean variableSet = true;
        if (BR.onClickListener == variableId) {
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
    public void setOnClickListener(@Nullable android.view.View.OnClickListener OnClickListener) {
        this.mOnClickListener = OnClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.onClickListener);
        // Only schedules executeBindings; the views change when the pending bindings run, not
        // during this call.
        super.requestRebind();
    }
    @Override
    public void setIsRequest(@Nullable Boolean IsRequest) {
        this.mIsRequest = IsRequest;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isRequest);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so there is never a field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a setter that runs during this pass leaves its
            // bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener onClickListener = mOnClickListener;
        java.lang.Boolean isRequest = mIsRequest;
        boolean isRequestNotNull = false;
        boolean isRequestNull = false;
        boolean isRequestFalse = false;
        java.lang.Boolean coverVisible = null;
        boolean btnSubmitEnabled = false;

        // Bits 0x8 to 0x40 are set only on the local copy to record which null branch was taken;
        // they never reach mDirtyFlags.
        if ((dirtyFlags & 0x6L) != 0) {
                isRequestNotNull = isRequest != null;
                isRequestNull = isRequest == null;
            if ((dirtyFlags & 0x6L) != 0) {
                if (isRequestNotNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (isRequestNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }
        // Bit 0x20 is set only for a non-null isRequest, so the unbox reads a real value: TRUE
        // gives isRequestFalse false.
        if ((dirtyFlags & 0x20L) != 0) {
                // read !isRequest
                isRequestFalse = !ViewDataBinding.safeUnbox(isRequest);
        }
        // Worked cases: null gives no cover and an enabled button, TRUE gives the cover and a
        // disabled button, and FALSE behaves like null.
        if ((dirtyFlags & 0x6L) != 0) {
                // the cover is shown only while a request is running
                coverVisible = isRequestNotNull ? isRequest.booleanValue() : false;
                // submitting is allowed unless a request is running
                btnSubmitEnabled = isRequestNull ? true : isRequestFalse;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.btnSubmit.setEnabled(btnSubmitEnabled);
            BindingAdapters.setVisibleOrGone(this.mboundView2, coverVisible);
        }
        // The listener is re-applied on a listener change or a full refresh. Both views share one
        // listener, so it has to tell them apart by the View it receives.
        if ((dirtyFlags & 0x5L) != 0) {
            this.btnSubmit.setOnClickListener(onClickListener);
            this.vgInfo.setOnClickListener(onClickListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
