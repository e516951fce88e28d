package gamebackend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game backend's server-driven features, part of {@link GameBackend}: accounts
 * and the tokens it hands out (an event with any other token is refused with 401), the daily
 * bonus, splash screens, more apps, localization, asset bundles and token claims. Each answer is
 * worked out from the event and the data files (data/accounts.json, dailyBonus.json,
 * splashscreens.json, moreApps.json, localization.json, assetBundles.json, tokens.json); the
 * overlay pages in data/overlays are served by GET, and their addresses in answers point here.
 */
class ServerFeatures {
    private final Path data;
    private final String baseUrl;
    private final Map<String, String> accounts = new HashMap<>();
    private final Set<String> spilTokens = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Integer> bonusesCollected = new HashMap<>();
    private final Map<String, LocalDate> lastCollect = new HashMap<>();
    private final Set<String> claimedTokens = new HashSet<>();
    private final Map<String, Set<Integer>> offeredCampaigns = new HashMap<>();

    ServerFeatures(Path data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    /** An event carrying a token this backend did not hand out, or took back. */
    boolean unauthorized(GameBackend.Request request) {
        String token = request.form.get("spilToken");
        return token != null && !spilTokens.contains(token);
    }

    /** Serves data/overlays/&lt;page&gt; to a GET of /overlays/&lt;page&gt;; false for anything else. */
    boolean servePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod()) || !path.startsWith("/overlays/")) {
            return false;
        }
        Path page = data.resolve("overlays").resolve(path.substring("/overlays/".length())).normalize();
        boolean found = page.startsWith(data.resolve("overlays")) && Files.isRegularFile(page);
        byte[] body = found ? Files.readAllBytes(page) : "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return true;
    }

    /** The answer to an event of these features, or null for any other event. */
    synchronized JSONObject answer(GameBackend.Request request) throws JSONException, IOException {
        switch (request.eventName) {
            case "userLogin":
                return login(request.customData);
            case "userLogout":
            case "userPlayAsGuest":
                spilTokens.remove(request.form.get("spilToken"));
                return response("authentication", request.eventName, "logout", new JSONObject());
            case "requestDailyBonus":
                return requestDailyBonus(request.data.optString("uid"));
            case "collectDailyBonus":
                return collectDailyBonus(request.data.optString("uid"));
            case "requestSplashscreen":
                return requestSplashscreen(request.data.optString("uid"), request.customData.optString("type", null));
            case "requestMoreApps":
                return requestMoreApps(request.packageName);
            case "requestLocalization":
                return requestLocalization(request.customData.optString("locale"));
            case "requestAssetBundles":
                return requestAssetBundles();
            case "claimToken":
                return claimToken(request.customData.optString("token", null), request.customData.optString("rewardType", null));
            default:
                return null;
        }
    }

    /**
     * A known account logs in with its social token (an account service's login gives the token
     * alone); an unknown one is registered; a missing id or token, or a token of another account,
     * is an error.
     */
    private JSONObject login(JSONObject login) throws JSONException, IOException {
        String provider = login.isNull("socialProvider") ? null : login.getString("socialProvider");
        String socialId = login.isNull("socialId") ? null : login.getString("socialId");
        String socialToken = login.isNull("socialToken") ? null : login.getString("socialToken");
        if (accounts.isEmpty()) {
            JSONArray known = read("accounts.json").getJSONArray("accounts");
            for (int i = 0; i < known.length(); i++) {
                JSONObject account = known.getJSONObject(i);
                accounts.put(account.getString("socialProvider") + "/" + account.getString("socialId"), account.getString("socialToken"));
            }
        }
        for (Map.Entry<String, String> account : accounts.entrySet()) {
            if (socialId == null && account.getKey().startsWith(provider + "/") && account.getValue().equals(socialToken)) {
                socialId = account.getKey().substring(provider.length() + 1);
            }
        }
        if (provider == null || socialId == null || socialToken == null) {
            return response("authentication", "userLogin", "error", new JSONObject().put("error", "missing login data"));
        }
        String key = provider + "/" + socialId;
        String expected = accounts.putIfAbsent(key, socialToken);
        if (expected != null && !expected.equals(socialToken)) {
            return response("authentication", "userLogin", "error", new JSONObject().put("error", "invalid social token"));
        }
        String spilToken = UUID.randomUUID().toString();
        spilTokens.add(spilToken);
        return response("authentication", "userLogin", expected == null ? "register" : "login",
                new JSONObject().put("spilToken", spilToken).put("socialProvider", provider).put("socialId", socialId));
    }

    /** The bonus of the player's next day, unless collected today. */
    private JSONObject requestDailyBonus(String uid) throws JSONException, IOException {
        if (LocalDate.now(ZoneOffset.UTC).equals(lastCollect.get(uid))) {
            return response("overlay", "dailybonus", "notavailable", new JSONObject());
        }
        JSONObject config = read("dailyBonus.json");
        config.put("url", baseUrl + config.getString("url"));
        config.put("day", bonusesCollected.getOrDefault(uid, 0) % config.getJSONArray("days").length() + 1);
        return response("overlay", "dailybonus", "show", config);
    }

    private JSONObject collectDailyBonus(String uid) throws JSONException, IOException {
        if (LocalDate.now(ZoneOffset.UTC).equals(lastCollect.get(uid))) {
            return response("reward", "collectDailyBonus", "error", new JSONObject().put("error", "already collected today"));
        }
        JSONArray days = read("dailyBonus.json").getJSONArray("days");
        int collected = bonusesCollected.getOrDefault(uid, 0);
        bonusesCollected.put(uid, collected + 1);
        lastCollect.put(uid, LocalDate.now(ZoneOffset.UTC));
        return response("reward", "collectDailyBonus", "collect", new JSONObject().put("collectibles", days.getJSONArray(collected % days.length())));
    }

    /**
     * The campaign of the highest priority not yet offered to the player, of the requested type
     * when one is given.
     */
    private JSONObject requestSplashscreen(String uid, String type) throws JSONException, IOException {
        JSONArray campaigns = read("splashscreens.json").getJSONArray("splashscreens");
        Set<Integer> offered = offeredCampaigns.computeIfAbsent(uid, k -> new HashSet<>());
        JSONObject best = null;
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.getJSONObject(i);
            if ((type == null || type.equals(campaign.getString("type"))) && !offered.contains(campaign.getInt("campaignId"))
                    && (best == null || campaign.getInt("priority") > best.getInt("priority"))) {
                best = campaign;
            }
        }
        if (best == null) {
            return response("overlay", "splashscreen", "notavailable", new JSONObject());
        }
        offered.add(best.getInt("campaignId"));
        if (best.has("url")) {
            best.put("url", baseUrl + best.getString("url"));
        }
        return response("overlay", "splashscreen", "show", best);
    }

    /** The other apps of the catalogue; none besides the asking app is not available. */
    private JSONObject requestMoreApps(String packageName) throws JSONException, IOException {
        JSONObject moreApps = read("moreApps.json");
        JSONArray others = new JSONArray();
        JSONArray apps = moreApps.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (!packageName.equals(apps.getJSONObject(i).getString("packageName"))) {
                others.put(apps.getJSONObject(i));
            }
        }
        if (others.length() == 0) {
            return response("moreapps", "requestMoreApps", "notavailable", new JSONObject());
        }
        moreApps.put("apps", others).put("url", baseUrl + moreApps.getString("url"));
        return response("moreapps", "requestMoreApps", "show", moreApps);
    }

    /** The texts of the locale, or of its language ("de" for "de_DE"). */
    private JSONObject requestLocalization(String locale) throws JSONException, IOException {
        JSONObject locales = read("localization.json");
        String held = locales.has(locale) ? locale : locale.split("[_-]")[0];
        if (!locales.has(held)) {
            return response("localization", "requestLocalization", "notavailable", new JSONObject());
        }
        return response("localization", "requestLocalization", "request", new JSONObject().put("locale", held).put("texts", locales.getJSONObject(held)));
    }

    /** The bundles whose end date (seconds) has not passed, their addresses on this server. */
    private JSONObject requestAssetBundles() throws JSONException, IOException {
        JSONArray bundles = read("assetBundles.json").getJSONArray("assetBundles");
        JSONArray current = new JSONArray();
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject bundle = bundles.getJSONObject(i);
            if (bundle.getLong("endDate") > System.currentTimeMillis() / 1000) {
                current.put(bundle.put("url", baseUrl + bundle.getString("url")));
            }
        }
        return response("assetbundles", "requestAssetBundles", "request", new JSONObject().put("assetBundles", current));
    }

    /** A token of the list is worth its rewards once; an unknown or claimed one fails. */
    private JSONObject claimToken(String token, String rewardType) throws JSONException, IOException {
        JSONObject tokens = read("tokens.json").getJSONObject("tokens");
        JSONObject claim = new JSONObject().put("rewardType", rewardType);
        if (token == null || !tokens.has(token)) {
            claim.put("success", false).put("error", "unknown token");
        } else if (!claimedTokens.add(token)) {
            claim.put("success", false).put("error", "token already claimed");
        } else {
            claim.put("success", true).put("reward", tokens.getJSONArray(token));
        }
        return response("reward", "claimToken", "claim", claim);
    }

    private JSONObject read(String file) throws JSONException, IOException {
        return new JSONObject(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8));
    }

    private static JSONObject response(String type, String name, String action, JSONObject data) throws JSONException {
        return new JSONObject().put("type", type).put("name", name).put("action", action).put("data", data);
    }
}
