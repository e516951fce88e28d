/*
 * Collects wallet, inventory and gacha changes as a list of Transaction records through chained
 * builder calls, then applies them together when submit is called. submit first checks every
 * record against the stored user data and game data, and stops there if any check fails. It then
 * dispatches the records in list order to PelradexSDK methods chosen by source, type and
 * operation, and merges each result into one UpdatedUserData. After all records succeed, one
 * player-data update event is sent and the callback receives the merged result with the current
 * wallet and inventory. Every failure is reported as ErrorCodes.TransactionOperation to the custom
 * callback if set, else to the SDK's.
 */
package io.pelradex.sdk.userdata;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

public class UserDataTransaction {

    /**
     * Returns a new sequence on each call, so records added to one builder are never seen by
     * another.
     */
    public static TransactionSequence Builder() {
        return new TransactionSequence();
    }

    /**
     * Holds the pending records and an optional callback, and nothing is applied until submit.
     * Every adder returns this for chaining. submit does not clear the list, so a second submit on
     * the same sequence replays every record.
     */
    public static class TransactionSequence {

        /**
         * These strings are the case labels of the switch statements in submit and
         * validateTransactions, so each group's values must stay distinct and compile-time
         * constant.
         */
        public final static String SourceWallet = "Wallet";
        public final static String SourceInventory = "Inventory";

        public final static String OperationAdd = "Add";
        public final static String OperationSubtract = "Subtract";
        public final static String OperationUpdate = "Update";

        public final static String TypeCurrency = "Currency";
        public final static String TypeItem = "Item";
        public final static String TypeUniqueItem = "UniqueItem";
        public final static String TypeGacha = "Gacha";

        /**
         * Insertion order is the order in which submit validates and applies the records.
         */
        private ArrayList<Transaction> transactions = new ArrayList<>();

        /**
         * Stays null unless addCustomCallback is called; submit then falls back to the SDK's
         * callbacks.
         */
        private UserDataCallbacks callback;

        public TransactionSequence addCustomCallback(UserDataCallbacks callback) {
            this.callback = callback;

            return this;
        }

        /**
         * The currency id is stored as entityId. The amount is not checked here; checks happen
         * only at submit.
         */
        public TransactionSequence addCurrency(int currencyId, int amount) {

            transactions.add(
                new Transaction(SourceWallet, OperationAdd, TypeCurrency,
                    currencyId, amount, null));

            return this;
        }

        /**
         * At submit, the current balance minus the amount must not go below zero: a balance of 30
         * with amount 50 fails, while 50 with amount 50 passes.
         */
        public TransactionSequence subtractCurrency(int currencyId, int amount) {

            transactions.add(
                new Transaction(SourceWallet, OperationSubtract, TypeCurrency,
                    currencyId, amount, null));

            return this;
        }

        /**
         * At submit, the item id must exist in game data or the whole sequence is rejected.
         */
        public TransactionSequence addItem(int itemId, int amount) {

            transactions.add(
                new Transaction(SourceInventory, OperationAdd, TypeItem,
                    itemId, amount, null));

            return this;
        }

        /**
         * The player's count is checked at submit only if the player already holds the item.
         */
        public TransactionSequence subtractItem(int itemId, int amount) {

            transactions.add(
                new Transaction(SourceInventory, OperationSubtract, TypeItem,
                    itemId, amount, null));

            return this;
        }

        /**
         * entityId is 0 and the item carries its own identity. At submit, its unique id must not
         * already be in the inventory.
         */
        public TransactionSequence addUniqueItem(UniquePlayerItem item) {

            transactions.add(
                new Transaction(SourceInventory, OperationAdd, TypeUniqueItem,
                    0, 1, item));

            return this;
        }

        /**
         * The amount of -1 is never read; submit passes only the item to
         * removeUniqueItemFromInventory. Its unique id must already be in the inventory.
         */
        public TransactionSequence removeUniqueItem(UniquePlayerItem item) {

            transactions.add(
                new Transaction(SourceInventory, OperationSubtract, TypeUniqueItem,
                    0, -1, item));

            return this;
        }

