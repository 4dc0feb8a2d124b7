// Stand-in for ByRecyclerView's GridSpaceItemDecoration (me.jingbin.library.decoration), written from the
// app's call sites: equal gaps of spacePx between the items of a grid (or linear) list; includeEdge
// (default true) also puts the gap along the outer edges. Rows that are not the adapter's items
// (ByRecyclerView refresh/header/state/footer/load-more rows) and the first `header` / last `footer`
// rows set by setNoShowSpace get no gap.
package me.jingbin.library.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.jingbin.library.ByRecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean includeEdge;
    private int headerNoShow, footerNoShow;

    public GridSpaceItemDecoration(int spacePx) { this(spacePx, true); }

    public GridSpaceItemDecoration(int spacePx, boolean includeEdge) {
        this.space = spacePx;
        this.includeEdge = includeEdge;
    }

    public GridSpaceItemDecoration setNoShowSpace(int headerNoShowSize, int footerNoShowSize) {
        headerNoShow = headerNoShowSize;
        footerNoShow = footerNoShowSize;
        return this;
    }

    static boolean skip(RecyclerView parent, int position, int header, int footer) {
        if (position == RecyclerView.NO_POSITION) return true;
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (position < header || position >= count - footer) return true;
        return parent instanceof ByRecyclerView && ((ByRecyclerView) parent).isCustomRow(position);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (skip(parent, position, headerNoShow, footerNoShow)) return;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int top = parent instanceof ByRecyclerView ? ((ByRecyclerView) parent).getCustomTopItemViewCount() : headerNoShow;
        int spans = 1, column = 0, index = position - top;
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            spans = grid.getSpanCount();
            column = grid.getSpanSizeLookup().getSpanIndex(position, spans);
        }
        boolean firstLine = index < spans;
        // a = across the lines (columns), b = along the scroll direction
        int aStart, aEnd, bStart, bEnd;
        if (includeEdge) {
            aStart = space - column * space / spans;
            aEnd = (column + 1) * space / spans;
            bStart = firstLine ? space : 0;
            bEnd = space;
        } else {
            aStart = column * space / spans;
            aEnd = space - (column + 1) * space / spans;
            bStart = firstLine ? 0 : space;
            bEnd = 0;
        }
        boolean horizontal = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) outRect.set(bStart, aStart, bEnd, aEnd);
        else outRect.set(aStart, bStart, aEnd, bEnd);
    }
}
