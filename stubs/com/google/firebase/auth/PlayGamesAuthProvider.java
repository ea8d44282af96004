/*
 * Stand-in for Firebase's Play Games credential provider (a sign-in service).
 */
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
