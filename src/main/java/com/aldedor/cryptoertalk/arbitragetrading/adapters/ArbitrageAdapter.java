package com.aldedor.cryptoertalk.arbitragetrading.adapters;

/**
 * Holds the callback through which the arbitrage screen is told of each coin pair picked or
 * dropped.
 */
public class ArbitrageAdapter {

    /**
     * Each pick and each drop arrives as its own call with the coin's name.
     */
    public interface OnCoinsSelectedCallback {
        void onCoinSelected(String coin);

        void onCoinUnselected(String coin);
    }
}
