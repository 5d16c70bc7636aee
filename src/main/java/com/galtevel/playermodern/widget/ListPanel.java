/*
 * Operations the list panels share for redraw, focus and release.
 */
package com.galtevel.playermodern.widget;

public interface ListPanel {
    void refresh();

    void release();

    void restoreFocus();

    void getFocus();
}
