// Stand-in for SplitEditText (com.king.view.splitedittext): a digits-only field for a fixed-length code
// (6 characters) that reports each change and the moment the code is complete.
package com.king.view.splitedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

public class SplitEditText extends AppCompatEditText {
    private static final int LENGTH = 6;
    private OnTextInputListener mListener;

    public SplitEditText(Context context) {
        this(context, null);
    }

    public SplitEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SplitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener == null) return;
                String text = s.toString();
                mListener.onTextInputChanged(text, text.length());
                if (text.length() == LENGTH) mListener.onTextInputCompleted(text);
            }
        });
    }

    public void setOnTextInputListener(OnTextInputListener listener) {
        mListener = listener;
    }

    public interface OnTextInputListener {
        void onTextInputChanged(String text, int length);

        void onTextInputCompleted(String text);
    }
}
