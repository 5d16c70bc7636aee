/*
 * Shows a series title above a list with one generated row per episode, and passes the clicked
 * row's position to a listener. setSeriesInfo rebuilds the whole list on every call and moves
 * focus to it, so remote keys land on the episodes.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevel.playermodern.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A series name and its numbered episodes. The clicked row's position goes to the listener.
 */
public class VodSeriesView extends FrameLayout {
    private TextView name;
    private ListView episodes;
    /**
     * Null until setAction is called. Clicks before then are ignored.
     */
    private OnSeriesItemListener listener;

    public VodSeriesView(Context context) {
        this(context, null);
    }

    public VodSeriesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodSeriesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_vod_series, this);
        name = findViewById(R.id.tv_name);
        episodes = findViewById(R.id.lv_episodes);
        episodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Passes the zero-based list position unchanged. Position 0 is the row
                    // labelled Episode 1, and mapping it to a playable item is left to the
                    // listener.
                    listener.onItemSelected(position);
                }
            }
        });
    }

    /**
     * Row i reads "name Episode i+1".
     */
    public void setSeriesInfo(String seriesName, int count) {
        name.setText(seriesName);
        List<String> rows = new ArrayList<>();
        // A count of zero or less builds no rows and leaves an empty list. A count of 3 builds
        // rows numbered 1, 2 and 3.
        for (int i = 0; i < count; i++) {
            rows.add(getContext().getString(R.string.episode, seriesName, i + 1));
        }
        // A new adapter on each call replaces the old rows instead of adding to them.
        episodes.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        // Focus moves to the list so the remote selects an episode straight away.
        episodes.requestFocus();
    }

    public void setAction(OnSeriesItemListener listener) {
        this.listener = listener;
    }

    public interface OnSeriesItemListener {
        void onItemSelected(int position);
    }
}
