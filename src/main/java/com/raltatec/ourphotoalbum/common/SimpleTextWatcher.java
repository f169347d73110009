/*
 * Implements all three TextWatcher callbacks as no-ops, so a subclass overrides only the one it
 * needs and inherits empty bodies for the rest.
 */
package com.raltatec.ourphotoalbum.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that ignores the before and during callbacks, so subclasses only override
 * afterTextChanged.
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
