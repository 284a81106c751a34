// Stand-in for com.google.android.material.textfield.TextInputLayout (Material Components, not
// served): a vertical LinearLayout around an EditText that shows an error text below it.
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {

    private TextView errorView;
    private CharSequence error;
    private boolean errorEnabled;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The first EditText child, or null. */
    public EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    /** A non-empty error is shown below the field (and enables errors); null or empty hides it. */
    public void setError(CharSequence errorText) {
        error = errorText;
        boolean show = errorText != null && errorText.length() > 0;
        if (show) {
            setErrorEnabled(true);
        }
        if (errorView != null) {
            errorView.setText(show ? errorText : null);
            errorView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public CharSequence getError() {
        return errorEnabled ? error : null;
    }

    public void setErrorEnabled(boolean enabled) {
        if (enabled == errorEnabled) {
            return;
        }
        errorEnabled = enabled;
        if (enabled) {
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.rgb(0xB0, 0x00, 0x20));
            errorView.setVisibility(GONE);
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            removeView(errorView);
            errorView = null;
            error = null;
        }
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }
}
