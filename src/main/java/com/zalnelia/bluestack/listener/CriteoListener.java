/*
 * Criteo failure and load callbacks keyed by placement id and unit type; load adds server, type,
 * size and mediation object.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.util.StackHB;

public interface CriteoListener {

    void failCriteo(String errorMessageNew, String placementId, String adUnitTypeNew, StackHB stack);

    void loadCriteo(String placementId, String adUnitTypeNew, StackHB stack, String adServer, String adType, String adSize, Object bluestackMediation);
}
