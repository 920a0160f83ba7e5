/*
 * Abstract base for one section of a registration form: a FrameLayout that inflates its own layout
 * and binds its views while it is being constructed. Subclasses supply the layout id and
 * bindViews, so these run before the subclass constructor body and its field initializers. bind
 * and setData store the form data and an untyped extra object, and loadData hands non-null data to
 * onDataReady. The FormContainer set through setContainer gives sections the host's fragment
 * manager, messages and change notifications.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import pl.cysavo.pda.android.alttaxishared.data.RegisterData;

public abstract class RegisterFormView extends FrameLayout {
    public interface FormContainer {
        void onDataChanged();

        boolean isFinishing();

        void showMessage(int stringId);

        FragmentManager getSupportFragmentManager();

        void showLoading(String tag);

        void hideLoading(String tag);

        void hideKeyboard();

        void scrollToView(View view);
    }

    protected FormContainer container;
    protected boolean updateMode;
    protected RegisterData registerData;
    protected Object extraData;

    public RegisterFormView(Context context) {
        super(context);
        init();
    }

    public RegisterFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflated with a null parent and then added, so the layout's root becomes the only child
        // of this frame.
        View v = FrameLayout.inflate(getContext(), getLayoutResId(), null);
        addView(v);
        bindViews(v);
    }

    protected boolean isFieldChanged(TextInputLayout field, String originalValue) {
        // A null original counts as empty text; e.g. an empty field compared with null is
        // unchanged, while any typed text compared with null is changed.
        return !field.getEditText().getText().toString().equals(originalValue == null ? "" : originalValue);
    }

    public abstract long getDataChangeMask();

    public abstract boolean isOptional();
    public abstract boolean isClearable();
    public abstract boolean isCardFormEnabled();

    protected abstract void setIsUpdateModeInner(boolean updateMode);

    protected abstract void bindViews(View view);

    protected abstract int getLayoutResId();

    public boolean isUpdateMode() {
        return updateMode;
    }
    public RegisterData getRegisterData() {
        return registerData;
    }

    public void bind(RegisterData data, Object extraData, Bundle bundle) {
        setData(data, extraData);
    }

    protected void notifyContainer() {
        // Does nothing when no container has been set.
        if (container != null)
            container.onDataChanged();
    }

    public void loadData(RegisterData data, Bundle bundle) {
        // Null data skips onDataReady, so this path never passes null to it.
        if (data != null) {
            onDataReady(data);
        }
    }

    public void setData(RegisterData data, Object extraData) {
        registerData = data;
        this.extraData = extraData;
    }

    public abstract void onDataReady(RegisterData data);

    public void setContainer(FormContainer c) {
        container = c;
    }

    public void setIsUpdateMode(boolean updateMode) {
        // The flag is stored before the hook runs, so isUpdateMode already returns the new value
        // inside setIsUpdateModeInner.
        this.updateMode = updateMode;
        this.setIsUpdateModeInner(updateMode);
    }
}
