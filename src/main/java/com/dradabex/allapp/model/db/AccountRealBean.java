/*
 * Immutable holder; the id is null when no account is stored.
 */
package com.dradabex.allapp.model.db;

/**
 * The signed-in account.
 */
public class AccountRealBean {

    private final String userId;

    public AccountRealBean(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
