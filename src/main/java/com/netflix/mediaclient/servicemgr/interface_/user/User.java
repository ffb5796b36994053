/*
 * Holds the signed-in account's GUID and email, each set once in the constructor and never checked
 * for null; toString prints both.
 */
package com.netflix.mediaclient.servicemgr.interface_.user;

/**
 * The account holder of the signed-in account.
 */
public class User {
    private final String userGuid;
    private final String email;

    public User(String userGuid, String email) {
        this.userGuid = userGuid;
        this.email = email;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "User(userGuid=" + userGuid + ", email=" + email + ")";
    }
}
