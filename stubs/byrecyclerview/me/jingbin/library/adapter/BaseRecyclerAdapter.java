// Stand-in for ByRecyclerView's BaseRecyclerAdapter (me.jingbin.library.adapter), written from the app's
// call sites: a one-layout adapter whose rows are bound by the subclass's bindView(holder, bean, position).
package me.jingbin.library.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends BaseByRecyclerViewAdapter<T, BaseByViewHolder<T>> {

    private final int layoutId;

    public BaseRecyclerAdapter(int layoutId) { this.layoutId = layoutId; }

    public BaseRecyclerAdapter(int layoutId, List<T> data) {
        super(data);
        this.layoutId = layoutId;
    }

    protected abstract void bindView(BaseByViewHolder<T> holder, T bean, int position);

    @NonNull
    @Override
    public BaseByViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseByViewHolder<T>(parent, layoutId) {
            @Override
            protected void onBaseBindView(BaseByViewHolder<T> holder, T bean, int position) {
                bindView(holder, bean, position);
            }
        };
    }
}
