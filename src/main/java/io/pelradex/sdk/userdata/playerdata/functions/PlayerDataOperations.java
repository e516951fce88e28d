/*
 * Applies changes to a player's wallet and inventory held in UserData: buying and opening bundles,
 * opening gacha boxes, adding, updating and removing unique items, adjusting item stacks and
 * currency balances, and resetting both to their initial values. Most public operations change the
 * passed UserData in place, pass it through UserDataManager's updateUserDataVersion and
 * updateUserDataMeta, save it with updateUserData, then send an update event through
 * PlayerDataSending and report an UpdatedUserData to playerDataUpdated. Failures go to
 * userDataError, after which the method returns null or simply returns. The static gachaId and
 * gachaPosition fields carry the context of a gacha open from openGacha into the updates made
 * while it grants content; openGacha sets them before granting and zeroes them afterwards.
 */
package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.bundles.BundleItem;
import io.pelradex.sdk.models.gamedata.bundles.BundlePrice;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.gacha.GachaContent;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.perk.PerkAddition;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.gamedata.perk.PerkPriceReduction;
import io.pelradex.sdk.models.gamedata.promotion.ExtraEntity;
import io.pelradex.sdk.models.gamedata.promotion.PriceOverride;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerDataOperations {
    /**
     * Id of the gacha box that openGacha is granting from, shared by every caller of this class. A
     * value of 0 means no open is in progress; while it is non-zero, openBundle,
     * updateInventoryWithItem and updateWallet copy it and gachaPosition into their
     * UpdatedUserData.
     */
    public static int gachaId;
    /**
     * Position of the drawn content within the box; read only alongside a non-zero gachaId and
     * zeroed together with it.
     */
    public static int gachaPosition;

    /**
     * Adds a unique item keyed by its unique id, so two instances of the same catalogue item can
     * coexist under different unique ids. The passed object itself is changed and stored in the
     * map, while the result holds a clone. The change is always saved; doNotSend only suppresses
     * the outgoing event and the playerDataUpdated callback, and the returned UpdatedUserData
     * describes the change either way.
     */
    public static UpdatedUserData addUniqueItemToInventory(Context context, UserData userData, Gson gson, UniquePlayerItem item, String transactionId, String source, String sourceId, String additionalDetails, boolean doNotSend, UserDataCallbacks callbacks) {
        UpdatedUserData updatedUserData = new UpdatedUserData();

        //Update the Item
        if(userData.getInventory().getUniqueItemsMap().containsKey(item.getUniqueId())){
            //This item already exists in the inventory!
            callbacks.userDataError(ErrorCodes.UniqueItemAdd);
            // A repeated unique id is rejected before anything is changed or saved, so the caller
            // gets null and the error code UniqueItemAdd.
            return null;
        }

        // A unique item always counts as one, and delta 1 with status CREATE records it as newly
        // created for the update event.
        item.setAmount(1);
        item.setDelta(1);
        item.setStatus("CREATE");

        userData.getInventory().getUniqueItemsMap().put(item.getUniqueId(), item);
        // The clone fixes the reported state, so later changes to the stored item do not alter
        // this result.
        updatedUserData.uniqueItems.add(item.clone());

        // The version is bumped first, the meta is updated on the returned object, and only that
        // final object is saved; most changes in this class use this same three-step sequence.
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        //Send the player data event if needed.
        if(!doNotSend){
            // No bundle, promotion or perks apply to a single unique item, so those arguments are
            // null.
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, transactionId, source, sourceId, additionalDetails, null, null);

            //Send a local player data update event
            callbacks.playerDataUpdated(transactionId, updatedUserData, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
        }

        return updatedUserData;
    }

    /**
     * Validates everything before touching the wallet: it builds a price list from an active
     * promotion's overrides or from the bundle's own prices, lowers it by perk reductions, checks
     * that every price is affordable and every reward exists, and only then charges, grants
     * rewards and promotion extras, saves and notifies. An error from the checks before charging
     * leaves the player data unchanged. The result goes to playerDataUpdated and, when a web view
     * activity exists, to the web view bridge as a successful buyBundle message; nothing is
     * returned.
     */
    public static void buyBundle(Context context, UserData userData, Bundle bundle, Gson gson, String transactionId, String source, String sourceId, String additionalDetails, ArrayList<PerkItem> perks, UserDataCallbacks callbacks){

        UpdatedUserData updatedUserData = new UpdatedUserData();
        // Collects unique rewards produced by updateItemReward so they can be announced after the
        // data is saved.
        ArrayList<UniquePlayerItem> uniqueItemsGiven = new ArrayList<>();

        //Check if the Bundle has an active promotion.
        PromotionsManager promotionsManager = PromotionsManager.getInstance(context);
        // A promotion only counts when isValid is true; an invalid one changes neither the price
        // nor the extras, though it is still passed to the update event.
        Promotion promotion = promotionsManager.getBundlePromotionObject(bundle.getId());
        boolean hasActivePromotion = false;
        if(promotion != null){
            hasActivePromotion = promotion.isValid();
        }

        // The prices are copied into new BundlePrice objects so the perk reductions below never
        // alter the bundle's stored prices.
        ArrayList<BundlePrice> bundlePriceArrayList = new ArrayList<>();

        //Populate a new ArrayList with either the bundle default prices or the ones defined in the promotion
        if(hasActivePromotion){
            // Overrides replace the bundle prices as a whole list rather than being merged per
            // currency, so a currency the bundle charges but the promotion does not list is not
            // charged.
            for (PriceOverride priceOverride : promotion.getPriceOverride()) {
                BundlePrice bundlePrice = new BundlePrice();
                bundlePrice.setCurrencyId(priceOverride.getId());
                bundlePrice.setValue(priceOverride.getAmount());
                bundlePriceArrayList.add(bundlePrice);
            }
        }

        //If there was no active promotion - this is empty.
        if(bundlePriceArrayList.isEmpty()){
            // This also runs when an active promotion has an empty override list, so such a
            // promotion keeps the bundle's normal prices.
            for (BundlePrice bundlePrice : bundle.getPrices()) {
                BundlePrice bundlePriceNew = new BundlePrice();
                bundlePriceNew.setCurrencyId(bundlePrice.getCurrencyId());
                bundlePriceNew.setValue(bundlePrice.getValue());
                bundlePriceArrayList.add(bundlePriceNew);
            }
        }

        //Reduce the price of the bundle by the perks.
        if(perks != null) {
            // Every matching reduction from every perk is subtracted from the same price, clamping
            // at zero after each one. For a price of 100 with reductions of 30 and 80 in the same
            // currency, the price goes to 70, then to -10, which is clamped to 0, so the bundle
            // costs nothing in that currency.
            for (int i = 0; i < bundlePriceArrayList.size(); i++) {
                int tempPrice = bundlePriceArrayList.get(i).getValue();
                //Check the perks for reductions
                for (PerkItem perk : perks) {
                    //Apply this perk's cost reductions.
                    for (PerkPriceReduction perkReduction : perk.priceReductions) {
                        if (perkReduction.currencyId == bundlePriceArrayList.get(i).getCurrencyId()) {
                            int discount = perkReduction.discountValue;
                            tempPrice -= discount;

                            if (tempPrice < 0) {
                                tempPrice = 0;
                            }
                        }
                    }
                }

                // Written back to the copy made above, never to the bundle or promotion.
                bundlePriceArrayList.get(i).setValue(tempPrice);
            }
        }

        //Check user currencies to see if the transaction will be valid or not.
        for (BundlePrice bundlePrice : bundlePriceArrayList) {
            // Every price is checked before any currency is charged, so a missing currency or a
            // short balance aborts with nothing spent. Each price is compared with the full
            // current balance on its own.
            PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(bundlePrice.getCurrencyId());
            if(playerCurrency == null){
                callbacks.userDataError(ErrorCodes.CurrencyNotFound);
                return;
            }
            if(playerCurrency.getCurrentBalance() < bundlePrice.getValue()){
                callbacks.userDataError(ErrorCodes.NotEnoughCurrency);
                return;
            }
        }

        //Check that every reward can be granted before charging.
        for (BundleItem bundleReward : bundle.getItems()) {
            // Rewards are checked before charging too: currency rewards must exist in the player's
            // wallet and item or gacha rewards in the game data. Other reward types pass here and
            // are ignored when rewards are granted. Promotion extras are not checked here; the
            // reward helpers report and skip missing ones on their own.
            if(bundleReward.getType().equals("CURRENCY") && UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(bundleReward.getId()) == null){
                callbacks.userDataError(ErrorCodes.CurrencyNotFound);
                return;
            }else if((bundleReward.getType().equals("ITEM") || bundleReward.getType().equals("GACHA")) && PelradexGameDataManager.getInstance(context).getItem(bundleReward.getId()) == null){
                callbacks.userDataError(ErrorCodes.ItemNotFound);
                return;
            }
        }

        //Charge the currencies.
        for (BundlePrice bundlePrice : bundlePriceArrayList) {
            // The balance is read again here, so it reflects any charge already made earlier in
            // this loop.
            PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(bundlePrice.getCurrencyId());

            if(playerCurrency == null){
                callbacks.userDataError(ErrorCodes.CurrencyNotFound);
                return;
            }

            int remaining = playerCurrency.getCurrentBalance() - bundlePrice.getValue();
            if(remaining < 0) {
                callbacks.userDataError(ErrorCodes.NotEnoughCurrency);
                return;
            }

            // The delta accumulates changes not yet sent. If this charge cancels it exactly, the
            // delta is set to the charge alone so it stays non-zero. For a delta of +50 and a
            // price of 50 the sum is 0, so the delta becomes -50.
            int currencyDelta = playerCurrency.getDelta() + (-bundlePrice.getValue());
            if (currencyDelta == 0) {
                currencyDelta = -bundlePrice.getValue();
            }
            playerCurrency.setDelta(currencyDelta);
            playerCurrency.setCurrentBalance(remaining);
            userData.getWallet().updateCurrency(playerCurrency);
            // A snapshot of the charged currency; updateCurrencyReward later replaces it if a
            // reward lands in the same currency.
            updatedUserData.currencies.add(playerCurrency.clone());
        }

        //Update currencies and items for the player
        for (BundleItem bundleReward : bundle.getItems()) {
            // Bundle rewards get the perks, so perk additions raise their amounts.
            if(bundleReward.getType().equals("CURRENCY")){
                updateCurrencyReward(context, userData, bundleReward.getId(), bundleReward.getAmount(), perks, updatedUserData);
            }else if(bundleReward.getType().equals("ITEM") || bundleReward.getType().equals("GACHA")){
                updateItemReward(context, userData, bundleReward.getId(), bundleReward.getAmount(), uniqueItemsGiven, perks, updatedUserData);
            }
        }

        //Apply promotions
        if(hasActivePromotion){
            // Promotion extras are granted with null perks, so perk additions do not raise them.
            for(ExtraEntity extraEntity : promotion.getExtraEntities()){
                if(extraEntity.getType().equals("CURRENCY")){
                    updateCurrencyReward(context, userData, extraEntity.getId(), extraEntity.getAmount(), null, updatedUserData);
                }else if(extraEntity.getType().equals("ITEM") || extraEntity.getType().equals("GACHA")){
                    updateItemReward(context, userData, extraEntity.getId(), extraEntity.getAmount(), uniqueItemsGiven, null, updatedUserData);
                }
            }
        }

        //Save a copy of the perks.
        if(perks != null) {
            // The perks are cloned into the result so it holds its own PerkItem objects rather
            // than the caller's list entries.
            ArrayList<PerkItem> playerPerks = new ArrayList<>();
            for (PerkItem perkItem : perks) {
                playerPerks.add(perkItem.clone());
            }
            updatedUserData.perkItems = playerPerks;
        }

        //Save the Map changes
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        // Saved once, after every charge and reward has been applied to the in-memory data.
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        //Fill the UpdatedUserData object now.
        for(PlayerItem playerItem : userData.getInventory().getItemsMap().values()){
            // Adds every gacha item with a non-zero pending delta that the result does not already
            // list, so boxes changed earlier and not yet sent are reported too. Items are matched
            // by id, so a box already reported by the reward step is not added twice.
            if(playerItem.isGacha() && playerItem.getDelta() != 0){
                boolean isPresent = false;
                for(PlayerItem playerItemEx : updatedUserData.items){
                    if(playerItem.getId() == playerItemEx.getId()){
                        isPresent = true;
                        break;
                    }
                }
                if(!isPresent) {
                    updatedUserData.items.add(playerItem.clone());
                }
            }
        }
        updatedUserData.bundleId = bundle.getId();

        //If the bundle purchase was successful, check if it had a promotion - increment the purchase count
        if(hasActivePromotion){
            // The purchase count grows only after a successful purchase and is then reported
            // through sendBoughtPromotion; the new count is one more than the value read from the
            // promotion fetched at the start.
            promotionsManager.getBundlePromotionObject(bundle.getId()).setAmountPurchased(promotion.getAmountPurchased()+1);

            //Send the bought api
            promotionsManager.sendBoughtPromotion(bundle.getId());
        }

        //Send the WebView Response
        sendWebViewBundleResponse(true, bundle.getId());

        //Send the analytics event
        PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, bundle, transactionId, source, sourceId, additionalDetails, promotion, perks);

        //Notify about any new unique items
        for (UniquePlayerItem uniquePlayerItem : uniqueItemsGiven) {
            // Unique rewards collected by updateItemReward are not stored in the inventory by this
            // method and are not in the result; they are passed one by one to the SDK's registered
            // callbacks together with this bundle id.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(uniquePlayerItem, bundle.getId(), 0, 0, 0, transactionId);
        }

        //Call the callback with the necessary params
        callbacks.playerDataUpdated(transactionId, updatedUserData, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
    }

    /**
     * Matches on the catalogue item id, not the unique id. The item counts as owned if any
     * matching entry has an amount above 0. An entry with amount 0 counts as not owned, which is how removed unique
     * items are stored.
     */
    private static boolean hasUniqueItemInInventory(UserData userData, int gachaContentItemId){
        for(UniquePlayerItem uniquePlayerItem : userData.getInventory().getUniqueItemsMap().values()){
            if(uniquePlayerItem.getId() == gachaContentItemId && uniquePlayerItem.getAmount() > 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a drawn gacha content counts as a duplicate. Null content and types other
     * than ITEM and GACHA never count, so currency, bundle and none results can repeat freely. A
     * unique item is looked up by catalogue id among unique items; any other item, including one
     * absent from the game data, counts as owned when its stack has an amount above 0.
     */
    private static boolean isDuplicateGachaContentResult(Context context, UserData userData, GachaContent gachaContent){
        if (gachaContent == null) return false;
        if (!gachaContent.getType().equals("ITEM") && !gachaContent.getType().equals("GACHA")) return false;
        Item item = PelradexGameDataManager.getInstance(context).getItem(gachaContent.getId());
        if(item != null && item.isUnique()) {
            return hasUniqueItemInInventory(userData, item.getId());
        }else{
            PlayerItem playerItem = userData.getInventory().getItemsMap().get(gachaContent.getId());
            return playerItem != null && playerItem.getAmount() > 0;
        }
    }

    /**
     * Grants a bundle's rewards without charging, without promotion extras and without the checks
     * buyBundle makes; a missing currency or item is reported by the reward helper and skipped
     * while the other rewards are still granted. Unlike buyBundle it sends no web view message and
     * returns nothing, reporting only through the callbacks.
     */
    public static void openBundle(Context context, UserData userData, Bundle bundle, Gson gson, String transactionId, String source, String sourceId, ArrayList<PerkItem> perks, UserDataCallbacks callbacks) {
        UpdatedUserData updatedUserData = new UpdatedUserData();
        ArrayList<UniquePlayerItem> uniqueItemsGiven = new ArrayList<>();

        //Update currencies and items for the player
        for (BundleItem bundleReward : bundle.getItems()) {
            if(bundleReward.getType().equals("CURRENCY")){
                updateCurrencyReward(context, userData, bundleReward.getId(), bundleReward.getAmount(), perks, updatedUserData);
            }else if(bundleReward.getType().equals("ITEM") || bundleReward.getType().equals("GACHA")){
                updateItemReward(context, userData, bundleReward.getId(), bundleReward.getAmount(), uniqueItemsGiven, perks, updatedUserData);
            }
        }

        //Save the Map changes
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        //Fill the UpdatedUserData object now.
        for(PlayerItem playerItem : userData.getInventory().getItemsMap().values()){
            // Reports boxes with a pending delta even when no reward in this bundle touched them.
            if(playerItem.isGacha() && playerItem.getDelta() != 0){
                boolean isPresent = false;
                for(PlayerItem playerItemEx : updatedUserData.items){
                    if(playerItem.getId() == playerItemEx.getId()){
                        isPresent = true;
                        break;
                    }
                }
                if(!isPresent) {
                    updatedUserData.items.add(playerItem.clone());
                }
            }
        }
        updatedUserData.bundleId = bundle.getId();

        // In this class only openGacha sets gachaId, so a non-zero value tags this result with the
        // box being opened.
        if(gachaId != 0){
            updatedUserData.gachaId = gachaId;
            updatedUserData.gachaPosition = gachaPosition;
        }

        //Send the analytics event
        PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, bundle, transactionId, source, sourceId, null, null, perks);

        //Notify about any new unique items
        for (UniquePlayerItem uniquePlayerItem : uniqueItemsGiven) {
            // As in buyBundle, unique rewards are only announced here and are not stored by this
            // method.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(uniquePlayerItem, bundle.getId(), 0, 0, 0, transactionId);
        }

        //Call the callback with the necessary params
        callbacks.playerDataUpdated(transactionId, updatedUserData, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
    }

    /**
     * Opens one box: copies its contents, applies perk weight overrides, handles duplicates
     * according to the box's settings, draws one entry by weight, validates it, consumes the box
     * and grants the content by type through the PlayerDataManager calls. The box is not consumed
     * when its count is below 1, its content list is empty, the draw yields nothing or the result
     * fails validation; each case reports an error and the method returns null. The result lists
     * the consumed box plus whatever the nested grant reported.
     */
    public static UpdatedUserData openGacha(Context context, UserData userData, PlayerItem item, String transactionId, String source, String sourceId, ArrayList<PerkItem> perks, boolean doNotSend, UserDataCallbacks callbacks){

        UpdatedUserData updatedUserData = new UpdatedUserData();

        //Check if the user has 1 or more boxes.
        if(item.getAmount() < 1){
            // With fewer than one box nothing else runs and the method reaches the final null
            // return.
            callbacks.userDataError(ErrorCodes.NotEnoughGachaBoxes);
        }else{

            //This is a gacha box - we should be able to open it.
            if(!item.getContent().isEmpty()){
                //The weighted contents of the gacha box.
                ArrayList<GachaContent> weightedGacha = new ArrayList<>(item.getContent());

                //Adjust weights if gacha rate modifiers are present in purchase.
                if(perks != null) {
                    // The list above is only a shallow copy, so its entries are still the box's
                    // own objects until one is cloned below.
                    for (PerkItem perkItem : perks) {
                        for(int i = 0; i < weightedGacha.size(); i++){
                            for(int z = 0; z < perkItem.gachaWeights.size(); z++){
                                // A perk weight replaces the content's weight rather than adding
                                // to it. Both id and type must match. When several perks match the
                                // same content, the last one in the list wins. The weights are
                                // written onto copies, so the box's stored contents keep theirs.
                                if(perkItem.gachaWeights.get(z).id == weightedGacha.get(i).getId() && perkItem.gachaWeights.get(z).type.equals(weightedGacha.get(i).getType())){
                                    weightedGacha.set(i, weightedGacha.get(i).clone());
                                    weightedGacha.get(i).setWeight(perkItem.gachaWeights.get(z).weight);
                                }
                            }
                        }
                    }
                }

                //Remove unobtainable items if enabled.
                if (!item.doesAllowDuplicates() && item.shouldReroll()) {
                    // With duplicates disallowed and reroll on, owned contents are removed before
                    // the draw, so the draw only picks among unowned ones. Without reroll the draw
                    // uses the full list and a duplicate result is replaced afterwards. When
                    // duplicates are allowed neither step runs.
                    ArrayList<GachaContent> obtainableGacha = new ArrayList<>();
                    for (int i = 0; i < weightedGacha.size(); i++) {
                        if (isDuplicateGachaContentResult(context, userData, weightedGacha.get(i))) {
                            continue;
                        }
                        obtainableGacha.add(weightedGacha.get(i));
                    }
                    weightedGacha = obtainableGacha;
                }

                // Stays null if the draw picks nothing, which happens when every remaining weight
                // is 0.
                GachaContent gachaContent = null;
                // An empty list here only arises after the reroll filter removed every entry,
                // since an empty box was rejected above; the player then gets the box's duplicate
                // reward, which is not itself checked for duplicates.
                if (weightedGacha.size() == 0) {
                    gachaContent = item.getDuplicateReward();
                } else {
                    //Get total weight
                    int totalWeight = 0;
                    // The weights are summed as int, and this total sets the range of the random
                    // draw below.
                    for (int i = 0; i < weightedGacha.size(); i++) {
                        totalWeight += weightedGacha.get(i).getWeight();
                    }

                    // nextInt needs a positive bound, so when the remaining weights sum to zero
                    // nothing is drawn and the open fails. For weights 10, 30 and 60 the total is 100 and
                    // randomWeight is 0 to 99. The values 0 to 9 pick the first entry, 10 to 39
                    // the second and 40 to 99 the third. An entry with weight 0 is never picked.
                    int randomWeight = totalWeight > 0 ? new Random().nextInt(totalWeight) : 0;
                    int cumulativeWeight = 0;
                    for (int i = 0; i < weightedGacha.size(); i++) {
                        cumulativeWeight += weightedGacha.get(i).getWeight();
                        if (randomWeight < cumulativeWeight) {
                            gachaContent = weightedGacha.get(i);
                            break;
                        }
                    }

                    //Check for duplicates.
                    if (!item.doesAllowDuplicates() && !item.shouldReroll() && isDuplicateGachaContentResult(context, userData, gachaContent)) {
                        // In the non-reroll mode a drawn duplicate is swapped for the box's
                        // duplicate reward after the draw, so the draw odds still include owned
                        // contents.
                        gachaContent = item.getDuplicateReward();
                    }
                }

                // Null here means the draw failed or the box has no duplicate reward set; the box
                // is not consumed.
                if(gachaContent == null){
                    callbacks.userDataError(ErrorCodes.GachaOperation);
                    return null;
                }

                // Item and gacha results must exist in the game data, and the type must be one the
                // switch below handles; both checks run before the box is consumed, so a failed
                // open costs nothing.
                String contentType = gachaContent.getType();
                if((contentType.equals("ITEM") || contentType.equals("GACHA")) && PelradexGameDataManager.getInstance(context).getItem(gachaContent.getId()) == null){
                    callbacks.userDataError(ErrorCodes.ItemNotFound);
                    return null;
                }
                if(!contentType.equals("ITEM") && !contentType.equals("GACHA") && !contentType.equals("CURRENCY") && !contentType.equals("BUNDLE") && !contentType.equals("NONE")){
                    callbacks.userDataError(ErrorCodes.GachaOperation);
                    return null;
                }

                //Remove 1 gacha box from the user inventory.
                int remaining = item.getAmount() - 1;
                // One box is consumed and the delta lowered to match. The passed item object is
                // put into the map under its id, replacing the entry there, and saved right away
                // without the version and meta bump the other saves use.
                item.setAmount(remaining);
                item.setDelta(item.getDelta()-1);
                userData.getInventory().getItemsMap().put(item.getId(), item);
                UserDataManager.getInstance(context).updateUserData(userData);
                // The shared fields are set before granting so the nested updates below can copy
                // them into their results; they are cleared only after the switch.
                gachaId = item.getId();
                gachaPosition = gachaContent.getPosition();
                // The live box object is added, not a clone.
                updatedUserData.items.add(item);

                //Add item/bonus/etc to the user inventory based on itemId/type set.
                switch (gachaContent.getType()) {
                    // A unique content item becomes a new UniquePlayerItem with a random UUID as
                    // unique id. This branch does not put it in the inventory; it sends the update
                    // event for the current data and passes the new item to
                    // playerDataNewUniqueItem with the box id and content position. A stackable
                    // item goes through updateInventoryWithItem with the content amount plus perk
                    // additions.
                    case "ITEM": {
                        //Grab the Game Data and Check if it is a Unique Item
                        Item contentItem = PelradexGameDataManager.getInstance(context).getItem(gachaContent.getId());

                        if(contentItem == null){
                            callbacks.userDataError(ErrorCodes.ItemNotFound);
                            return null;
                        }

                        if(contentItem.isUnique()) {
                            //Create a UniquePlayerItem object
                            UniquePlayerItem uniquePlayerItem = new UniquePlayerItem(contentItem);
                            uniquePlayerItem.setUniqueId(UUID.randomUUID().toString());

                            if(!doNotSend) {
                                //Send the analytics event
                                PlayerDataSending.sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(), userData, null, transactionId, source, sourceId, null, null, perks);
                            }

                            //Send the local event
                            callbacks.playerDataNewUniqueItem(uniquePlayerItem, 0, item.getId(), gachaContent.getPosition(), 0, transactionId);
                        }else {
                            //This is a normal item - update the amount of the item.
                            int gachaContentAmount = gachaContent.getAmount();

                            // Every ITEM addition matching the content id from every perk is
                            // summed, with no limit per perk. A content amount of 3 with additions
                            // of 2 and 1 grants 6.
                            if (perks != null) {
                                //Check the perks for addition
                                for (PerkItem perkItem : perks) {
                                    //If this perk has additions, add them.
                                    for (int i = 0; i < perkItem.additions.size(); i++) {
                                        if (perkItem.additions.get(i).id == gachaContent.getId() && perkItem.additions.get(i).type.equals("ITEM")) {
                                            gachaContentAmount += perkItem.additions.get(i).additionValue;
                                        }
                                    }
                                }
                            }

                            // Only the items of the nested result are merged; its currencies and
                            // unique items are not.
                            updatedUserData.items.addAll(UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(gachaContent.getId(), gachaContentAmount, "add", transactionId, source, sourceId, null, perks, doNotSend, callbacks).items);
                        }
                    }break;
                    case "GACHA": {
                        //Add the gacha box to the inventory.
                        int gachaContentAmount = gachaContent.getAmount();

                        // Perk additions are looked up with type ITEM here as well, so an ITEM
                        // addition whose id matches the box id raises the number of boxes granted.
                        if (perks != null) {
                            //Check the perks for addition
                            for (PerkItem perkItem : perks) {
                                //If this perk has additions, add them.
                                for (int i = 0; i < perkItem.additions.size(); i++) {
                                    if (perkItem.additions.get(i).id == gachaContent.getId() && perkItem.additions.get(i).type.equals("ITEM")) {
                                        gachaContentAmount += perkItem.additions.get(i).additionValue;
                                    }
                                }
                            }
                        }

                        updatedUserData.items.addAll(UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(gachaContent.getId(), gachaContentAmount, "add", transactionId, source, sourceId, null, perks, doNotSend, callbacks).items);
                    }break;
                    case "CURRENCY": {
                        //Add the currency amount to the wallet.
                        int currencyContentAmount = gachaContent.getAmount();

                        // Only additions typed CURRENCY with the content's id count, summed over
                        // every perk.
                        if (perks != null) {
                            //Check the perks for addition
                            for (PerkItem perkItem : perks) {
                                //If this perk has additions, add them.
                                for (int i = 0; i < perkItem.additions.size(); i++) {
                                    if (perkItem.additions.get(i).id == gachaContent.getId() && perkItem.additions.get(i).type.equals("CURRENCY")) {
                                        currencyContentAmount += perkItem.additions.get(i).additionValue;
                                    }
                                }
                            }
                        }

                        // Only the currencies of the nested result are merged into this one.
                        updatedUserData.currencies.addAll(UserDataManager.getInstance(context).getPlayerDataManager().updateWallet(gachaContent.getId(), currencyContentAmount, transactionId, source, sourceId, null, perks, doNotSend, callbacks).currencies);
                    }break;
                    // The bundle id and content amount go to PlayerDataManager.openBundle; that
                    // call reports through the callbacks and nothing from it is merged into this
                    // result.
                    case "BUNDLE": {
                        //If this is a Bundle - add the rewards.
                        UserDataManager.getInstance(context).getPlayerDataManager().openBundle(gachaContent.getId(), gachaContent.getAmount(), transactionId, source, sourceId, perks, callbacks);
                    }break;
                    case "NONE": {
                        // Nothing is granted, but the consumed box is saved again with a version
                        // and meta bump, and playerDataEmptyGacha is called; no playerDataUpdated
                        // callback comes from this path.
                        UserData nonedUserData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
                        nonedUserData = UserDataManager.getInstance(context).updateUserDataMeta(nonedUserData);
                        UserDataManager.getInstance(context).updateUserData(nonedUserData);
                        callbacks.playerDataEmptyGacha();
                    }break;
                    default:{
                        callbacks.userDataError(ErrorCodes.GachaOperation);
                        return null;
                    }
                }

                // When a web view activity exists, the drawn content is serialized with Gson and
                // sent as an openGacha message; a JSON error is only printed and does not fail the
                // open.
                if(WebViewActivity.getActivity() != null) {
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("success", true);
                        JSONObject jsonResponseData = new JSONObject();
                        jsonResponseData.put("gachaItem", new JSONObject(new Gson().toJson(gachaContent)));
                        jsonObj.put("data", jsonResponseData);
                        WebViewActivity.getActivity().javascriptBridge.nativeMessage("openGacha", jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The result carries the box id and the drawn position whatever type was granted.
                updatedUserData.gachaId = item.getId();
                updatedUserData.gachaPosition = gachaContent.getPosition();

                // Reset so later updates outside a gacha open do not pick up this box's id.
                gachaId = 0;
                gachaPosition = 0;

                return updatedUserData;
            }else{
                // A box with no contents cannot be opened and is left unchanged.
                callbacks.userDataError(ErrorCodes.GachaOperation);
            }

        }
        return null;
    }

    /**
     * Removes a unique item by marking it rather than deleting the map entry: the entry stays
     * under its unique id with amount 0, delta -1 and status REMOVE, which
     * hasUniqueItemInInventory treats as not owned. An unknown unique id yields ItemOperation and
     * null with nothing saved. The passed object replaces the stored one, and doNotSend only
     * suppresses the event and callback.
     */
    public static UpdatedUserData removeUniqueItemFromInventory(Context context, UserData userData, Gson gson, UniquePlayerItem item, String transactionId, String source, String sourceId, String additionalDetails, boolean doNotSend, UserDataCallbacks callbacks) {
        //Update the Item
        if(!userData.getInventory().getUniqueItemsMap().containsKey(item.getUniqueId())){
            //This item does not exist in the inventory - don't update anything.
            callbacks.userDataError(ErrorCodes.ItemOperation);
            return null;
        }

        UpdatedUserData updatedUserData = new UpdatedUserData();
        item.setAmount(0);
        item.setDelta(-1);
        item.setStatus("REMOVE");
        userData.getInventory().getUniqueItemsMap().put(item.getUniqueId(), item);
        updatedUserData.uniqueItems.add(item.clone());

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        //Send the player data event if needed.
        if(!doNotSend){
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, transactionId, source, sourceId, additionalDetails, null, null);

            //Send a local player data update event
            callbacks.playerDataUpdated(transactionId, updatedUserData, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
        }

        return updatedUserData;
    }

    /**
     * Sets every stackable item that still exists in the game data back to its initial value and
     * adds the difference to its pending delta so the reset is reported as a change. For an amount
     * of 7, an initial value of 2 and a delta of 3, the difference is -5, so the amount becomes 2
     * and the delta -2. Nothing is saved here; the same UserData object is returned.
     */
    public static UserData resetInventory(UserData inputData, PelradexGameData gameData){
        for(PlayerItem playerItemRef : inputData.getInventory().getItemsMap().values()) {
            // Items no longer in the game data keep their amount and delta.
            if(gameData.getItemsMap().get(playerItemRef.getId()) == null){
                //This item has been deleted.
                continue;
            }
            int amountDivert = gameData.getItemsMap().get(playerItemRef.getId()).getInitialValue() - playerItemRef.getAmount();
            playerItemRef.setAmount(gameData.getItemsMap().get(playerItemRef.getId()).getInitialValue());
            playerItemRef.setDelta(amountDivert + playerItemRef.getDelta());
            inputData.getInventory().updateItem(playerItemRef);
        }
        // Unique items are dropped outright rather than marked REMOVE, so no per-item change is
        // recorded for them.
        inputData.getInventory().getUniqueItemsMap().clear();

        return inputData;
    }

    /**
     * Resets the wallet first and then the inventory, both on the same object, which is returned
     * unsaved.
     */
    public static UserData resetUserProfile(UserData userData, PelradexGameData pelradexGameData){
        return PlayerDataOperations.resetInventory(PlayerDataOperations.resetWallet(userData, pelradexGameData), pelradexGameData);
    }

    /**
     * Resets currencies the way resetInventory resets items: the balance goes to the initial value
     * and the difference is added to the delta. A currency without a game data entry makes the
     * lookup fail and the catch skips it; any other exception in the body is swallowed the same
     * way.
     */
    public static UserData resetWallet(UserData inputData, PelradexGameData gameData){

        for(PlayerCurrency playerCurrencyRef : inputData.getWallet().getCurrenciesMap().values()) {
            try{
                // For a balance of 40, an initial value of 100 and a delta of -10, the difference
                // is 60, so the balance becomes 100 and the delta 50.
                int amountDivert = gameData.getCurrenciesMap().get(playerCurrencyRef.getId()).getInitialValue() - playerCurrencyRef.getCurrentBalance();
                playerCurrencyRef.setCurrentBalance(gameData.getCurrenciesMap().get(playerCurrencyRef.getId()).getInitialValue());
                playerCurrencyRef.setDelta(amountDivert + playerCurrencyRef.getDelta());
                inputData.getWallet().updateCurrency(playerCurrencyRef);
            }catch (Exception ex){
                //This currency has been deleted.
            }
        }

        return inputData;
    }


    /**
     * Sends a buyBundle message shaped as {"success": ..., "data": {"bundleId": ...}} over the web
     * view bridge; with no web view activity it only logs. JSON errors are printed and otherwise
     * ignored. In this class it is only called after a successful purchase.
     */
    private static void sendWebViewBundleResponse(boolean success, int bundleId){
        if(WebViewActivity.getActivity() == null){
            LoggingUtil.d("No Splash Screen active. No message will be sent.");
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("success", success);
            JSONObject jsonResponseData = new JSONObject();
            jsonResponseData.put("bundleId", bundleId);
            jsonObj.put("data", jsonResponseData);

            WebViewActivity.getActivity().javascriptBridge.nativeMessage("buyBundle", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a currency reward plus perk additions to the in-memory wallet without saving; callers
     * save afterwards. A missing currency is reported through the SDK's registered callbacks,
     * since this method gets no callbacks parameter, and nothing changes. The result keeps at most
     * one entry per currency: an earlier one for the same id is replaced by a snapshot taken after
     * this change.
     */
    public static void updateCurrencyReward(Context context, UserData userData, int currencyId, int amount, ArrayList<PerkItem> perks, UpdatedUserData updatedUserData){
        PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(currencyId);

        if(playerCurrency == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
            return;
        }

        int additionFromPerk = 0;

        if (perks != null) {
            //Check the perks for addition
            for (PerkItem perkItem : perks) {
                //If this perk has additions, add them.
                for (PerkAddition perkAddition : perkItem.additions) {
                    // Each perk contributes at most its first matching CURRENCY addition because
                    // of the break; further matches in the same perk are ignored, but every perk
                    // is checked.
                    if(perkAddition.type.equals("CURRENCY") && perkAddition.id == playerCurrency.getId()) {
                        additionFromPerk += perkAddition.additionValue;
                        break;
                    }
                }
            }
        }

        // A limit of 0 or less means no cap. For a balance of 90, a limit of 100, a reward of 20
        // and a perk addition of 5, the total is 115, so 15 goes to overflow and the balance is
        // set to 100.
        int totalAmount = playerCurrency.getCurrentBalance() + amount + additionFromPerk;
        //Check the cap
        int maximumBalance = playerCurrency.getLimit();

        if(maximumBalance > 0 && totalAmount > maximumBalance){
            int overflow = totalAmount - maximumBalance;
            playerCurrency.setOverflow(playerCurrency.getOverflow() + overflow);
            totalAmount = maximumBalance;
        }

        playerCurrency.setCurrentBalance(totalAmount);
        // The delta grows by the full uncapped amount, so in the example above it rises by 25 even
        // though the balance rose by 10.
        playerCurrency.setDelta(playerCurrency.getDelta() + amount + additionFromPerk);

        userData.getWallet().updateCurrency(playerCurrency);

        // In buyBundle the charge for this currency is already in the result; replacing it leaves
        // one entry holding the latest balance and the combined delta.
        PlayerCurrency foundCurrency = null;
        for(PlayerCurrency playerCurrencyEx : updatedUserData.currencies){
            if(playerCurrencyEx.getId() == currencyId){
                foundCurrency = playerCurrencyEx;
                break;
            }
        }

        //Override the currency delta if found.
        if(foundCurrency != null){
            updatedUserData.currencies.remove(foundCurrency);
        }
        updatedUserData.currencies.add(playerCurrency.clone());
    }

    /**
     * Adds or subtracts a number of a stackable item and, unless doNotSend is set, sends the
     * update. The operation must be "add" or "subtract"; any other string leaves an existing
     * stack's amount unchanged with its delta set to 0 and inserts nothing for a new item, yet the
     * data is still saved and reported. Subtracting more than the stack holds, or from a missing
     * stack, reports ItemAmountToLow and returns null with nothing changed.
     */
    public static UpdatedUserData updateInventoryWithItem(Context context, UserData userData, Item item, Gson gson, int updateValue, String operation, String transactionId, String source, String sourceId, String additionalDetails, ArrayList<PerkItem> perks, boolean doNotSend, UserDataCallbacks callbacks) {
        //Update the Item
        UpdatedUserData updatedUserData = new UpdatedUserData();
        // pi is the fresh entry used when the player has no stack of this item yet; its limit
        // comes from the catalogue item.
        PlayerItem pi = new PlayerItem(item);
        pi.setDelta(updateValue);
        // The requested value is capped first. With a limit of 10 and an update value of 15, pi
        // records 5 overflow and finalAmount becomes 10; that overflow is kept only if pi is
        // inserted.
        int finalAmount = updateValue;
        int itemInventoryLimit = pi.getLimit();
        if(itemInventoryLimit > 0 && finalAmount > itemInventoryLimit){
            int overflow = finalAmount - itemInventoryLimit;
            pi.setOverflow(pi.getOverflow() + overflow);
            finalAmount = itemInventoryLimit;
        }

        pi.setAmount(finalAmount);

        PlayerItem currentItemAmount = userData.getInventory().getItemsMap().get(pi.getId());
        if(currentItemAmount != null){
            int prevItemAmount = currentItemAmount.getAmount();
            int finalItemAmount = prevItemAmount;
            // Stays 0 for an unknown operation.
            int delta = 0;

            if(operation.equals("add")){
                finalItemAmount = prevItemAmount + finalAmount;
                delta = finalAmount;
            }else if(operation.equals("subtract")){
                finalItemAmount = prevItemAmount - finalAmount;
                delta = -finalAmount;
                // Checked before the stored stack is modified, so a rejected subtract changes
                // nothing.
                if(finalItemAmount < 0){
                    //Error - This request has been cancelled as the user will have negative items
                    callbacks.userDataError(ErrorCodes.ItemAmountToLow);
                    return null;
                }
            }

            // The resulting total is capped again. For a stack of 8, an add of 5 and a limit of 10
            // the total is 13, so 3 goes to the stack's overflow, the amount becomes 10 and the
            // delta is 5.
            if(itemInventoryLimit > 0 && finalItemAmount > itemInventoryLimit){
                int overflow = finalItemAmount - itemInventoryLimit;
                currentItemAmount.setOverflow(currentItemAmount.getOverflow() + overflow);
                finalItemAmount = itemInventoryLimit;
            }

            // The delta is overwritten with this change rather than added to any pending delta,
            // unlike updateItemReward and updateWallet.
            currentItemAmount.setDelta(delta);
            currentItemAmount.setAmount(finalItemAmount);
            userData.getInventory().updateItem(currentItemAmount);
            updatedUserData.items.add(currentItemAmount.clone());
        }else{
            if(operation.equals("add")){
                //Insert the new item and record the delta
                userData.getInventory().getItemsMap().put(pi.getId(), pi);
                // A new stack keeps the delta set from the uncapped update value, so with a limit
                // of 10 and an add of 15 the amount is 10 and the delta 15.
                updatedUserData.items.add(pi.clone());
            }else if(operation.equals("subtract")){
                //Error - Doesn't exist to remove
                callbacks.userDataError(ErrorCodes.ItemAmountToLow);
                return null;
            }
        }

        //Save the Map changes
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        //Fill the UpdatedUserData object now.
        for(PlayerItem playerItem : userData.getInventory().getItemsMap().values()){
            // Pending gacha box deltas are reported alongside the changed item.
            if(playerItem.isGacha() && playerItem.getDelta() != 0){
                boolean isPresent = false;
                for(PlayerItem playerItemEx : updatedUserData.items){
                    if(playerItem.getId() == playerItemEx.getId()){
                        isPresent = true;
                        break;
                    }
                }
                if(!isPresent) {
                    updatedUserData.items.add(playerItem.clone());
                }
            }
        }

        // While gachaId is set, the result is tagged with the box being opened.
        if(gachaId != 0){
            updatedUserData.gachaId = gachaId;
            updatedUserData.gachaPosition = gachaPosition;
        }

        if(!doNotSend){
            //Send the player data event if needed.
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, transactionId, source, sourceId, additionalDetails, null, perks);

            //Send a local player data update event
            callbacks.playerDataUpdated(transactionId, updatedUserData, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
        }

        return updatedUserData;
    }

    /**
     * Grants a reward item into the in-memory inventory without saving or sending; the caller
     * saves and notifies. A unique item is not stored: a new UniquePlayerItem with a random UUID
     * is only appended to uniquePlayerItems for the caller to announce. A stackable item gets the
     * amount plus perk additions, capped by the limit, and the result keeps one snapshot per item
     * id. A missing item is reported through the SDK's registered callbacks and skipped.
     */
    public static void updateItemReward(Context context, UserData userData, int itemId, int amount, ArrayList<UniquePlayerItem> uniquePlayerItems, ArrayList<PerkItem> perks, UpdatedUserData updatedUserData){
        //Grab the Game Data and Check if it is a Unique Item
        Item contentItem = PelradexGameDataManager.getInstance(context).getItem(itemId);

        if(contentItem == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
            return;
        }

        if(contentItem.isUnique()) {
            //Create a UniquePlayerItem object and add it to an arraylist to call the function with
            UniquePlayerItem uniquePlayerItem = new UniquePlayerItem(contentItem);
            uniquePlayerItem.setUniqueId(UUID.randomUUID().toString());
            uniquePlayerItems.add(uniquePlayerItem);
        }else{
            //Update the inventory
            //Update the Item
            PlayerItem pi = new PlayerItem(contentItem);

            //Grab an existing item if there is one.
            PlayerItem existingPi = userData.getInventory().getItemsMap().get(pi.getId());

            //Grab perk additions
            int additionFromPerk = 0;

            if (perks != null) {
                //Check the perks for addition
                for (PerkItem perkItem : perks) {
                    //If this perk has additions, add them.
                    for (PerkAddition perkAddition : perkItem.additions) {
                        // As in updateCurrencyReward, each perk adds at most its first matching
                        // ITEM addition.
                        if(perkAddition.type.equals("ITEM") && perkAddition.id == contentItem.getId()) {
                            additionFromPerk += perkAddition.additionValue;
                            break;
                        }
                    }
                }
            }

            int inventoryLimit = pi.getLimit();

            if(existingPi != null){
                //Update the existing PlayerItem object
                int existingAmount = existingPi.getAmount();
                // For an existing stack of 4, a reward of 3, a perk addition of 1 and a limit of
                // 5, the total is 8, so 3 goes to overflow and the amount becomes 5 while the
                // delta rises by 4.
                existingAmount += amount + additionFromPerk;

                if(inventoryLimit > 0 && existingAmount > inventoryLimit){
                    int overflow = existingAmount - inventoryLimit;
                    existingPi.setOverflow(existingPi.getOverflow() + overflow);
                    existingAmount = inventoryLimit;
                }

                // The delta adds to the pending one and uses the uncapped amount.
                existingPi.setDelta(existingPi.getDelta() + amount + additionFromPerk);
                existingPi.setAmount(existingAmount);

                userData.getInventory().updateItem(existingPi);

                //save the amount and the delta
                PlayerItem playerItemExists = null;
                for(PlayerItem playerItemEx : updatedUserData.items){
                    if(playerItemEx.getId() == existingPi.getId()){
                        playerItemExists = playerItemEx;
                        break;
                    }
                }

                //Override the item if found.
                if(playerItemExists != null){
                    // An earlier entry for the same item, such as one from a repeated reward, is
                    // replaced so the result holds the latest amount and total delta once.
                    updatedUserData.items.remove(playerItemExists);
                }
                updatedUserData.items.add(existingPi.clone());
            }else{
                //Insert a new PlayerItem
                int finalAmount = amount + additionFromPerk;

                if(inventoryLimit > 0 && finalAmount > inventoryLimit){
                    int overflow = finalAmount - inventoryLimit;
                    pi.setOverflow(pi.getOverflow() + overflow);
                    finalAmount = inventoryLimit;
                }

                // For a new stack the delta is the capped amount, whereas updateInventoryWithItem
                // records the uncapped value.
                pi.setDelta(finalAmount);
                pi.setAmount(finalAmount);

                userData.getInventory().getItemsMap().put(pi.getId(), pi);

                // When no result object is passed, the new stack is still stored but not reported.
                if(updatedUserData != null) {
                    updatedUserData.items.add(pi.clone());
                }
            }
        }
    }

    /**
     * Replaces a stored unique item with the passed object, setting amount 1, delta 0 and status
     * UPDATE. Only presence of the unique id is checked, so an entry marked REMOVE with amount 0
     * passes and counts as owned again. An unknown id gives ItemOperation and null with nothing
     * saved.
     */
    public static UpdatedUserData updateUniqueItemFromInventory(Context context, UserData userData, Gson gson, UniquePlayerItem item, String transactionId, String source, String sourceId, String additionalDetails, boolean doNotSend, UserDataCallbacks callbacks) {
        //Update the Item
        if(!userData.getInventory().getUniqueItemsMap().containsKey(item.getUniqueId())){
            //This item does not exist in the inventory - don't update anything.
            callbacks.userDataError(ErrorCodes.ItemOperation);
            return null;
        }

        UpdatedUserData updatedUserData = new UpdatedUserData();
        item.setAmount(1);
        item.setDelta(0);
        item.setStatus("UPDATE");
        userData.getInventory().getUniqueItemsMap().put(item.getUniqueId(), item);
        updatedUserData.uniqueItems.add(item.clone());

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        //Send the player data event if needed.
        if (!doNotSend) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, transactionId, source, sourceId, additionalDetails, null, null);

            //Send a local player data update event
            callbacks.playerDataUpdated(transactionId, updatedUserData, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
        }

        return updatedUserData;
    }

    /**
     * Applies a signed amount to one currency: positive adds, negative spends. A result below 0 is
     * rejected with NotEnoughCurrency before anything changes, so a balance of 30 with an amount
     * of -40 fails. A result above a limit greater than 0 is capped with the excess added to
     * overflow: a balance of 95, a limit of 100 and an amount of 20 give a balance of 100 and 15
     * overflow.
     */
    public static UpdatedUserData updateWallet(Context context, UserData userData, PlayerCurrency playerCurrency, Gson gson, int amount, String transactionId, String source, String sourceId, String additionalDetails, ArrayList<PerkItem> perks, boolean doNotSend, UserDataCallbacks callbacks) {
        //Check to make sure the new amount is above 0.
        int currencyBalance = playerCurrency.getCurrentBalance();
        int remaining = currencyBalance + amount;

        if(remaining < 0) {
            callbacks.userDataError(ErrorCodes.NotEnoughCurrency);
            return null;
        }

        //Check the cap
        int maximumBalance = playerCurrency.getLimit();

        if(maximumBalance > 0 && remaining > maximumBalance){
            int overflow = remaining - maximumBalance;
            playerCurrency.setOverflow(playerCurrency.getOverflow() + overflow);
            remaining = maximumBalance;
        }

        // Same non-zero delta rule as the charge in buyBundle: a pending delta of -20 and an
        // amount of +20 sum to 0, so the delta becomes +20. The delta always uses the uncapped
        // amount.
        int currencyDelta = playerCurrency.getDelta() + amount;
        if (currencyDelta == 0) {
            currencyDelta = amount;
        }

        playerCurrency.setDelta(currencyDelta);
        playerCurrency.setCurrentBalance(remaining);

        UpdatedUserData updatedUserData = new UpdatedUserData();
        // The snapshot is taken after balance and delta are set, so it reports the final values.
        updatedUserData.currencies.add(playerCurrency.clone());
        userData.getWallet().updateCurrency(playerCurrency);

        //Save the Map changes
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        //Fill the UpdatedUserData object now.
        for(PlayerItem playerItem : userData.getInventory().getItemsMap().values()){
            // Pending gacha box deltas are reported even though this call changed only a currency.
            if(playerItem.isGacha() && playerItem.getDelta() != 0){
                boolean isPresent = false;
                for(PlayerItem playerItemEx : updatedUserData.items){
                    if(playerItem.getId() == playerItemEx.getId()){
                        isPresent = true;
                        break;
                    }
                }
                if(!isPresent) {
                    updatedUserData.items.add(playerItem.clone());
                }
            }
        }

        // While gachaId is set, the result is tagged with the box being opened.
        if(gachaId != 0){
            updatedUserData.gachaId = gachaId;
            updatedUserData.gachaPosition = gachaPosition;
        }

        if(!doNotSend) {
            //Send the player data event if needed.
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, transactionId, source, sourceId, additionalDetails, null, perks);

            //Send a local player data update event
            callbacks.playerDataUpdated(transactionId, updatedUserData, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
        }

        return updatedUserData;
    }
}
