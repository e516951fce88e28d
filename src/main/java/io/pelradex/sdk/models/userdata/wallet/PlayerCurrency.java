/*
 * Extends a catalogue Currency with the player's current balance, delta and overflow.
 * populateValues copies the catalogue fields from any Currency, and clone uses it on a fresh
 * instance before copying the three counters. PlayerDataManager calls populateValues to give
 * server entries and new entries their catalogue values without touching their balance.
 */
package io.pelradex.sdk.models.userdata.wallet;

import io.pelradex.sdk.models.gamedata.currencies.Currency;

/**
 * A currency of the game with the player's balance of it.
 */
public class PlayerCurrency extends Currency {
    /**
     * 0 until set; a currency created through populateValues alone starts with a balance of 0.
     */
    private int currentBalance;
    private int delta;
    private int overflow;

    public int getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(int currentBalance) {
        this.currentBalance = currentBalance;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public int getOverflow() {
        return overflow;
    }

    public void setOverflow(int overflow) {
        this.overflow = overflow;
    }

    public PlayerCurrency clone() {
        // Filling the copy from this object through populateValues brings over the catalogue part;
        // the counters must be copied separately afterwards.
        PlayerCurrency copy = new PlayerCurrency();
        copy.populateValues(this);
        copy.currentBalance = currentBalance;
        copy.delta = delta;
        copy.overflow = overflow;
        return copy;
    }

    /**
     * Copies the catalogue values of the currency; the balance stays as it is.
     */
    public void populateValues(Currency currency) {
        setId(currency.getId());
        setName(currency.getName());
        setType(currency.getType());
        setDisplayName(currency.getDisplayName());
        setDisplayDescription(currency.getDisplayDescription());
        setImageUrl(currency.getImageUrl());
        setInitialValue(currency.getInitialValue());
        setLimit(currency.getLimit());
    }
}