        /**
         * Validation requires the unique id to already be present, as for removal.
         */
        public TransactionSequence updateUniqueItem(UniquePlayerItem item) {

            transactions.add(
                new Transaction(SourceInventory, OperationUpdate, TypeUniqueItem,
                    0, 0, item));

            return this;
        }

        /**
         * The gacha id is looked up both as a game-data gacha and as an inventory item, so the
         * player must hold at least one of it.
         */
        public TransactionSequence openGacha(int gachaId) {

            transactions.add(
                new Transaction(SourceInventory, OperationAdd, TypeGacha,
                    gachaId, 1, null));

            return this;
        }

        /**
         * scene, category, reason and transactionId are forwarded to each SDK call and to the
         * final update event.
         */
        public void submit(Context context,
                           String scene,
                           String category,
                           String reason,
                           String transactionId){
            // A local copy lets the custom callback win without changing the field, so a later
            // submit without a custom callback still uses the SDK's.
            UserDataCallbacks callback = this.callback;
            if(callback==null){
                callback = PelradexSDK.getInstance(context).getUserDataCallbacks();
            }

            // Each record is checked against the state before any change, not against the effect
            // of earlier records. Two subtracts of 30 from a balance of 50 both pass here (50 - 30
            // >= 0), and the second is left to the SDK call.
            if(validateTransactions(context, transactions)){

                UpdatedUserData updatedUserData = new UpdatedUserData();
                for (Transaction transaction : transactions) {

                    // Stays null when no branch matches, such as a wallet record with
                    // OperationUpdate. The check below then treats it as a failure.
                    UpdatedUserData transactionUpdatedUserData = null;
                    switch (transaction.source) {
                        case SourceWallet:
                            //add currency
                            if(transaction.operation.equals(OperationAdd)){
                                transactionUpdatedUserData =  PelradexSDK.getInstance(context)
                                    .addCurrencyToWallet(transaction.entityId, transaction.amount, scene, category, reason, transactionId, true, null);
                            }
                            //subtract currency
                            else if(transaction.operation.equals(OperationSubtract)){
                                transactionUpdatedUserData =  PelradexSDK.getInstance(context)
                                    .subtractCurrencyFromWallet(transaction.entityId, transaction.amount, scene, category, reason, transactionId, true, null);
                            }
                            break;
                        case SourceInventory:
                            switch (transaction.type){
                                //add item
                                case TypeItem:{
                                    if(transaction.operation.equals(OperationAdd)) {
                                        transactionUpdatedUserData = PelradexSDK.getInstance(context)
                                            .addItemToInventory(transaction.entityId, transaction.amount, scene, category, reason, transactionId, true, null);
                                    }else if(transaction.operation.equals(OperationSubtract)){
                                        transactionUpdatedUserData = PelradexSDK.getInstance(context)
                                            .subtractItemFromInventory(transaction.entityId, transaction.amount, scene, category, reason, transactionId, true, null);
                                    }
                                    break;
                                }
                                case TypeUniqueItem:
                                    switch (transaction.operation){
                                        //update unique item
                                        case OperationUpdate:{
                                             transactionUpdatedUserData =  PelradexSDK.getInstance(context)
                                                 .updateUniqueItemFromInventory(transaction.uniquePlayerItem, scene, category, reason, transactionId, true, null);
                                            break;
                                        }
                                        //remove unique item
                                        case OperationSubtract: {
                                             transactionUpdatedUserData =  PelradexSDK.getInstance(context)
                                                 .removeUniqueItemFromInventory(transaction.uniquePlayerItem, scene, category, reason, transactionId, true, null);
                                            break;
                                        }
                                        //add unique item
                                        case OperationAdd:{
                                             transactionUpdatedUserData =  PelradexSDK.getInstance(context)
                                                 .addUniqueItemToInventory(transaction.uniquePlayerItem, scene, category, reason, transactionId, true, null);
                                            break;
                                        }
                                    }
                                    break;
                                //open gacha
                                case TypeGacha:{
                                    transactionUpdatedUserData =  PelradexSDK.getInstance(context).
                                            openGacha(transaction.entityId, scene, category, reason, null, true, null);
                                    break;
                                }
                            }
                            break;
                    }

                    // On a null result, the SDK calls for earlier records in this sequence have
                    // already run and are not reversed here. The loop stops and no update event is
                    // sent.
                    if(transactionUpdatedUserData!=null){
                        updateTransactionData(updatedUserData, transactionUpdatedUserData);
                    }else{
                        callback.userDataError(ErrorCodes.TransactionOperation);
                        return;
                    }
                }
                // Set after merging because updateTransactionData copies only currencies, items,
                // unique items and gacha fields.
                updatedUserData.transactionId = transactionId;

                // Read again after the SDK calls, so the event carries the state they left.
                UserData userData = UserDataManager.getInstance(context).getUserData();
                if(userData!=null) {
                    // A single update event covers the whole sequence. It is sent before the
                    // callback runs.
                    PlayerDataSending.sendUpdatePlayerDataEvent(context,
                        PelradexSDK.getInstance(context).getGson(), userData, null, scene, category, reason, transactionId, null, null);

                    // The wallet and inventory are fetched now, after every record has been
                    // applied.
                    callback.playerDataUpdated(scene, updatedUserData,
                        PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
                }else{
                    callback.userDataError(ErrorCodes.TransactionOperation);
                }
            }else{
                callback.userDataError(ErrorCodes.TransactionOperation);
            }
        }

        /**
         * Folds one transaction's result into the running total. For ids already present, the
         * balance or amount takes the newest value. A currency's delta already adds up its changes,
         * so the newest one is kept: with a balance of 100, add 50 gives 150/+50 and subtract 20
         * gives 130/+30. An item's delta is that of its one change, so the deltas are summed.
         * Unique items are appended as they come. The gacha fields are copied from every
         * result, whatever its type. All lists on both objects must be non-null, or the for-each
         * loops throw.
         */
        private void updateTransactionData(UpdatedUserData updatedUserData, UpdatedUserData transactionUpdatedUserData){

            // Unmatched currencies are gathered apart and appended after the loop. Ids in one
            // result are therefore matched only against entries from earlier results, so a
            // repeated id within a single result is appended twice.
            ArrayList<PlayerCurrency> newCurrencies = new ArrayList<>();
            for(PlayerCurrency transactionUpdated: transactionUpdatedUserData.currencies){
                boolean found = false;
                for(PlayerCurrency currency: updatedUserData.currencies){
                    if(transactionUpdated.getId()==currency.getId()){
                        currency.setCurrentBalance(transactionUpdated.getCurrentBalance());
                        currency.setDelta(transactionUpdated.getDelta());
                        found = true;
                        break;
                    }
                }
                if(!found){
                    newCurrencies.add(transactionUpdated);
                }
            }
            updatedUserData.currencies.addAll(newCurrencies);

            ArrayList<PlayerItem> newItems = new ArrayList<>();
            for(PlayerItem transactionUpdated: transactionUpdatedUserData.items){
                boolean found = false;
                for(PlayerItem item: updatedUserData.items){
                    if(transactionUpdated.getId()==item.getId()){
                        item.setAmount(transactionUpdated.getAmount());
                        // Example: addItem 5 then subtractItem 2 on a stack of 10 gives results
                        // 15/+5 and 13/-2, which merge to amount 13 with delta +3.
                        item.setDelta(item.getDelta() + transactionUpdated.getDelta());
                        found = true;
                        break;
                    }
                }
                if(!found){
                    newItems.add(transactionUpdated);
                }
            }
            updatedUserData.items.addAll(newItems);

            updatedUserData.uniqueItems.addAll(transactionUpdatedUserData.uniqueItems);

            updatedUserData.gachaId = transactionUpdatedUserData.gachaId;
            updatedUserData.gachaPosition = transactionUpdatedUserData.gachaPosition;
        }

        /**
         * Returns false at the first record that fails, and false at once when there is no user
         * data.
         */
        private boolean validateTransactions(Context context, ArrayList<Transaction> transactions){
            LoggingUtil.d("Validating transactions");
            UserDataManager userDataManager = UserDataManager.getInstance(context);

            UserData userData = userDataManager.getUserData();
            if(userData==null){
                return false;
            }

            for (Transaction transaction : transactions) {
                switch (transaction.source) {
                    case SourceWallet:
                        // The currency must already be in the player's wallet for both add and
                        // subtract, so adding a currency the player lacks fails.
                        PlayerCurrency currency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(transaction.entityId);
                        if(currency!=null) {
                            if (transaction.operation.equals(OperationSubtract) && (currency.getCurrentBalance() - transaction.amount) < 0) {
                                return false;
                            }
                        }else{
                            return false;
                        }
                        break;
                    case SourceInventory:
                        switch (transaction.type){
                            case TypeItem:
                                // The item must exist in game data for both add and subtract.
                                Item gameItem = PelradexGameDataManager.getInstance(context).getItem(transaction.entityId);
                                if(gameItem!=null){

                                    PlayerItem playerItem = userData.getInventory().getItemsMap().get(gameItem.getId());

                                    // If the player does not hold the item, a subtract passes this
                                    // check and is left to the SDK call.
                                    if(playerItem!=null && transaction.operation.equals(OperationSubtract) && (playerItem.getAmount() - transaction.amount) < 0){
                                            return false; //not enough of that item to subtract
                                    }
                                }else{
                                    return false; //item not present in game data
                                }
                                break;
                            case TypeUniqueItem:
                                // A null unique item fails for every operation.
                                if(transaction.uniquePlayerItem!=null){

                                    // An operation outside these three cases matches nothing and
                                    // passes validation.
                                    switch (transaction.operation){
                                        //if id not present -> add
                                        case OperationAdd: {
                                            if (userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) {
                                                return false;//unique item already exists
                                            }
                                            break;
                                        }
                                        //if id present -> subtract/update
                                        case OperationSubtract:
                                        case OperationUpdate: {
                                            if (!userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) {
                                                return false;//unique item doesn't exist
                                            }
                                            break;
                                        }
                                    }
                                }else{
                                    return false;//unique item null
                                }
                                break;
                            case TypeGacha:
                                // The same id keys the inventory and the game-data gacha lookup.
                                // It is accepted only if the player holds at least one, the
                                // game-data entry is a gacha, and the held item's content is not
                                // empty.
                                PlayerItem playerItem = userData.getInventory().getItemsMap().get(transaction.entityId);
                                Item item = PelradexGameDataManager.getInstance(context).getGacha(transaction.entityId);

                                if(playerItem==null || item==null || !item.isGacha() || playerItem.getAmount() < 1 || playerItem.getContent().isEmpty()){
                                    return false;
                                }
                                break;
                        }
                    break;
                }
            }

            LoggingUtil.d("Transactions valid");
            return true;
        }
    }

    /**
     * A plain record read by submit and validateTransactions. For unique items, entityId is 0 and
     * amount is not used; for the other types, uniquePlayerItem is null.
     */
    public static class Transaction{

        public String source;
        public String operation;
        public String type;
        public int amount;
        public int entityId;
        public UniquePlayerItem uniquePlayerItem;

        /**
         * The parameter order puts entityId before amount, while the fields declare amount first,
         * so callers must follow the parameter order.
         */
        public Transaction(String source, String operation, String type,int entityId, int amount, UniquePlayerItem uniquePlayerItem) {
            this.source = source;
            this.operation = operation;
            this.amount = amount;
            this.type = type;
            this.entityId = entityId;
            this.uniquePlayerItem = uniquePlayerItem;
        }
    }
}
