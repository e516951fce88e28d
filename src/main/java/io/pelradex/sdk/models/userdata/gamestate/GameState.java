/*
 * Holds one game state's access label and its data string.
 */
package io.pelradex.sdk.models.userdata.gamestate;

public class GameState {
    private String access;
    private String data;

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Copies both fields onto a new object; strings are immutable, so later setter calls on the
     * copy leave the original unchanged.
     */
    public GameState clone() {
        GameState copy = new GameState();
        copy.access = access;
        copy.data = data;
        return copy;
    }
}
