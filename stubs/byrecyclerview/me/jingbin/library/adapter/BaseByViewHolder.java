// Stand-in for ByRecyclerView's BaseByViewHolder (me.jingbin.library.adapter), written from the app's
// call sites: a ViewHolder with cached child lookups and small setters.
// Visibility, chosen from the callers (TeamView, MultipImageView, OrderActivity show with true):
//   setVisible(id, true) -> VISIBLE, false -> INVISIBLE;  setGone(id, true) -> VISIBLE, false -> GONE.
// addOnClickListener(id): a click on that child goes to the ByRecyclerView's item-child listener with
// the item's position (header rows excluded).
package me.jingbin.library.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.jingbin.library.ByRecyclerView;

public abstract class BaseByViewHolder<T> extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseByViewHolder(ViewGroup parent, int layoutId) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public BaseByViewHolder(@NonNull View itemView) { super(itemView); }

    protected abstract void onBaseBindView(BaseByViewHolder<T> holder, T bean, int position);

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public BaseByViewHolder<T> setText(int viewId, CharSequence text) {
        this.<TextView>getView(viewId).setText(text);
        return this;
    }

    public BaseByViewHolder<T> setTextColor(int viewId, int color) {
        this.<TextView>getView(viewId).setTextColor(color);
        return this;
    }

    public BaseByViewHolder<T> setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public BaseByViewHolder<T> setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseByViewHolder<T> setImageResource(int viewId, int resId) {
        this.<ImageView>getView(viewId).setImageResource(resId);
        return this;
    }

    public BaseByViewHolder<T> setProgress(int viewId, int progress) {
        this.<ProgressBar>getView(viewId).setProgress(progress);
        return this;
    }

    public BaseByViewHolder<T> setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    public BaseByViewHolder<T> addOnClickListener(int viewId) {
        getView(viewId).setOnClickListener(v -> {
            ViewParent parent = itemView.getParent();
            if (parent instanceof ByRecyclerView) {
                ByRecyclerView list = (ByRecyclerView) parent;
                list.dispatchItemChildClick(v, getAbsoluteAdapterPosition() - list.getCustomTopItemViewCount());
            }
        });
        return this;
    }
}
