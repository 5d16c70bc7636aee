/*
 * Draws one menu entry as an icon and a title whose icon, colour, text size and background follow
 * a state of 0, 1 or 2. setData must come before setState, because setState indexes the stored
 * menu's icons. setData also resets the row to state 0.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevel.playermodern.R;
import com.galtevel.playermodern.model.Menu;

/**
 * A MenuView row: the menu's icon and title drawn in one of three states.
 */
public class MenuItem extends FrameLayout {
    private ImageView icon;
    private TextView title;
    /**
     * Kept so that later setState calls can pick icons. It is null until setData runs.
     */
    private Menu menu;

    public MenuItem(Context context) {
        this(context, null);
    }

    public MenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.item_menu, this);
        icon = findViewById(R.id.iv_icon);
        title = findViewById(R.id.tv_title);
    }

    public void setData(Menu menu) {
        this.menu = menu;
        title.setText(menu.title);
        setState(0);
    }

    /**
     * 0: normal, 1: selected while focus is elsewhere, 2: focused. The state also picks the icon.
     */
    public void setState(int state) {
        // The state is used directly as an index into the icons array. Each menu therefore needs
        // an icon at positions 0 to 2, and any other state throws.
        icon.setImageResource(menu.icons[state]);
        // White for 0, the accent colour for 1, and black for everything else, which in practice
        // is 2.
        title.setTextColor(state == 0 ? Color.WHITE : state == 1
                ? ContextCompat.getColor(getContext(), R.color.colorAccent) : Color.BLACK);
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX. Passing the value as sp
        // would scale it a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(state == 2 ? R.dimen.text_18 : R.dimen.text_16));
        // A resource id of 0 clears the background, so only the focused state has one.
        setBackgroundResource(state == 2 ? R.drawable.item_menu_bg_s : 0);
    }
}
