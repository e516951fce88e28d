/*
 * Keeps a player's wallet as currencies in a concurrent map keyed by id and in a list, plus an
 * offset and a logic string. updateCurrency writes deltas and balances into the map entries. For
 * output, BuildForJson copies the map values into the list of a fresh wallet, and toJson removes
 * the map from the Gson output, so only the list is serialized.
 */
package io.pelradex.sdk.models.userdata.wallet;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallet {

    private String logic;
    private long offset;
    private ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap = new ConcurrentHashMap<>();
    private ArrayList<PlayerCurrency> currencies = new ArrayList<>();


    /**
     * The new wallet's list holds the same PlayerCurrency objects as this map, and its own map
     * stays empty. Entries already in this wallet's list are not carried over.
     */
    public Wallet BuildForJson(){
        Wallet wallet = new Wallet();
        wallet.currencies.addAll(currenciesMap.values());
        wallet.setOffset(offset);
        wallet.setLogic(logic);
        return wallet;
    }

    public Wallet clone(){
        Wallet wallet = new Wallet();

        if(currenciesMap!=null) {
            // Map values are put by reference, so both wallets share those PlayerCurrency objects.
            // List entries below go through PlayerCurrency.clone() instead.
            for (Map.Entry element : currenciesMap.entrySet()) {
                wallet.getCurrenciesMap().put((Integer) element.getKey(), (PlayerCurrency) element.getValue());
            }
        }

        if(currencies!=null){
            for(PlayerCurrency currency: currencies)
                wallet.getCurrencies().add(currency.clone());
        }

        wallet.setOffset(offset);
        wallet.setLogic(logic);
        return wallet;
    }

    public ArrayList<PlayerCurrency> getCurrencies() {
        return currencies;
    }

    public ConcurrentHashMap<Integer, PlayerCurrency> getCurrenciesMap() {
        return currenciesMap;
    }

    public String getLogic() {
        return logic;
    }

    public long getOffset() {
        return offset;
    }


    public void setCurrencies(ArrayList<PlayerCurrency> currencies) {
        this.currencies = currencies;
    }

    public void setCurrenciesMap(ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap) {
        this.currenciesMap = currenciesMap;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public JSONObject toJson(Gson gson){
        try {
            // Gson writes every field, then the map key is dropped. Returns null if the Gson text
            // cannot be parsed as a JSONObject.
            JSONObject walletObject = new JSONObject(gson.toJson(this));
            walletObject.remove("currenciesMap");
            return walletObject;
        }catch (JSONException je){
            je.printStackTrace();
        }
        return null;
    }

    public void updateCurrency(PlayerCurrency currency){
        // If the id is not in the map, get returns null and this throws NullPointerException
        // before anything is written.
        currenciesMap.get(currency.getId()).setDelta(currency.getDelta());
        currenciesMap.get(currency.getId()).setCurrentBalance(currency.getCurrentBalance());
    }

    public void updateCurrency(ArrayList<PlayerCurrency> currenciesList){
        for (int i = 0; i < currenciesList.size(); i++) {
            PlayerCurrency currency = currenciesList.get(i);
            // Entries are applied in list order. The first id missing from the map throws, so
            // earlier entries stay updated and later ones are skipped.
            currenciesMap.get(currency.getId()).setDelta(currency.getDelta());
            currenciesMap.get(currency.getId()).setCurrentBalance(currency.getCurrentBalance());
        }
    }
}
