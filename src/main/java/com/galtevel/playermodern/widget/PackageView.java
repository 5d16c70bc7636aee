/*
 * Shows a list of Package names as a vertical, focusable menu with an accent bar next to the
 * chosen row and a divider as tall as the list, and reports selection, click and long-click to an
 * OnItemActionListener. setPackage must run before the list shows anything, because it builds the
 * adapter and installs every list listener. Selection, focus and key presses all end in
 * notifySelection or refresh, which redraws rows through a 50 ms debounced notifyDataSetChanged.
 * Each row is styled in bindView from selectedIndex, itemSelected and whether the list has focus.
 * getFocus can restore the selected index from names saved in Prefs.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galtevel.playermodern.R;
import com.galtevel.playermodern.app.AppContextHolder;
import com.galtevel.playermodern.model.Package;
import com.galtevel.playermodern.util.ClickThrottle;
import com.galtevel.playermodern.util.DelayedRunner;
import com.galtevel.playermodern.util.DensityUtil;
import com.galtevel.playermodern.util.Logger;
import com.galtevel.playermodern.util.Prefs;
import com.galtevel.playermodern.widget.holder.GenericListAdapter;
import com.galtevel.playermodern.widget.holder.ItemViewHolder;

import java.util.List;

/**
 * 一级菜单 item选择
 */

public class PackageView extends FrameLayout implements ListPanel {

    ListView listView;
    private BaseAdapter adapter;
    private OnItemActionListener listener;
    /**
     * Index of the chosen row, or -1 when none has been chosen yet.
     */
    private int selectedIndex = -1;
    View highlight;
    View divider;

