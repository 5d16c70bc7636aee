/*
 * RecyclerView holder that caches child-view lookups by id and offers chainable setters for text
 * and visibility. ListView adapters reuse it through ItemViewHolder.
 */
package com.galtevel.playermodern.widget.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> viewCache = new SparseArray<>();
    protected View itemView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public BaseViewHolder setText(int viewId, String text) {
        findTextView(viewId).setText(text);
        return this;
    }

    /**
     * Applies the same visibility to every listed id. It returns this so calls can be chained.
     */
    public BaseViewHolder setVisibilityByIds(int visibility, int... resIds) {
        for (int resId : resIds)
            findView(resId).setVisibility(visibility);
        return this;
    }

    public <V extends View> V findView(int viewId) {
        // Only non-null results are cached, so a missing id is looked up again on each call. The
        // cast is unchecked, so a wrong type fails at the caller.
        if (viewCache.get(viewId) == null) {
            viewCache.put(viewId, itemView.findViewById(viewId));
        }
        return (V) viewCache.get(viewId);
    }

    public TextView findTextView(int viewId) {
        return findView(viewId);
    }

    public View getItemView() {
        return itemView;
    }
}
