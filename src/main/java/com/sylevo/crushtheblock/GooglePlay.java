/*
 * Connects the game's web view to Google Play Games and Firebase, handling sign-in and a single
 * cloud save slot named "game". The constructor immediately attempts a silent sign-in and falls
 * back to the interactive sign-in screen if that fails. A successful Play Games sign-in then signs
 * in to Firebase, which sets the login flag and notifies the page. saveData and loadData open the
 * snapshot with the account stored at sign-in. They report back by running JavaScript in the
 * activity's web view, passing the caller's callback id through jsString.
 */
package com.sylevo.crushtheblock;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;

public class GooglePlay {
    private MainActivity activity;
    /**
     * Set to true only after the Firebase sign-in succeeds; nothing in this class sets it back to
     * false.
     */
    private boolean isLogin;
    /**
     * Passed to startActivityForResult so the activity can recognise the sign-in result when it
     * comes back.
     */
    private static final int RC_SIGN_IN = 543;

    private GoogleSignInClient googleSignInClient;
    private GoogleSignInOptions gso;
    private GoogleSignInAccount googleSignInAccount;

    private FirebaseAuth mAuth;

    public GooglePlay(MainActivity activity) {

        this.activity = activity;
        this.isLogin = false;

        mAuth = FirebaseAuth.getInstance();

        // Requests a server auth code for the web client id, which firebaseAuthWithPlayGames
        // exchanges for a Firebase credential, and the Drive app-data scope that saved-game
        // snapshots use.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(activity.getString(R.string.google_web_client_id))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build();

        googleSignInClient = GoogleSignIn.getClient(this.activity, gso);
        signInSilently();
    }

    /**
     * Returns the flag as the text "true" or "false" rather than a boolean.
     */
    public String getIsLogin()
    {
        return String.valueOf(isLogin);
    }

    public String getUID(){
        return mAuth.getCurrentUser().getUid();
    }

    public String getDisplayName(){
        return mAuth.getCurrentUser().getDisplayName();
    }

