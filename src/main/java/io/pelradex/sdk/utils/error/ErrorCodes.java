/*
 * A fixed list of seventeen error kinds with ids 1 through 17. Each carries a name equal to its
 * constant's name and a readable message, all read through the getters. An enum constant exists
 * once per process, so every report of the same error shares one errorContext map. Whatever is put
 * into it stays visible to later uses of that constant until it is removed.
 */
package io.pelradex.sdk.utils.error;

import java.util.HashMap;
import java.util.Map;

/**
 * The errors the SDK reports to the game, each with its id, name and message. The error context
 * is an empty object unless a caller fills it.
 */
public enum ErrorCodes {
    LoadFailed(1, "LoadFailed", "Data container is empty!"),
    ItemNotFound(2, "ItemNotFound", "Item does not exist!"),
    CurrencyNotFound(3, "CurrencyNotFound", "Currency does not exist!"),
    NotEnoughCurrency(4, "NotEnoughCurrency", "Not enough balance for currency!"),
    ItemAmountToLow(5, "ItemAmountToLow", "Could not remove item as amount is too low!"),
    ItemOperation(6, "ItemOperation", "Error adding item to user inventory!"),
    UniqueItemAdd(7, "UniqueItemAdd", "Error adding unique item to user inventory!"),
    GachaOperation(8, "GachaOperation", "Error opening gacha!"),
    NotEnoughGachaBoxes(9, "NotEnoughGachaBoxes", "Not enough gacha boxes in the inventory!"),
    TransactionOperation(10, "TransactionOperation", "Error processing the user data transaction!"),
    ContainerOperation(11, "ContainerOperation", "Error processing the container operation!"),
    MissionOperation(12, "MissionOperation", "Error processing the mission operation!"),
    MissionConfigurationServerError(13, "MissionConfigurationServerError", "Error retrieving the mission configuration from the server!"),
    SplashScreenLoadError(14, "SplashScreenLoadError", "Error loading the splash screen!"),
    DailyBonusLoadError(15, "DailyBonusLoadError", "Error loading the daily bonus page!"),
    DailyBonusServerError(16, "DailyBonusServerError", "Error processing the daily bonus reward!"),
    ImageLoadFailedError(17, "ImageLoadFailedError", "Error loading the image!");

    private final int id;
    private final String errorName;
    private final String message;
    /**
     * This is one map per constant for the life of the process, not per occurrence. The getter
     * types it as Object, so a caller must cast it to Map before adding entries.
     */
    private final Map<String, Object> errorContext = new HashMap<>();

    ErrorCodes(int id, String errorName, String message) {
        this.id = id;
        this.errorName = errorName;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return errorName;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by every later caller.
     */
    public Object getErrorContext() {
        return errorContext;
    }
}
