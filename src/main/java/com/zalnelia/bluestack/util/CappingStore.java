/*
 * Persists capping state per placement id as two text records: the live status, and the settings
 * it was last checked against.
 */
package com.zalnelia.bluestack.util;

public interface CappingStore {

    String getCurrentCapping(String pid);

    void setCurrentCapping(String pid, String capping);

    String getCurrentCappingLast(String pid);

    void setCurrentCappingLast(String pid, String capping);

}
