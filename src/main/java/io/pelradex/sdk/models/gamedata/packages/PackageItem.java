/*
 * Holds a package entry's type, value and original value. All three are strings, so a reader
 * needing a number must parse it.
 */
package io.pelradex.sdk.models.gamedata.packages;

public class PackageItem {
    private String type;
    private String value;
    private String originalValue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public void setOriginalValue(String originalValue) {
        this.originalValue = originalValue;
    }
}
