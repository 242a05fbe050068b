package com.aldedor.cryptoertalk.add_interests;

import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;

/**
 * A watch-list currency with the check mark of its row.
 */
public class WatchListCurrenciesViewModel extends WatchListCurrencies {

    /**
     * Row state for the check mark, kept beside the inherited currency fields; false until set.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
