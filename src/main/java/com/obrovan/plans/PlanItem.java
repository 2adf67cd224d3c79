package com.obrovan.plans;

/**
 * One plan of the plan history, as the server sends it.
 */
public final class PlanItem {
    /**
     * Every field is the server's text, numbers and dates included.
     */
    public String id;
    public String iAccount;
    public String expiryDate;
    /**
     * "1" while subscribed.
     */
    public String subscriptionStatus;
    public String amount;
    public String created;
    public String flexiSpecialPackId;
    /**
     * "1" when the plan renews itself.
     */
    public String autoDebit;
    public String type;
    public String name;
    public String region;
}
