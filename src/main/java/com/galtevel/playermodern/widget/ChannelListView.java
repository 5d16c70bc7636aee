/*
 * Shows a focusable list of channel-like entries, converted to ChannelContainer from channels, VOD
 * channels or packages, with a 1 dp accent divider laid over it. Each setData call builds a new
 * adapter and rewires the ListView through setupList. The adapter's bindView enlarges and recolors
 * the row at selectedIndex, but only while the list has focus. Selection changes, focus changes
 * and getFocus all end in refresh, which merges redraws into one notifyDataSetChanged 50 ms later.
 * Taps report onSelect at once, long presses report onClick, and OK presses go through
 * handleClick's timing check before reaching the ChannelListener.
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
import com.galtevel.playermodern.util.ClickThrottle;
import com.galtevel.playermodern.util.DelayedRunner;
import com.galtevel.playermodern.util.DensityUtil;
import com.galtevel.playermodern.util.Logger;
import com.galtevel.playermodern.model.Channel;
import com.galtevel.playermodern.model.ChannelContainer;
import com.galtevel.playermodern.model.VodChannel;
import com.galtevel.playermodern.widget.holder.GenericListAdapter;
import com.galtevel.playermodern.widget.holder.ItemViewHolder;

import java.util.List;

public class ChannelListView extends FrameLayout implements ListPanel {
    ListView listView;
    View divider;
    private BaseAdapter adapter;
    /**
     * Row that bindView highlights and that the listener is given; -1 means nothing chosen yet,
     * and getFocus turns it into 0.
     */
    private int selectedIndex = -1;
    private ChannelListener listener;
    /**
     * Reads the adapter field when it runs, so a refresh posted before setData swaps the adapter
     * redraws the new one.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };
    private DelayedRunner delayer = new DelayedRunner();
    /**
     * Number of consecutive fast OK presses; a slow press resets it to 0.
     */
    private int clickCount = 0;
    private ClickThrottle clickGuard = new ClickThrottle();

    public ChannelListView(Context context) {
        this(context, null);
    }

    public ChannelListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Redraws only on a real change, so repeated selection events for the same row cost nothing.
     */
    private void setSelectedIndex(int position) {
        if (selectedIndex != position) {
            selectedIndex = position;
            onItemChanged();
        }
    }

    // A single press selects after a short delay; 30 rapid presses trigger onClick instead.
    private void handleClick(final int position) {
        // Example, with each press after the first reported fast by isFastClick(500): a slow first
        // press sets clickCount to 0 and posts onSelect for 550 ms later; the second calls
        // delayer.cancel(); presses three to five only raise the count to 4. The count is compared
        // with 30 by equality, so presses past 30 send nothing more until a slow press resets it.
        if (clickGuard.isFastClick(500)) {
            clickCount++;
            Logger.info("Channel view on click times " + clickCount);
            if (clickCount == 1) {
                delayer.cancel();
            }
            if (clickCount == 30) {
                listener.onClick(position);
            }
        } else {
            clickCount = 0;
            // The position is fixed when the press happens, but listener is read 550 ms later when
            // the runnable runs.
            delayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onSelect(position);
                }
            }, 550);
        }
    }


    /**
     * Attaches all listeners to the current adapter and replaces the divider with one sized to its
     * row count, so it must run after the adapter is created.
     */
    private void setupList() {
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.transparent_bg);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Focusing the list first means the later redraw, which highlights only a focused
                // list, shows the tapped row as selected.
                listView.requestFocus();
                setSelectedIndex(position);
                if (listener != null) {
                    listener.onSelect(selectedIndex);
                }
            }
        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        listView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the key-down of ENTER or DPAD_CENTER when a listener exists and a
                // row is selected; every other event returns false so the ListView keeps its own
                // arrow and click handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent
                            .KEYCODE_DPAD_CENTER) {
                        if (listener != null && listView.getSelectedItemPosition() >= 0) {
                            Logger.info("channel view on ok click");
                            handleClick(listView.getSelectedItemPosition());
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(position);
                }
                // Returning true consumes the long press, so the ListView does not also deliver an
                // item click for it.
                return true;
            }
        });
        // Drops the divider from the previous setup so repeated calls leave a single divider
        // child.
        removeView(divider);
        divider = new View(getContext());
        // Height is one row height plus 1 px per row, minus 1: with a 60 px row height and 5 rows
        // it is 61 × 5 − 1 = 304 px.
        divider.setLayoutParams(new LayoutParams(DensityUtil.dpToPx(1), (getResources().getDimensionPixelSize(R
                .dimen.menu_item_height) + 1) * adapter.getCount() - 1));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        addView(divider);
    }

    private void onItemChanged() {
        Logger.info("ChannelView on Item selected");
        refresh();
    }


    public void initView() {
        listView = new ListView(getContext());
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTransDark));
        // Fixes this view's own width to menu_width and lets its height follow the content.
        setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelOffset(R.dimen
                .menu_width), LayoutParams.WRAP_CONTENT));
        // Gaining or losing focus changes whether the selected row is highlighted, so each change
        // schedules a redraw.
        listView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.info("ChannelView focus change " + hasFocus);
                refresh();
            }
        });
        addView(listView);


    }

    /**
     * Debounces redraws: each call cancels a pending refreshTask and reposts it, so a burst of
     * calls within 50 ms ends in one notifyDataSetChanged. It does nothing before an adapter
     * exists.
     */
    @Override
    public void refresh() {
        if (adapter != null) {
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 50);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void restoreFocus() {
        listView.setSelection(selectedIndex);
        listView.requestFocus();
    }

    @Override
    public void getFocus() {
        // Defaults to the first row when nothing was chosen yet.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        listView.setSelection(selectedIndex);
        listView.requestFocus();
        // Redraws even when selectedIndex did not change, a case setSelectedIndex would skip.
        onItemChanged();
    }

    public int getSelection() {
        return selectedIndex;
    }

    /**
     * Converts with ChannelContainer.convertChannel, then rebuilds the adapter and listeners.
     */
    public void setChannels(List<Channel> channels) {
        setData(ChannelContainer.convertChannel(channels));
        setupList();

    }

    public void setData(List<ChannelContainer> containers) {
        // A new adapter is made on every call; selectedIndex keeps its old value across the swap.
        adapter = new GenericListAdapter<ChannelContainer>(getContext(), R.layout.item_channel, containers) {
            @Override
            public void bindView(ItemViewHolder holder, ChannelContainer info) {
                // The favorite/lock frame shows when either flag is set, each icon following its
                // own flag, and the separator only when both are set. Example: favorite only shows
                // the frame and the favorite icon and hides the lock icon and the separator.
                if (info.isFavorite() || info.isLock()) {
                    holder.setVisibilityByIds(info.isFavorite() ? VISIBLE : GONE, R.id.iv_favorite);
                    holder.setVisibilityByIds(info.isLock() ? VISIBLE : GONE, R.id.iv_lock);
                    holder.findView(R.id.fl_favorite_lock).setVisibility(VISIBLE);
                }else {
                    holder.findView(R.id.fl_favorite_lock).setVisibility(GONE);
                }
                if(info.isFavorite() && info.isLock()){
                    holder.findView(R.id.separator).setVisibility(VISIBLE);
                }else {
                    holder.findView(R.id.separator).setVisibility(GONE);
                }
                holder.setText(R.id.tv_name, info.getTitle());
                // The number column is hidden in this list.
                holder.setVisibilityByIds(GONE, R.id.tv_num);
                // items.indexOf finds the first equal entry, so the row is matched by equality,
                // not by position. The highlight needs both that match and a focused list. The
                // else branch resets size, color and background, which clears the look of recycled
                // row views.
                if (selectedIndex == items.indexOf(info) && listView.hasFocus()) {
                    holder.findTextView(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_PX, ChannelListView.this
                            .getResources().getDimensionPixelOffset(R.dimen.text_18));
                    holder.findTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(ChannelListView.this
                            .getContext(), android.R.color.black));
                    holder.getItemView().setBackgroundResource(R.drawable.item_menu_bg_s);
                } else {
                    holder.findTextView(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_PX, ChannelListView.this
                            .getResources().getDimensionPixelOffset(R.dimen.text_16));
                    holder.findTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(ChannelListView.this
                            .getContext(), android.R.color.primary_text_dark));
                    ViewCompat.setBackground(holder.getItemView(), null);
                }
            }
        };
        setupList();
    }

    public void setOnAction(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * Converts with ChannelContainer.convertPackage and rebuilds the list through setData.
     */
    public void setPackages(List<com.galtevel.playermodern.model.Package> packages) {
        setData(ChannelContainer.convertPackage(packages));
    }

    public void setVodChannels(List<VodChannel> vodChannels) {
        setData(ChannelContainer.convertVodChannel(vodChannels));
        setupList();
    }

    /**
     * onSelect comes from a tap or 550 ms after a slow OK press; onClick comes from a long press
     * or the 30th fast OK press.
     */
    public interface ChannelListener {
        void onSelect(int position);

        void onClick(int position);

    }
}
