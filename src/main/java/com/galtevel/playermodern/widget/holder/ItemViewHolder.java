/*
 * Holder that inflates a row layout and tags the row with itself, so ListView adapters can recover
 * it from recycled views.
 */
package com.galtevel.playermodern.widget.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemViewHolder extends BaseViewHolder {

    public ItemViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
        itemView.setTag(this);
    }

    public static ItemViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A non-null convertView is assumed to carry an ItemViewHolder tag set by the constructor.
        return convertView == null ? new ItemViewHolder(context, parent, layoutId) : (ItemViewHolder) convertView.getTag();
    }
}
