/*
 * Stand-in for Firebase Authentication (a sign-in service): signs in from a Play Games
 * credential, whose server auth code names the account, and keeps that user as the current one.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        String code = credential.serverAuthCode;
        if (code == null || !code.contains("/")) {
            return Tasks.forException(new IllegalArgumentException("invalid server auth code"));
        }
        String account = code.substring(code.indexOf('/') + 1);
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString(), account);
        return Tasks.forResult(currentUser);
    }
}
