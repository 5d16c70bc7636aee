/*
 * Shows a list of Menu entries as MenuItem rows, with an accent indicator bar marking the chosen
 * row after focus has left the menu. selectedIndex and selectionPending drive each row's state. A
 * selection made while the menu has focus sends onSelect and sets selectionPending, which keeps
 * the row in state 1 and the indicator visible once focus moves away, until release clears it.
 * bindMenus creates the adapter and attaches the selection, click and key listeners, so it must
 * run before the menu is used. Redraws go through refresh, which merges calls into one
 * notifyDataSetChanged 50 ms after the last.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galtevel.playermodern.R;
import com.galtevel.playermodern.app.AppContextHolder;
import com.galtevel.playermodern.util.DensityUtil;
import com.galtevel.playermodern.util.Logger;
import com.galtevel.playermodern.model.Menu;

import java.util.List;

public class MenuView extends FrameLayout implements ListPanel {
    ListView listView;
    View divider;
    /**
     * Accent bar 2.67 dp wide and one row tall; getView moves it to the selected row and toggles
     * its visibility.
     */
    View indicator;
    /**
     * -1 until the ListView reports a selection or a click.
     */
    int selectedIndex = -1;
    BaseAdapter adapter;
    MenuListener listener;
    private List<Menu> menus;
    /**
     * Set when a selection happens while the menu has focus; only release() clears it.
     */
    private boolean selectionPending = false;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only real changes go on to notifySelection, so reselecting the same row neither notifies nor
     * redraws.
     */
    private void setSelectedIndex(int position) {
        if (this.selectedIndex != position) {
            this.selectedIndex = position;
            notifySelection();
        }
    }

    private void notifySelection() {
        // Selections made while the menu lacks focus are only redrawn, not reported to the
        // listener.
        if (hasFocus()) {
            selectionPending = true;
            if (listener != null) {
                listener.onSelect(selectedIndex);
            }
        }
        refresh();
    }

    public void initView() {
        listView = new ListView(getContext());
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTransDark));
        listView.setFocusableInTouchMode(true);
        indicator = new View(getContext());
        // Only in the layout editor preview is AppContextHolder.context set here, ahead of the
        // DensityUtil.dpToPx call below.
        if (isInEditMode()) {
            AppContextHolder.context = getContext().getApplicationContext();
        }
        indicator.setLayoutParams(new LayoutParams(DensityUtil.dpToPx(2.67f), getResources()
                .getDimensionPixelSize(R.dimen.menu_item_height)));
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        indicator.setVisibility(View.GONE);
        // Child order is list at index 0, indicator at 1, and any divider added later by bindMenus
        // at 2.
        addView(listView);
        addView(indicator);
        listView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reads menus.get(0), so bindMenus must have been given a non-empty list before
                // the list's focus changes.
                Logger.info("%s on focus change " + hasFocus, menus.get(0).title);
                refresh();
            }
        });
    }

    /**
     * hasDivider picks between an accent divider over the list and a darker list background.
     */
    public void bindMenus(List<Menu> menus, final boolean hasDivider) {
        this.menus = menus;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return MenuView.this.menus.size();
            }

            @Override
            public Object getItem(int position) {
                return MenuView.this.menus.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MenuItem item;
                // convertView can only be a MenuItem here, since this adapter creates no other row
                // type.
                if (convertView != null) {
                    item = (MenuItem) convertView;
                } else {
                    item = new MenuItem(getContext());
                }
                item.setData(MenuView.this.menus.get(position));
                if (selectedIndex == position) {
                    // 2: focused, 1: selected while focus moved elsewhere, 0: normal
                    item.setState(hasFocus() ? 2 : selectionPending ? 1 : 0);
                    // Example: with a 60 px row height and position 2, the indicator moves to y =
                    // 61 × 2 − 1 = 121.
                    if (!hasFocus() && selectionPending) {
                        Logger.info("%s indicator y %f", MenuView.this.menus.get(position).title, item.getY());
                        indicator.setY((getResources().getDimensionPixelSize(R.dimen.menu_item_height) + 1) *
                                position - 1);
                        indicator.setVisibility(View.VISIBLE);
                    } else {
                        Logger.info("%s indicator hide", MenuView.this.menus.get(position).title);
                        indicator.setVisibility(View.GONE);
                    }
                } else {
                    // Resets non-selected rows, which may be recycled views still carrying an
                    // older state.
                    item.setState(0);
                }
                return item;
            }
        };
        // A third child is the divider from an earlier bindMenus call; removing it first keeps
        // rebinding from stacking dividers.
        if (getChildCount() == 3) {
            removeViewAt(2);
        }
        if (hasDivider) {
            divider = new View(getContext());
            divider.setLayoutParams(new LayoutParams(DensityUtil.dpToPx(1), (getResources().getDimensionPixelSize(R.dimen.menu_item_height) + 1) * menus.size() - 1));
            divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            addView(divider);
        } else {
            // The list background becomes a fixed dark color; a later call with a divider does not
            // restore colorTransDark.
            listView.setBackgroundColor(Color.parseColor("#1d1d1d"));
        }
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.transparent_bg);
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.info("on nothing selected");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Focusing first lets notifySelection see the menu focused, so a changed row is
                // reported as onSelect before the onClick below.
                listView.requestFocus();
                setSelectedIndex(position);
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        listView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Other keys are not consumed, so the ListView still processes them. OK is
                    // consumed, so the ListView does not click the row again on key up. The
                    // position passed on may be negative when no row is selected.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (listener != null) {
                            listener.onClick(listView.getSelectedItemPosition());
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 50);
        }
    }

    /**
     * Clears the pending state without redrawing; at the next redraw an unfocused menu shows its
     * selected row in state 0 with the indicator hidden.
     */
    @Override
    public void release() {
        selectionPending = false;
    }

    @Override
    public void restoreFocus() {
        Logger.info("resume focus");
        listView.setSelection(selectedIndex);
        listView.requestFocus();
    }

    @Override
    public void getFocus() {
        listView.setSelection(selectedIndex);
        listView.requestFocus();
        // Runs after requestFocus so the focus check can pass. The listener then gets onSelect for
        // the current row even if it did not change, and selectionPending is set.
        notifySelection();
    }

    public int getSelection() {
        return selectedIndex;
    }

    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * onSelect reports selection changes made while focused and each focused getFocus; onClick
     * reports taps and OK presses.
     */
    public interface MenuListener {
        void onSelect(int position);

        void onClick(int position);
    }
}
