// Stand-in for ByRecyclerView's BaseByRecyclerViewAdapter (me.jingbin.library.adapter), written from the
// app's call sites: a RecyclerView adapter over a list of beans whose holders bind themselves
// (BaseByViewHolder.onBaseBindView). setNewData keeps an ArrayList it is given (callers mutate it
// afterwards) and copies any other list; null clears the data.
package me.jingbin.library.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.jingbin.library.ByRecyclerView;

public abstract class BaseByRecyclerViewAdapter<T, VH extends BaseByViewHolder<T>> extends RecyclerView.Adapter<VH> {

    private List<T> data = new ArrayList<>();
    private ByRecyclerView recyclerView;

    public BaseByRecyclerViewAdapter() { }

    public BaseByRecyclerViewAdapter(List<T> data) { setData(data); }

    private void setData(List<T> list) {
        data = list == null ? new ArrayList<>() : list instanceof ArrayList ? list : new ArrayList<>(list);
    }

    public List<T> getData() { return data; }

    public T getItemData(int position) { return data.get(position); }

    /** The ByRecyclerView this adapter was set on (null before that). */
    public ByRecyclerView getRecyclerView() { return recyclerView; }

    public void setRecyclerView(ByRecyclerView recyclerView) { this.recyclerView = recyclerView; }

    public void setNewData(List<T> list) {
        setData(list);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void addData(int position, List<T> list) {
        data.addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    public void removeData(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() { return data.size(); }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBaseBindView(holder, data.get(position), position);
    }
}
