/*
 * A reward's id, external id, type and amount as public fields.
 */
package io.pelradex.sdk.models.reward;

public class Reward {
    public int id;
    public String externalId;
    public String type;
    public int amount;
}
