package com.galtevel.playermodern.model;

/**
 * A menu row: its title and its normal, selected and focused icons, in that order.
 */
public class Menu {
    public String title;
    public int[] icons;

    public Menu(String title, int... icons) {
        this.title = title;
        this.icons = icons;
    }
}
