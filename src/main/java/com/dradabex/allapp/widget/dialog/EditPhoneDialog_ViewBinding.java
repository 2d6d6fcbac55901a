/*
 * Looks up the EditPhoneDialog's edit field and button by id under a root view, assigns them to
 * its fields, and clears them on unbind.
 */
package com.dradabex.allapp.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradabex.allapp.R;
import com.dradabex.allapp.widget.limitededittext.LimitedEditText;

public class EditPhoneDialog_ViewBinding implements Unbinder {
    private EditPhoneDialog target;

    @UiThread
    public EditPhoneDialog_ViewBinding(EditPhoneDialog target) {
        // Uses the dialog window's decor view as the lookup root, so the window must exist at this
        // point.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditPhoneDialog_ViewBinding(EditPhoneDialog target, View source) {
        this.target = target;

        // Throws if the id is absent or of another type; the quoted name appears in that error.
        target.mLET = Utils.findRequiredViewAsType(source, R.id.et_evaluate, "field 'mLET'", LimitedEditText.class);
        target.mButton = Utils.findRequiredViewAsType(source, R.id.btn, "field 'mButton'", Button.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        EditPhoneDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind call throw above.
        this.target = null;

        target.mLET = null;
        target.mButton = null;
    }
}
