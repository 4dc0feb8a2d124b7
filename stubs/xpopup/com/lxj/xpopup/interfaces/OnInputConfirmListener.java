// Stand-in for XPopup's OnInputConfirmListener (com.lxj.xpopup.interfaces), written from the app's call sites: gets the typed text.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