    private List<Package> packages;
    /**
     * Set once a selection is reported while the list has focus, and cleared by release. The
     * accent row style and the highlight bar depend on it.
     */
    private boolean itemSelected = false;
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };
    private DelayedRunner scheduler = new DelayedRunner();
    /**
     * Length of the current run of presses that ClickThrottle reports as rapid. It returns to zero
     * on the next press that is not rapid.
     */
    private int clickCount = 0;
    private ClickThrottle clickFilter = new ClickThrottle();

    public PackageView(Context context) {
        this(context, null);
    }

    public PackageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PackageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void selectIndex(int index) {
        // Re-selecting the same index is ignored, so listeners are not told twice.
        if (selectedIndex != index) {
            selectedIndex = index;
            notifySelection();
        }
    }

    /**
     * A single press posts onItemClick after 550 ms. Presses that ClickThrottle reports as rapid
     * are counted instead.
     */
    private void handleItemClick(final int index) {
        // rapid repeated presses are counted; the 30th one triggers the long-click action
        if (clickFilter.isFastClick(500L)) {
            clickCount++;
            Logger.info("Channel view on click times " + clickCount);
            // Only the first rapid press in a run calls cancel on the scheduler that was given the
            // delayed single click.
            if (clickCount == 1)
                scheduler.cancel();
            if (clickCount == 30)
                listener.onItemLongClick(index);
        } else {
            clickCount = 0;
            scheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onItemClick(index);
                }
            }, 550L);
        }

    }

    private void createIndicator() {
        highlight = new View(getContext());
        if (isInEditMode())
            AppContextHolder.context = getContext().getApplicationContext();
        highlight.setLayoutParams(new LayoutParams(DensityUtil.dpToPx(2.67f), getResources().getDimensionPixelSize(R.dimen.menu_item_height)));
        highlight.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    private void notifySelection() {
        Logger.info("PackageView on Item selected");
        // The listener hears about a selection only while the list holds focus. refresh still runs
        // either way, so the rows are restyled.
        if (listView.hasFocus()) {
            itemSelected = true;
            if (listener != null)
                listener.onItemSelected(selectedIndex);
        }
        refresh();
    }

    private void restoreSelection() {
        String parentName = Prefs.getString("parentName", "-2");
        String packageName = Prefs.getString("packageName", "-2");
        // "-2" is the default passed to both reads, and nothing changes unless at least one stored
        // value differs from it. If parentName is "-1", only packageName is looked up. Otherwise
        // the parent name wins and packageName is the fallback. A name that matches no package
        // leaves selectedIndex unchanged.
        if (!parentName.equals("-2") || !packageName.equals("-2")) {
            if (parentName.equals("-1")) {
                int index = indexOfPackage(packages, packageName);
                if (index != -1)
                    selectedIndex = index;
            } else {
                int index = indexOfPackage(packages, parentName);
                if (index != -1) {
                    selectedIndex = index;
                } else {
                    int k = indexOfPackage(packages, packageName);
                    if (k != -1)
                        selectedIndex = k;
                }
            }
        }
    }

    /**
     * Linear search that returns the first package whose name equals packageName, or -1. Packages
     * with a null name are skipped.
     */
    public int indexOfPackage(List<Package> packages, String packageName) {
        for (int k = 0; k < packages.size(); k++) {
            String sName = packages.get(k).getName();
            if (sName != null) {
                if (sName.equals(packageName))
                    return k;
            }
        }
        return -1;
    }

    public void initViews() {
        listView = new ListView(getContext());
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTransDark));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.menu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        // These layout params are set on this container, with the menu width, not on the list.
        setLayoutParams(params);
        listView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.info("PackageView focus change " + hasFocus);
                // Focus gain or loss changes how the selected row is drawn (black on a background
                // versus accent text), so the rows are redrawn.
                refresh();
            }
        });
        createIndicator();
        addView(listView);
        addView(highlight);
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            // Each call removes the pending redraw before posting a new one, so several calls
            // within 50 ms cause a single notifyDataSetChanged. Nothing is posted until setPackage
            // has created the adapter.
            removeCallbacks(notifyRunnable);
            postDelayed(notifyRunnable, 50);
        }
    }

    @Override
    public void release() {
        itemSelected = false;
    }

    @Override
    public void restoreFocus() {
        // Moves the list back to the stored index and focuses it without notifying the listener,
        // unlike getFocus.
        listView.setSelection(selectedIndex);
        listView.requestFocus();
    }

    public void getCircleFocus() {
        // Falls back to the first row when nothing is selected. It always notifies, even if the
        // index did not change.
        if (selectedIndex == -1)
            selectedIndex = 0;
        listView.setSelection(selectedIndex);
        listView.requestFocus();
        notifySelection();
    }

    @Override
    public void getFocus() {
        // Prefs may replace selectedIndex before the default of 0 is applied.
        restoreSelection();
        if (selectedIndex == -1)
            selectedIndex = 0;
        listView.setSelection(selectedIndex);
        listView.requestFocus();
        notifySelection();
    }

    public int getSelection() {
        return selectedIndex;
    }

    public String getSelectionName() {
        // Returns "-1" when there is no package list or it is empty.
        return packages != null && packages.size() > 0 ? packages.get(selectedIndex).getName() : "-1";
    }

    public void setOnAction(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setPackage(final List<Package> list) {
        packages = list;
        adapter = new GenericListAdapter<Package>(getContext(), R.layout.item_channel, list) {
            @Override
            public void bindView(ItemViewHolder holder, final Package item) {
                holder.findTextView(R.id.tv_name).setText(item.name);
                // Three row styles. The selected row while the list is unfocused, after a reported
                // selection, gets accent text at size 16. The selected row while the list is
                // focused gets black text at size 18 on the menu background drawable. All other
                // rows get default text at size 16 with no background.
                if (selectedIndex == (items.indexOf(item)) && !listView.hasFocus() && itemSelected) {
                    holder.findTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                    holder.findTextView(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_16));
                    ViewCompat.setBackground(holder.getItemView(), null);
                } else if (selectedIndex == (items.indexOf(item)) && listView.hasFocus()) {
                    holder.findTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                    holder.findTextView(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_18));
                    holder.getItemView().setBackgroundResource(R.drawable.item_menu_bg_s);
                } else {
                    holder.findTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(getContext(), android.R.color.primary_text_dark));
                    holder.findTextView(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_16));
                    ViewCompat.setBackground(holder.getItemView(), null);
                }
                if (listView.hasFocus() || !itemSelected)
                    highlight.setVisibility(GONE);
                else {
                    // Each row counts as item height plus one pixel. For example, with 60 px rows
                    // and selectedIndex 3 the bar's Y is 61*3-1 = 182.
                    highlight.setY((getResources().getDimensionPixelSize(R.dimen.menu_item_height) + 1) * selectedIndex - 1);
                    highlight.setVisibility(VISIBLE);
                }
                // The favorite/lock container is hidden when both flags are false. The separator
                // shows only when both are true.
                if (!item.isFavorite && !item.isLock)
                    holder.findView(R.id.fl_favorite_lock).setVisibility(GONE);
                else {
                    holder.setVisibilityByIds(item.isFavorite ? VISIBLE : GONE, R.id.iv_favorite);
                    holder.setVisibilityByIds(item.isLock ? VISIBLE : GONE, R.id.iv_lock);
                    holder.findView(R.id.fl_favorite_lock).setVisibility(VISIBLE);
                }
                if (item.isFavorite && item.isLock)
                    holder.findView(R.id.separator).setVisibility(VISIBLE);
                else
                    holder.findView(R.id.separator).setVisibility(GONE);
                holder.setVisibilityByIds(GONE, R.id.tv_num);
            }
        };
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.transparent_bg);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Focus is requested first so that notifySelection, reached through selectIndex,
                // sees focus and reports onItemSelected before onItemClick.
                listView.requestFocus();
                selectIndex(position);
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
        listView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Center and Enter are consumed even with no listener set, and the click goes
                    // through the delayed and rapid-press handling in handleItemClick.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (listener != null)
                            handleItemClick(listView.getSelectedItemPosition());
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down on the last row wraps to row 0, and Up on row 0 wraps to the last
                        // row. In every other case the key returns false, so ListView moves the
                        // selection itself.
                        if (selectedIndex == (list.size() - 1)) {
                            setPosition(0);
                            getCircleFocus();
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        if (selectedIndex == 0) {
                            setPosition(list.size() - 1);
                            getCircleFocus();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null)
                    listener.onItemLongClick(position);
                return true;
            }
        });

        //add divider
        removeView(divider);
        divider = new View(getContext());
        divider.setLayoutParams(new LayoutParams(DensityUtil.dpToPx(1.0f), (getResources().getDimensionPixelSize(R.dimen.menu_item_height) + 1) * list.size() - 1));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        addView(divider);
    }

    /**
     * Sets the index only, without redrawing or notifying. Callers follow it with getCircleFocus.
     */
    public void setPosition(int position) {
        selectedIndex = position;
    }

    /**
     * onItemSelected comes only while the list has focus. onItemClick comes at once from a touch,
     * or 550 ms after a key press. onItemLongClick comes from a long press or from the 30th rapid
     * key press.
     */
    public interface OnItemActionListener {
        void onItemSelected(int index);

        void onItemClick(int index);

        void onItemLongClick(int index);
    }
}
