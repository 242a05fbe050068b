package com.aldedor.cryptoertalk.data.currency_data.models;

/**
 * A currency row of the price-alert list: its name and whether its box is checked.
 */
public class CurrencyServiceModel {

    /**
     * name has no setter, so it stays null unless filled by reflection.
     */
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
