// Stand-in for XPopupExt's CityPickerListener (com.lxj.xpopupext.listener), written from the app's call
// sites (Java, so callers may override with String or String?, View or View?).
package com.lxj.xpopupext.listener;

import android.view.View;

public interface CityPickerListener {
    /** Confirm tapped; v is the popup. */
    void onCityConfirm(String province, String city, String area, View v);

    /** The picked province, city or area changed. */
    void onCityChange(String province, String city, String area);
}
