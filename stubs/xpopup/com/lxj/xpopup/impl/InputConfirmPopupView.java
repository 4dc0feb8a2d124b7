// Stand-in for XPopup's input-confirm popup (com.lxj.xpopup.impl), written from the app's call sites: the
// confirm popup with an input field (prefilled text, hint); confirm hands the typed text to the listener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.lxj.xpopup.R;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends ConfirmPopupView {

    private final CharSequence inputContent, hint;
    private final OnInputConfirmListener inputListener;

    public InputConfirmPopupView(@NonNull Context context, CharSequence title, CharSequence content,
                                 CharSequence inputContent, CharSequence hint, OnInputConfirmListener listener) {
        super(context, title, content, null, null, null, null, false);
        this.inputContent = inputContent;
        this.hint = hint;
        this.inputListener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        EditText input = findViewById(R.id.et_input);
        input.setVisibility(VISIBLE);
        input.setHint(hint);
        input.setText(inputContent);
        if (inputContent != null) input.setSelection(input.length());
    }

    @Override
    protected void onConfirmClick() {
        EditText input = findViewById(R.id.et_input);
        if (inputListener != null) inputListener.onConfirm(input.getText().toString());
    }
}
