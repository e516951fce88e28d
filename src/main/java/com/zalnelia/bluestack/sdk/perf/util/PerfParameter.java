/*
 * Each constant carries a fixed key string, all sharing the "mngperf:" prefix, which the
 * constructor stores and getKey returns unchanged.
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum PerfParameter {
    CLICK("mngperf:click"),
    DEVICEID("mngperf:deviceid"),
    LAT("mngperf:userlat"),
    LAN("mngperf:userlon"),
    ADID("mngperf:adid"),
    LOCAL("mngperf:locale"),
    OS("mngperf:os"),
    OSVERSION("mngperf:osVersion"),
    PACKAGE_NAME("mngperf:bundleId"),
    PLACEMENT_ID("mngperf:placementid"),
    GENDER("mngperf:gender"),
    AGE("mngperf:age"),
    CONNEXION("mngperf:connexion"),
    CARRIER("mngperf:carrier"),
    ZIP("mngperf:zip"),
    PUBLISHER_ID("mngperf:publisherid"),
    RANDOM_ID("mngperf:randomid");

    /**
     * Private and assigned only in the constructor, so each constant's key stays as declared
     * above.
     */
    private  String key;

    PerfParameter(String key){
        this.key = key;
    }

    public String getKey(){
        return key;
    }
}
