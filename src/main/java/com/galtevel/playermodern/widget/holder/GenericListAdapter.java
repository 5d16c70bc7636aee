/*
 * Base adapter for ListView that holds the item list and layout id, and leaves row filling to
 * bindView. getView takes an ItemViewHolder, recycled or new, and passes it to bindView with the
 * item at that position.
 */
package com.galtevel.playermodern.widget.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericListAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<>();
    protected final int layoutId;
    private Context context;

    public GenericListAdapter(Context context, int layoutId, List<T> items) {
        // The list passed in replaces the empty default and is used directly, so changes to it
        // show up on the next notifyDataSetChanged.
        this.items = items;
        this.layoutId = layoutId;
        this.context = context;
    }

    public abstract void bindView(ItemViewHolder holder, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView supplies its tagged holder, so row views are inflated only when
        // nothing can be reused.
        ItemViewHolder holder = ItemViewHolder.obtain(context, convertView, parent, layoutId);
        bindView(holder, getItem(position));
        return holder.getItemView();
    }
}
