// Stand-in for XPopupExt's CityPickerPopup (com.lxj.xpopupext.popup), written from the app's call sites:
// a bottom popup with three wheels (province, city, area) over a small built-in list; changing a wheel
// refills the ones after it and calls onCityChange; 确定 calls onCityConfirm and closes, 取消 closes.
package com.lxj.xpopupext.popup;

import android.content.Context;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopupext.R;
import com.lxj.xpopupext.listener.CityPickerListener;

/**
 * A bottom popup with three linked wheels that offers only the three provinces in DATA, each with
 * two cities of two areas, so no other region can be picked; XPopupExt's CityPickerPopup offers
 * all of China's provinces, cities and areas from region data bundled with the library.
 */
public class CityPickerPopup extends BottomPopupView {

    // province -> cities -> areas: {name, {city, area, area}, {city, area, area}}
    private static final String[][][] DATA = {
            {{"广东省"}, {"广州市", "天河区", "越秀区"}, {"深圳市", "南山区", "福田区"}},
            {{"浙江省"}, {"杭州市", "西湖区", "上城区"}, {"宁波市", "海曙区", "江北区"}},
            {{"江苏省"}, {"南京市", "玄武区", "鼓楼区"}, {"苏州市", "姑苏区", "吴中区"}},
    };

    private CityPickerListener listener;
    private NumberPicker province, city, area;

    public CityPickerPopup(@NonNull Context context) { super(context); }

    public CityPickerPopup setCityPickerListener(CityPickerListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() { return R.layout._xpopup_city_picker; }

    @Override
    protected void onCreate() {
        super.onCreate();
        province = findViewById(R.id.xpopup_province);
        city = findViewById(R.id.xpopup_city);
        area = findViewById(R.id.xpopup_area);
        String[] provinces = new String[DATA.length];
        for (int i = 0; i < DATA.length; i++) provinces[i] = DATA[i][0][0];
        fill(province, provinces);
        fillCities();
        province.setOnValueChangedListener((p, oldVal, newVal) -> { fillCities(); changed(); });
        city.setOnValueChangedListener((p, oldVal, newVal) -> { fillAreas(); changed(); });
        area.setOnValueChangedListener((p, oldVal, newVal) -> changed());
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (listener != null) listener.onCityConfirm(provinceName(), cityName(), areaName(), this);
            dismiss();
        });
    }

    private static void fill(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    private void fillCities() {
        String[][] cities = DATA[province.getValue()];
        String[] names = new String[cities.length - 1];
        for (int i = 1; i < cities.length; i++) names[i - 1] = cities[i][0];
        fill(city, names);
        fillAreas();
    }

    private void fillAreas() {
        String[] row = DATA[province.getValue()][city.getValue() + 1];
        String[] names = new String[row.length - 1];
        System.arraycopy(row, 1, names, 0, names.length);
        fill(area, names);
    }

    private String provinceName() { return DATA[province.getValue()][0][0]; }

    private String cityName() { return DATA[province.getValue()][city.getValue() + 1][0]; }

    private String areaName() { return DATA[province.getValue()][city.getValue() + 1][area.getValue() + 1]; }

    private void changed() {
        if (listener != null) listener.onCityChange(provinceName(), cityName(), areaName());
    }
}
