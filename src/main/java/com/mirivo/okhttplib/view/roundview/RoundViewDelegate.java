/*
 * Builds a view's background as a GradientDrawable with a fill color, corner radius and border,
 * taken from RoundView XML attributes. Values are stored in px, and the width and radius getters
 * and setters convert to and from dp with the density read once. Every setter calls setBgSelector,
 * which makes a new drawable and sets it as the view's background, replacing whatever was there.
 */
package com.mirivo.okhttplib.view.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.mirivo.okhttplib.R;

/**********************************
 * 文件描述：圆角View的背景代理，用GradientDrawable画背景色、圆角和边框
 * 圆角与边框宽度以dp为单位；XML属性见 R.styleable.RoundView
 **********************************/
public class RoundViewDelegate {
    private final View view;
    /**
     * Captured at construction. All dp/px conversions below use this value.
     */
    private final float density;
    private int backgroundColor;
    private int strokeColor;
    private float strokeWidthPx;
    private float cornerRadiusPx;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.density = context.getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        // Colors default to transparent and sizes to 0, so unset attributes draw neither fill nor
        // border.
        backgroundColor = ta.getColor(R.styleable.RoundView_rv_backgroundColor, Color.TRANSPARENT);
        strokeColor = ta.getColor(R.styleable.RoundView_rv_strokeColor, Color.TRANSPARENT);
        strokeWidthPx = ta.getDimension(R.styleable.RoundView_rv_strokeWidth, 0);
        cornerRadiusPx = ta.getDimension(R.styleable.RoundView_rv_cornerRadius, 0);
        //未设置任何圆角属性时保留XML中的background
        boolean hasAttrs = ta.getIndexCount() > 0;
        ta.recycle();
        if (hasAttrs) setBgSelector();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    //dp
    public int getStrokeWidth() {
        return Math.round(strokeWidthPx / density);
    }

    public void setStrokeWidth(int strokeWidth) {
        // Example: 2dp at density 2.75 is stored as 5.5px. setStroke rounds that to 6, and
        // getStrokeWidth returns round(5.5 / 2.75) = 2.
        this.strokeWidthPx = strokeWidth * density;
        setBgSelector();
    }

    //dp
    public int getCornerRadius() {
        return Math.round(cornerRadiusPx / density);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadiusPx = cornerRadius * density;
        setBgSelector();
    }

    public void setBgSelector() {
        // A fresh drawable on each call, so earlier backgrounds are never mutated.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(cornerRadiusPx);
        // The stroke width is rounded to whole pixels; a width of 0 draws no border.
        drawable.setStroke(Math.round(strokeWidthPx), strokeColor);
        view.setBackground(drawable);
    }
}
