/*
 * Shows the numbered live channel list with favorite and lock marks, highlighting the selected row
 * while the list has focus. setChannel stores the list, builds the adapter, and wires every
 * listener and the divider, so the other methods have little to act on before it runs.
 * selectedIndex is the shared state: list selection events, the wrap-around keys, setPosition and
 * restoreSavedChannel write it, bindView reads it, and refresh redraws after a 50 ms debounce. OK
 * presses pass through handleClick, which sends onSelect after 550 ms or onClick on the 30th fast
 * press, while long presses send onClick at once.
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
import com.galtevel.playermodern.util.Prefs;
import com.galtevel.playermodern.model.Channel;
import com.galtevel.playermodern.widget.holder.GenericListAdapter;
import com.galtevel.playermodern.widget.holder.ItemViewHolder;

import java.util.List;

public class LiveChannelView extends FrameLayout implements ListPanel {
    ListView listView;
    View divider;
    private BaseAdapter adapter;
    /**
     * List last given to setChannel; restoreSavedChannel searches it by name, so it must be set
     * first.
     */
    private List<Channel> channels;
    /**
     * -1 until a row is chosen. setPosition and restoreSavedChannel write it without a redraw.
     */
    private int selectedIndex = -1;
    private LiveChannelListener listener;
    private DelayedRunner delayer = new DelayedRunner();
    private int clickCount = 0;
    private ClickThrottle clickGuard = new ClickThrottle();

    public LiveChannelView(Context context) {
        this(context, null);
    }

    public LiveChannelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Linear scan comparing names with equals; returns the first match or -1. Example: names [A,
     * B, B] searched for "B" give 1.
     */
    private int indexOfChannel(List<Channel> channels, String channel) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getName().equals(channel)) {
                return i;
            }
        }
        return -1;
    }


    // A single press selects after a short delay; 30 rapid presses trigger onClick instead.
    private void handleClick(final int position) {
        // Only the first fast press after a slow one calls delayer.cancel(); later fast presses
        // only raise the count. The 30 is checked by equality, so presses past it send nothing
        // until a slow press resets the count to 0.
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
            // The position is fixed at press time, while listener is read when the runnable runs
            // 550 ms later.
            delayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onSelect(position);
                }
            }, 550);
        }
    }

    /**
     * Unlike setPosition, this path redraws, and only when the index actually changes.
     */
    private void setSelectedIndex(int position) {
        if (selectedIndex != position) {
            selectedIndex = position;
            refresh();
        }
    }

    public void initView() {
        listView = new ListView(getContext());
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color
                .colorTransDark));
        // A transparent selector leaves the row look entirely to bindView.
        listView.setSelector(R.drawable.transparent_bg);
        // Fixes this view's width to menu_width and lets its height follow the content.
        setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.menu_width),
                LayoutParams.WRAP_CONTENT));
        addView(listView);

        // Focus changes toggle the highlight in bindView, so each one schedules a redraw.
        listView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("liveChannelView onFocusChange");
                refresh();
            }
        });
    }

    /**
     * Each call cancels any pending refreshTask and reposts it, so calls within 50 ms merge into
     * one notifyDataSetChanged; with no adapter yet it does nothing.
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
        // Returns focus to the stored row without reloading the saved channel, unlike getFocus.
        listView.setSelection(selectedIndex);
        listView.requestFocus();
    }

    // Selects the channel whose name was last saved, if it is in the list.
    public void restoreSavedChannel() {
        // "-1" is the default for no stored name and is read as no saved channel. A stored name
        // missing from the list also leaves selectedIndex unchanged.
        String channelName = Prefs.getString("channelName", "-1");
        Logger.debug("channelName : " + channelName);
        if (!channelName.equals("-1")) {
            int position = indexOfChannel(channels, channelName);
            Logger.debug("channelName position: " + position);
            if (position != -1) {
                // Sets the field only; the caller moves the ListView to it, as getFocus does next.
                selectedIndex = position;
            }
        }
    }

    /**
     * Used after setPosition by the wrap-around keys. It moves the ListView to selectedIndex,
     * focuses it and redraws, since setPosition does not refresh.
     */
    public void getCircleFocus() {
        listView.setSelection(selectedIndex);
        listView.requestFocus();
        refresh();
    }

    @Override
    public void getFocus() {
        // Reloads the saved name on every call, so a saved channel that is in the list overrides
        // the current selection. There is no refresh call here; the redraw comes from the
        // focus-change or item-selected listeners.
        restoreSavedChannel();
        listView.setSelection(selectedIndex);
        listView.requestFocus();
    }

    public int getSelection() {
        return selectedIndex;
    }

    /**
     * Each call replaces the adapter, every listener and the divider, all built around this list.
     */
    public void setChannel(final List<Channel> channelList) {
        this.channels = channelList;

        adapter = new GenericListAdapter<Channel>(getContext(), R.layout.item_channel, channelList) {
            private String formatNumber(int number) {
                // Turns the 0-based row index into a 1-based label, padded to two digits below 10:
                // 0 gives "01", 8 gives "09", 9 gives "10", 99 gives "100".
                if (number < 9) {
                    return "0" + (number + 1);
                }
                return String.valueOf(number + 1);
            }

            @Override
            public void bindView(ItemViewHolder holder, Channel channel) {
                // The frame shows when either flag is set, each icon follows its own flag, and the
                // separator between them shows only when both are set.
                if (channel.isFavorite || channel.isLock) {
                    holder.setVisibilityByIds(channel.isFavorite ? VISIBLE : GONE, R.id.iv_favorite);
                    holder.setVisibilityByIds(channel.isLock ? VISIBLE : GONE, R.id.iv_lock);
                    holder.findView(R.id.fl_favorite_lock).setVisibility(VISIBLE);
                } else {
                    holder.findView(R.id.fl_favorite_lock).setVisibility(GONE);
                }
                if (channel.isFavorite && channel.isLock) {
                    holder.findView(R.id.separator).setVisibility(VISIBLE);
                } else {
                    holder.findView(R.id.separator).setVisibility(GONE);
                }
                // The number comes from indexOf, so equal entries all show the first one's number.
                holder.setText(R.id.tv_name, channel.name).setText(R.id.tv_num, formatNumber(items.indexOf
                        (channel)));
                Logger.debug("mFocus : " + selectedIndex + "  data index : " + items.indexOf(channel) + "  hasfocus \uff1a"
                        + listView.hasFocus());
                // While the list has focus, the selected row gets 18-size black name and number
                // text and the selected background. Every other row is reset to 16-size
                // default-color text and no background, which also clears recycled views.
                if (selectedIndex == items.indexOf(channel) && listView.hasFocus()) {
                    holder.findTextView(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_PX, LiveChannelView.this
                            .getResources().getDimensionPixelOffset(R.dimen.text_18));
                    holder.findTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(LiveChannelView.this
                            .getContext(), android.R.color.black));
                    holder.findTextView(R.id.tv_num).setTextSize(TypedValue.COMPLEX_UNIT_PX, LiveChannelView.this
                            .getResources().getDimensionPixelOffset(R.dimen.text_18));
                    holder.findTextView(R.id.tv_num).setTextColor(ContextCompat.getColor(LiveChannelView.this
                            .getContext(), android.R.color.black));
                    holder.getItemView().setBackgroundResource(R.drawable.item_menu_bg_s);
                } else {
                    holder.findTextView(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_PX, LiveChannelView.this
                            .getResources().getDimensionPixelOffset(R.dimen.text_16));
                    holder.findTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(LiveChannelView.this
                            .getContext(), android.R.color.primary_text_dark));
                    holder.findTextView(R.id.tv_num).setTextSize(TypedValue.COMPLEX_UNIT_PX, LiveChannelView.this
                            .getResources().getDimensionPixelOffset(R.dimen.text_16));
                    holder.findTextView(R.id.tv_num).setTextColor(ContextCompat.getColor(LiveChannelView.this
                            .getContext(), android.R.color.primary_text_dark));
                    ViewCompat.setBackground(holder.getItemView(), null);

                }
            }
        };
        // Listeners are attached on every setChannel call. The divider below is replaced each time,
        // sized from this list.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Focusing first lets the later redraw show the tapped row highlighted, since
                // bindView highlights only a focused list.
                listView.requestFocus();
                setSelectedIndex(position);
                if (listener != null) {
                    listener.onSelect(position);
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


        // Up/down at the ends of the list wrap around to the other end.
        listView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key-down only. OK with a listener and a selected row goes to
                // handleClick. DOWN on the last row and UP on the first are consumed so the
                // ListView does not move as well. Example: with 5 channels and selectedIndex 4,
                // DOWN calls setPosition(0) then getCircleFocus. All other keys return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent
                            .KEYCODE_DPAD_CENTER) {
                        if (listener != null && listView.getSelectedItemPosition() >= 0) {
                            Logger.info("channel view on ok click");
                            handleClick(listView.getSelectedItemPosition());
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (selectedIndex == channelList.size() - 1) {
                            setPosition(0);
                            getCircleFocus();
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        if (selectedIndex == 0) {
                            setPosition(channelList.size() - 1);
                            getCircleFocus();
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
                // Consuming the long press keeps the ListView from also firing an item click for
                // it.
                return true;
            }
        });
        // Drops the previous divider so repeated setChannel calls leave a single divider child.
        removeView(divider);
        divider = new View(getContext());
        // Height tracks the channel count: 20 rows of 60 px give 61 × 20 − 1 = 1219 px.
        divider.setLayoutParams(new LayoutParams(DensityUtil.dpToPx(1), (getResources().getDimensionPixelSize(R
                .dimen.menu_item_height) + 1) * channelList.size() - 1));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        addView(divider);
    }

    public void setOnAction(LiveChannelListener listener) {
        this.listener = listener;
    }

    /**
     * Writes selectedIndex without moving the ListView or redrawing; getCircleFocus does both
     * afterwards.
     */
    public void setPosition(int position) {
        this.selectedIndex = position;
    }

    /**
     * As a field initializer it is set right after the superclass constructor, before initView
     * runs. It reads the adapter field when run, so it redraws whichever adapter setChannel made
     * last.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * onSelect comes from a tap or a delayed single OK press; onClick comes from a long press or
     * the 30th fast OK press.
     */
    public interface LiveChannelListener {
        void onSelect(int position);

        void onClick(int position);
    }
}
