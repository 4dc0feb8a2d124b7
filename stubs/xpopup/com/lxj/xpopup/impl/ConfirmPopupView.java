// Stand-in for XPopup's confirm popup (com.lxj.xpopup.impl), written from the app's call sites: title
// (hidden when empty), content, cancel and confirm buttons (default texts 取消 / 确定; cancel hidden
// with isHideCancel). A button calls its listener, then closes the popup.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {

    private final CharSequence title, content, cancelText, confirmText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean isHideCancel;

    public ConfirmPopupView(@NonNull Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener, OnCancelListener cancelListener,
                            boolean isHideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
    }

    @Override
    protected int getImplLayoutId() { return R.layout._xpopup_center_impl_confirm; }

    @Override
    protected int getMaxHeight() { return (int) (getResources().getDisplayMetrics().heightPixels * 0.8f); }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        TextView contentView = findViewById(R.id.tv_content);
        contentView.setText(content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        TextView cancel = findViewById(R.id.tv_cancel), confirm = findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(cancelText)) cancel.setText(cancelText);
        if (!TextUtils.isEmpty(confirmText)) confirm.setText(confirmText);
        if (isHideCancel) {
            cancel.setVisibility(GONE);
            findViewById(R.id.xpopup_button_divider).setVisibility(GONE);
        }
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        });
        // A confirm tap always closes the popup after onConfirm in this stub, unlike XPopup's
        // ConfirmPopupView, which closes after a confirm only when the popup's autoDismiss setting
        // is on.
        confirm.setOnClickListener(v -> {
            onConfirmClick();
            dismiss();
        });
    }

    protected void onConfirmClick() {
        if (confirmListener != null) confirmListener.onConfirm();
    }
}
