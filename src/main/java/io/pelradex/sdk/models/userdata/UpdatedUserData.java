/*
 * Public fields describing what one operation changed in the player's currencies, items, unique
 * items, perks, bundle or gacha position, claimed containers and missions. The object goes to the
 * game with PlayerDataUpdated, and PlayerDataManager sends a fresh, empty one for server updates
 * and resets.
 */
package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import java.util.ArrayList;

/**
 * What one operation changed in the player data, as reported to the game.
 */
public class UpdatedUserData {
    public ArrayList<PlayerCurrency> currencies = new ArrayList<>();
    public ArrayList<PlayerItem> items = new ArrayList<>();
    public ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();
    /**
     * Unlike the other lists, this one starts as null, so code that reads it must check before
     * iterating.
     */
    public ArrayList<PerkItem> perkItems;
    /**
     * bundleId, gachaId and gachaPosition stay 0 unless an operation sets them.
     */
    public int bundleId;
    public int gachaId;
    public int gachaPosition;
    public ArrayList<String> claimedContainers = new ArrayList<>();
    public ArrayList<String> claimedMissions = new ArrayList<>();
    public String transactionId;
}