    /**
     * Stores the account so that saveData and loadData can use it later. It then exchanges the
     * account's server auth code for a Play Games credential and signs in to Firebase. If that
     * sign-in fails, nothing is reported and isLogin stays false.
     */
    public void firebaseAuthWithPlayGames(GoogleSignInAccount acct)
    {
        googleSignInAccount = acct;
        GamesClient gamesClient = Games.getGamesClient(this.activity, googleSignInAccount);
        // Anchors Play Games popups, such as the sign-in greeting, to the activity's root content
        // view.
        gamesClient.setViewForPopups(this.activity.findViewById(android.R.id.content));
        AuthCredential credential = PlayGamesAuthProvider.getCredential(googleSignInAccount.getServerAuthCode());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this.activity, task -> {
                    if(task.isSuccessful()) {
                        isLogin = true;
                        activity.getWebView().loadUrl("javascript: WG.Native._socialLoginFunction('success')");
                    }
                });
    }

    /**
     * If a previously granted account is available, it is used without any UI. Otherwise the
     * interactive sign-in screen is shown.
     */
    public void signInSilently(){
        googleSignInClient.silentSignIn().addOnCompleteListener(this.activity, task -> {
            if(task.isSuccessful())
            {
                googleSignInAccount = task.getResult();
                this.firebaseAuthWithPlayGames(googleSignInAccount);
            }
            else
            {
                this.startSignInIntent();
            }
        });
    }

    /**
     * The result of this screen is delivered to the activity's onActivityResult with request code
     * RC_SIGN_IN, not to this class.
     */
    public void startSignInIntent()
    {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this.activity, gso);
        Intent intent = signInClient.getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Writes the bytes into the open snapshot and commits them with the description. Committing
     * also closes the snapshot, so the caller must not use the snapshot afterwards. This method
     * uses the last signed-in account, not the stored googleSignInAccount field.
     */
    public Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data, String desc) {
        snapshot.getSnapshotContents().writeBytes(data);
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription(desc)
                .build();
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this.activity, GoogleSignIn.getLastSignedInAccount(this.activity));
        return snapshotsClient.commitAndClose(snapshot, metadataChange);
    }

    /**
     * Escapes every character that is not an ASCII letter or digit, so the result can sit inside a
     * single-quoted JavaScript literal. A null value becomes the text "null".
     */
    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Opens the "game" snapshot, creating it if absent, and overwrites its contents with the JSON.
     * The callback is resolved with 'success' or 'fail'. The JSON is encoded in the platform
     * default charset, which is UTF-8 on Android and matches the UTF-8 decoding in loadData.
     */
    public void saveData(String json, final String callbackId) {
        final String callbackArg = jsString(callbackId);
        mAuth.getCurrentUser();
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this.activity, googleSignInAccount);
        snapshotsClient.open("game",true, 3)
                .addOnCompleteListener(task -> {
                    try {
                        Snapshot snapshot = task.getResult().getData();
                        if(snapshot != null){
                            writeSnapshot(snapshot, json.getBytes(), "saveData").addOnCompleteListener(
                                    instantResult -> {
                                        if(instantResult.isSuccessful()) {
                                            activity.getWebView().loadUrl("javascript: WG.Native._resolve('" + callbackArg + "','success')");
                                        } else {
                                            instantResult.getException().printStackTrace();
                                            activity.getWebView().loadUrl("javascript: WG.Native._resolve('" + callbackArg + "','fail')");
                                        }
                                    });
                        }
                    }
                    catch (Exception e){
                        // Reached when getResult throws, for example when the open failed. In that
                        // case a second call reports saveFail('3') as well as resolving the
                        // callback with 'fail'.
                        e.printStackTrace();
                        activity.getWebView().loadUrl("javascript: WG.Native._resolve('" + callbackArg + "','fail')");
                        activity.getWebView().loadUrl("javascript: WG.Native.social.saveFail('3')");
                    }
                });
    }

    /**
     * Reads the "game" snapshot and resolves the callback with its text. Failure codes are sent
     * wrapped in double quotes, such as "fail_1", while success sends the escaped data itself.
     */
    public void loadData(final String callbackId) {
        final String callbackArg = jsString(callbackId);
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, googleSignInAccount);

        snapshotsClient.open("game",true, 3)
                .addOnFailureListener(e -> {
                    e.printStackTrace();
                    activity.getWebView().loadUrl("javascript: WG.Native._resolve('" + callbackArg + "','\"fail_1\"')");
                })
                .continueWith(task -> {
                    Snapshot readSnapshot;
                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                    readSnapshot = result.getData();
                    try{
                        byte[] data = readSnapshot.getSnapshotContents().readFully();
                        // The snapshot was only read, so it is released without committing
                        // anything.
                        snapshotsClient.discardAndClose(readSnapshot);
                        return data;
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        activity.getWebView().loadUrl("javascript: WG.Native._resolve('" + callbackArg + "','\"fail_2\"')");
                        return null;
                    }
                })
                .addOnCompleteListener(instantResult -> {
                    if(instantResult.isSuccessful()) {
                        byte[] data = instantResult.getResult();
                        try {
                            String dataString = new String(data, "UTF-8");
                            // An empty or newly created save is reported as an empty JSON object,
                            // so the page always receives parseable JSON.
                            if(dataString.equals("")){
                                dataString = "{}";
                            }
                            activity.getWebView().loadUrl("javascript: WG.Native._resolve('" + callbackArg + "','" + jsString(dataString) + "')");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            activity.getWebView().loadUrl("javascript: WG.Native._resolve('" + callbackArg + "','\"fail_3\"')");
                        }
                    } else {
                        instantResult.getException().printStackTrace();
                        activity.getWebView().loadUrl("javascript: WG.Native._resolve('" + callbackArg + "','\"fail_4\"')");
                    }
                });
    }
}
