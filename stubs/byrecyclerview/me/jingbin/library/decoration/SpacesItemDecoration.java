// Stand-in for ByRecyclerView's SpacesItemDecoration (me.jingbin.library.decoration), written from the
// app's call sites: a divider of heightPx after every item of a linear list (below it when VERTICAL,
// right of it when HORIZONTAL), drawn in colorRes (0 = a transparent gap) and inset by leftMargin /
// rightMargin dp (top / bottom for HORIZONTAL). Rows that are not the adapter's items and the first
// headerNoShowSize / last footerNoShowSize rows get no divider.
package me.jingbin.library.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Context context;
    private final int orientation;
    private int headerNoShow, footerNoShow;
    private int colorRes, height, leftMargin, rightMargin;
    private final Paint paint = new Paint();

    public SpacesItemDecoration(Context context) { this(context, VERTICAL); }

    public SpacesItemDecoration(Context context, int orientation) { this(context, orientation, 0, 0); }

    public SpacesItemDecoration(Context context, int orientation, int headerNoShowSize, int footerNoShowSize) {
        this.context = context;
        this.orientation = orientation;
        this.headerNoShow = headerNoShowSize;
        this.footerNoShow = footerNoShowSize;
        this.height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    public SpacesItemDecoration setParam(int colorRes, int heightPx) { return setParam(colorRes, heightPx, 0f, 0f); }

    public SpacesItemDecoration setParam(int colorRes, int heightPx, int leftMarginDp, int rightMarginDp) {
        return setParam(colorRes, heightPx, (float) leftMarginDp, (float) rightMarginDp);
    }

    public SpacesItemDecoration setParam(int colorRes, int heightPx, float leftMarginDp, float rightMarginDp) {
        float density = context.getResources().getDisplayMetrics().density;
        this.colorRes = colorRes;
        this.height = heightPx;
        this.leftMargin = Math.round(leftMarginDp * density);
        this.rightMargin = Math.round(rightMarginDp * density);
        if (colorRes != 0) paint.setColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public SpacesItemDecoration setNoShowDivider(int headerNoShowSize, int footerNoShowSize) {
        headerNoShow = headerNoShowSize;
        footerNoShow = footerNoShowSize;
        return this;
    }

    private boolean skip(RecyclerView parent, View child) {
        return GridSpaceItemDecoration.skip(parent, parent.getChildAdapterPosition(child), headerNoShow, footerNoShow);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (skip(parent, view)) return;
        if (orientation == VERTICAL) outRect.bottom = height;
        else outRect.right = height;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (colorRes == 0 || height <= 0) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (skip(parent, child)) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft() + leftMargin, top,
                        parent.getWidth() - parent.getPaddingRight() - rightMargin, top + height, paint);
            } else {
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop() + leftMargin, left + height,
                        parent.getHeight() - parent.getPaddingBottom() - rightMargin, paint);
            }
        }
    }
}
