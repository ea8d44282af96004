/*
 * Hosts the game in a full-screen WebView and keeps its HTML client in the app's files/client
 * folder current before loading it. onCreate either loads the bundled asset page directly or,
 * after seeding files/client from bundled assets when those are newer, asks the server for the
 * current version and then loads as is, downloads a full zip, or replaces single files whose CRC32
 * differs. The stored "version" preference is the state these steps share, and the per-file path
 * counts outstanding downloads in needUpdateFileCount so the page loads when the last one reports
 * back. Activity results for sign-in, store purchases and the in-app update flow are routed here
 * as well.
 */
package com.sylevo.crushtheblock;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView description;
    private Handler mHandler;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is true exits the app.
     */
    private  boolean doubleBackToExitPressedOnce = false;
    private String gameName;
    /**
     * Downloads still outstanding in a per-file update; set to the list size before they start and
     * decremented by updateComplete, with the page loaded when it reaches 0.
     */
    private  int needUpdateFileCount = 0;
    /**
     * Set by any failed per-file download; while true, updateDoneCheck loads the page without
     * saving the new version.
     */
    private boolean updateFailed = false;
    private HtoA htoA;
    private ConstraintLayout constraintLayout;

    private OkHttpClient client;

    private FirebaseAuth mAuth;

    // Google Play SignIn Intent
    private static final int RC_SIGN_IN = 543;
    // OneStore Purchase Intent
    static final int RC_ONE_STORE = 1010;

    /**
     * Sets up the full-screen window, views, WebView and services, then picks the client source:
     * the bundled asset page when localClient is true, otherwise the files/client copy after a
     * server version check whose callbacks run off the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Hide the system bars again once they are shown
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                (visibility) -> {
                    // A cleared fullscreen bit means the bars are visible again, so all three
                    // flags are applied once more.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }
                }
        );

        // Must run before the downloads started in downloadClient and updateFile.
        PRDownloader.initialize(getApplicationContext());

        client = new OkHttpClient();

        mAuth = FirebaseAuth.getInstance();
        gameName = getString(R.string.game_name);

        /**
         * Loading View
         */
        constraintLayout = findViewById(R.id.loadingView);
        description = findViewById(R.id.description);
        progressBar = findViewById(R.id.progressBar);
        mHandler = new Handler();

        // Orientation Check
        String orientationCheck = getString(R.string.orientation);
        // Any value other than "portrait" or "landscape" leaves the manifest orientation as it is.
        if (orientationCheck.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientationCheck.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // SharedPreferences
        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The "0.0.0" default marks that no client has been installed into files/client; later
        // branches test for it.
        final String clientVersion = sharedPref.getString("version", "0.0.0");

        boolean localClient = Boolean.parseBoolean(getString(R.string.localClient));
        String useStore = getString(R.string.useStore);
        String mode = "live";
        // mode picks which key of the server's version reply is read and which client variant is
        // requested: "onestore" for that store setting, "live" for every other value.
        if(useStore.equals("onestore")){
            mode = "onestore";
        }
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        // Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // WebView
        webView = findViewById(R.id.webview);
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setAllowFileAccessFromFileURLs(true);
        webViewSettings.setAllowUniversalAccessFromFileURLs(true);
        // With this and the clearCache call below, updated client files are not served from the
        // WebView cache.
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.requestFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Pulls focus back to the WebView on each touch down or up so key input reaches the page;
        // returning false lets the WebView handle the touch normally.
        webView.setOnTouchListener((view, event) -> {
            switch (event.getAction()){
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_DOWN:
                    if (!view.hasFocus()){
                        view.requestFocus();
                    }
                    break;
            }
            return false;
        });

        webView.clearCache(true);
        webViewSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WGWebViewClient(getApplicationContext()));
        // Page scripts reach the Bridge object through the global name Android.
        webView.addJavascriptInterface(new Bridge(this), "Android");

        FirebaseMessaging.getInstance().subscribeToTopic("common");

        // Notification Agreement Firebase Cloud Messaging Settings
        NotificationAgreementSetting();
        // Android Version Check
        androidVersionCheck();

        htoA = new HtoA(this);

        if (localClient) {
            loadLocalWG();
        } else {
            final String localClientVersion = getString(R.string.localClientVersion);
            // Seeds files/client from bundled assets only when the bundled version is strictly
            // newer than the stored one, e.g. bundled "1.0.3" over stored "0.0.0"; the old folder
            // is removed first so no stale files remain.
            if(isRecentVersion(localClientVersion, clientVersion)) {
                cleanClient();
                createRootFolder();
                copyAssets("index.html");
                copyAssets("script");
                copyAssets("source");

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("version", localClientVersion);
                editor.commit();
            }

            // Re-read after the possible seeding, so a fresh install with bundled assets reports
            // the bundled version instead of "0.0.0" to the checks below.
            final String afterClientVersion = sharedPref.getString("version", "0.0.0");
            final String finalMode = mode;
            get(new Callback() {
                // With no client on disk there is nothing to load, so only the error is shown, on
                // the UI thread; otherwise the stored client is loaded without the update.
                @Override
                public void onFailure(Call call, IOException e) {
                    if(afterClientVersion.equals("0.0.0")) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                description.setText(getText(R.string.network_error));
                            }
                        });
                    }else {
                        loadWG();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseData = response.body().string();
                    try {
                        JSONObject json = new JSONObject(responseData);
                        // Throws JSONException when the reply lacks the mode key, which the catch
                        // below turns into the failure path.
                        final String serverVersion = json.getString(finalMode);
                        if(serverVersion.equals(afterClientVersion)) {
                            loadWG();
                        } else {
                            // No client on disk means a full zip download; an older installed
                            // client is patched file by file.
                            if(afterClientVersion.equals("0.0.0")) {
                                downloadClient(serverVersion, finalMode);
                            } else {
                                updateFileCheck(gameName, finalMode, serverVersion);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(call, new IOException(e));
                    }
                }
            });
        }
    }
    /**
     * Re-hides the navigation bar and resumes an immediate update that was already started, so
     * leaving and returning to the app does not skip it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Hide Navigation Bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Resume an update that is already in progress.
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // Request the update.
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            7777);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dispatches results by request code: sign-in, store purchase, and 7777 for the immediate
     * update flow started in androidVersionCheck and onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Google Play Login Activity Result
        if (requestCode == RC_SIGN_IN) {
            // Google Play Login
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            // Any exception while reading the account or casting the module ends the sign-in
            // handling without a message.
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                GooglePlay googlePlay = (GooglePlay) htoA.modules.get("GooglePlay");
                googlePlay.firebaseAuthWithPlayGames(account);
            } catch (Exception error) {
            }
        }

        // OneStore Purchase Activity Result
        else if(requestCode == RC_ONE_STORE) {
            if (resultCode == Activity.RESULT_OK) {
                OneStore oneStore = (OneStore) htoA.modules.get("Payment");
                oneStore.getPurchaseClient().handlePurchaseData(intent);
            }
        }
        else if (requestCode == 7777) {
            // The update was not completed, so the app is closed.
            if (resultCode != RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.need_update), Toast.LENGTH_SHORT).show();
                MainActivity.this.finish();
            }
        }

        // Runs for every request code after the branches above; the billing processor decides from
        // the code whether the result is its own, and results it does not take are passed to the
        // superclass.
        if (getString(R.string.useStore).equals("playstore")){
            if (htoA.modules.get("Payment") != null) {
                        // Playstore Payment Handle Result
                if (!((Payment) htoA.modules.get("Payment")).getBillingProcessor().handleActivityResult(requestCode, resultCode, intent)) {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    /**
     * Returns true only when a is strictly newer than b, comparing the first three dot-separated
     * parts as integers in order; e.g. a "1.2.10" against b "1.2.9" passes two equal parts and
     * returns true because 10 > 9. Equal versions return false, parts past the third are ignored,
     * and both strings need at least three numeric parts.
     */
    private boolean isRecentVersion(String a, String b) {
        String aa[] = a.split("\\.");
        String bb[] = b.split("\\.");

        if(!aa[0].equals(bb[0])) {
            if (Integer.parseInt(aa[0]) > Integer.parseInt(bb[0])) return true;
            else return false;
        }

        if(!aa[1].equals(bb[1])) {
            if (Integer.parseInt(aa[1]) > Integer.parseInt(bb[1])) return true;
            else return false;
        }

        if(!aa[2].equals(bb[2])) {
            if (Integer.parseInt(aa[2]) > Integer.parseInt(bb[2])) return true;
            else return false;
        }
        return false;
    }

    /**
     * Opens the consent screen only while no answer is stored and the useFCM string is "true"; the
     * Notification activity stores isInitPushMessage when answered, so it is not opened again
     * afterwards.
     */
    private void NotificationAgreementSetting() {
        // Load FCM SharedPreferences
        SharedPreferences firebaseCloudMessaging = getSharedPreferences("pushMessage", MODE_PRIVATE);
        Boolean isInitPushMessage = firebaseCloudMessaging.getBoolean("isInitPushMessage", false);
        String useFCM = getString(R.string.useFCM);

        if(isInitPushMessage == false && useFCM.equals("true")) {
            Intent open = new Intent(this, com.sylevo.crushtheblock.Notification.class);
            startActivity(open);
        }
    }

    /**
     * Asks the Play update service whether a newer build exists and, when an immediate update is
     * allowed, starts it with request code 7777; the result comes back through onActivityResult.
     */
    private void androidVersionCheck() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Request an immediate update.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                this,
                                7777);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches the whole client as client.zip in the files folder, then replaces files/client with
     * its contents; serverVersion is stored only after extraction succeeds, so a failed download
     * or extraction leaves the stored version unchanged.
     */
    private void downloadClient(String serverVersion, String mode) {
        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        description.post(() -> description.setText(getText(R.string.client_download)));
        String localDir = getFilesDir().getAbsolutePath();
        String url = "http://api.game.example:3000/get-client?name=" + gameName + "&mode=" + mode;

        PRDownloader.download(url, localDir, "client.zip")
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Percent of bytes received, e.g. 512 of 2048 bytes gives 25.0 and a bar
                        // value of 25; the double division does not throw when totalBytes is 0,
                        // and posting keeps the view change on the UI thread.
                        double per = ((double) progress.currentBytes / progress.totalBytes) * 100;
                        progressBar.post(() -> progressBar.setProgress((int) per));
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The old folder is removed before extraction so files dropped from the
                        // new client do not linger.
                        cleanClient();
                        ZipFile zipFile = new ZipFile(getFilesDir().getAbsolutePath() + "/client.zip");
                        try {
                            zipFile.extractAll(getFilesDir().getAbsolutePath()  + "/client/");

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("version", serverVersion);
                            editor.commit();

                            loadWG();
                        } catch (ZipException e) {
                            e.printStackTrace();
                        }
                    }

                    // Leaves the loading screen on the error message; nothing is loaded.
                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        description.setText(getText(R.string.network_error));
                    }
                });
    }

    /**
     * Loads the page bundled in the APK assets, skipping files/client and every version check.
     */
    private void loadLocalWG() {
        progressBar.setProgress(0);
        description.setText(getString(R.string.resource_loading));
        webView.loadUrl("file:///android_asset/index.html");
    }

    /**
     * Posted to the WebView's thread because it is called from network and download callbacks; the
     * page is read from files/client, so that folder must hold index.html first.
     */
    private void loadWG() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setProgress(0);
                    description.setText(getString(R.string.resource_loading));
                    webView.loadUrl("file://" + getFilesDir().getCanonicalPath()  + "/client/index.html");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes children before the directory itself because File.delete fails on a non-empty
     * directory; for a missing path delete just returns false.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] entries = file.listFiles();
            for (File entry : entries) deleteRecursive(entry);
        }

        file.delete();
    }


    /**
     * Copies an asset file or folder tree to the same relative path under files/client; e.g.
     * "script" holding "a.js" creates files/client/script and copies script/a.js to
     * files/client/script/a.js. Parent folders must exist, which is why createRootFolder runs
     * before the first call.
     */
    private void copyAssets(String path) {
        AssetManager assetManager = getAssets();
        String localDir = getFilesDir().getAbsolutePath();

        String[] assets = null;
        try {
            assets = assetManager.list(path);
            String localPath = localDir + "/client/" + path;
            // AssetManager.list gives an empty array for a plain file, so an empty listing is
            // opened and copied as a file.
            if (assets.length == 0) {
                InputStream in = assetManager.open(path);
                File outFile = new File(localPath);
                OutputStream out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                out.close();
            } else {
                // The folder is created before recursing so each child file has a parent; exists()
                // skips mkdirs after the first entry.
                for (int i = 0; i < assets.length; ++i) {
                    File file = new File(localPath);
                    if(!file.exists()) file.mkdirs();
                    copyAssets(path + "/" + assets[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createRootFolder() {
        String localDir = getFilesDir().getAbsolutePath();
        File outFile = new File(localDir + "/client");
        if(!outFile.exists()) outFile.mkdirs();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; the caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Removes the whole files/client tree, including the folder itself.
     */
    private void cleanClient() {
        String localDir = getFilesDir().getAbsolutePath();
        File outFile = new File(localDir + "/client");
        deleteRecursive(outFile);
    }

    public HtoA getHtoA() {
        return htoA;
    }

    public WebView getWebView() {
        return this.webView;
    }

    public FirebaseAnalytics getAnalytics() {
        return mFirebaseAnalytics;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
    public ConstraintLayout getConstraintLayout() {
        return constraintLayout;
    }

    /**
     * Queues an asynchronous request to the version endpoint with the game name as an encoded name
     * query parameter; the callback runs on an OkHttp worker thread, which is why callers move
     * view changes to the UI thread. The returned Call can be used to cancel it.
     */
    Call get(Callback callback) {

        HttpUrl.Builder urlBuilder = HttpUrl.parse("http://api.game.example:3000/version").newBuilder();

        urlBuilder.addQueryParameter("name", getString(R.string.game_name));
        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }
    /**
     * Exits only on a second back press within 2000 ms of the first; the first press just shows
     * the quit hint.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // finishAffinity closes this task's activities and System.exit then ends the process,
            // so the lines below do not run.
            finishAffinity();
            System.exit(0);
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.quit_game), Toast.LENGTH_SHORT).show();

        // The Handler posts to this thread's looper, so the flag is reset on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Compares files/client with a server map of relative path to CRC32 value: local files absent
     * from the map are deleted, while files with a different CRC and map entries with no local
     * file are downloaded again from the folder for serverVersion. The version is saved and the
     * page loaded once the last download reports back; a request or parse failure loads the
     * current client as it stands.
     */
    public void updateFileCheck(String gameName, String mode, String serverVersion) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://api.game.example:3000/structure?name=" + gameName + "&mode=" + mode)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed file check loads the stored client.
                loadWG();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                try {
                    JSONObject json = new JSONObject(responseData);

                    ArrayList<String> updateFiles = new ArrayList<String>();
                    ArrayList<File> deleteFiles = new ArrayList<File>();

                    // Get Local Files (Program Files)
                    List<File> listFiles = getListFiles(new File(getApplicationInfo().dataDir + "/files/client"));
                    for(int i = 0; i < listFiles.size(); i++) {
                        // Get File Path
                        File file = listFiles.get(i);
                        // The substring below drops everything through "/files/client/" after the
                        // package name: 14 is the length of that part, so
                        // ".../<package>/files/client/script/a.js" becomes "script/a.js", the form
                        // used as keys in the server map.
                        String filePath = file.getPath();

                        // Cut Path
                        filePath = filePath.substring(filePath.indexOf(getApplicationContext().getPackageName()) + getApplicationContext().getPackageName().length() + 14, filePath.length());

                        // isNull is true for a missing key or a JSON null, so files the server no
                        // longer lists are queued for deletion.
                        if (json.isNull(filePath)) {
                            deleteFiles.add(file);
                        }else {
                            // Both sides are decimal strings of the unsigned CRC32 value; removing
                            // the key leaves only server entries with no local file for the loop
                            // below.
                            String serverCRC = json.get(filePath) + "";
                            String clientCRC = getCrc(file);
                            json.remove(filePath);

                            if (!clientCRC.equals(serverCRC)) {
                                updateFiles.add(filePath);
                            }
                        }
                    }

                    // Remaining keys are files missing locally
                    Iterator<String> keys = json.keys();
                    // Keys left after the walk are files the server lists but the device lacks;
                    // keys that would resolve outside files/client are skipped.
                    while( keys.hasNext() ) {
                        String key = keys.next();
                        try {
                            json.get(key);
                            if (isInsideClientDir(key)) {
                                updateFiles.add(key);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    for(int i = 0; i < deleteFiles.size(); i++) {
                        deleteFiles.get(i).delete();
                    }

                    // Update Files...
                    needUpdateFileCount = updateFiles.size();
                    // With the count already set, this call loads at once when nothing needs
                    // downloading (count 0) and otherwise does nothing; each download then
                    // decrements the count, so the last one triggers the load.
                    updateDoneCheck(serverVersion);
                    for(int i = 0; i < updateFiles.size(); i++) {
                        updateFile(gameName, serverVersion, updateFiles.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * Resolves filePath against files/client after canonicalisation and accepts it only if it lies
     * strictly inside that folder; e.g. "../shared_prefs/x.xml" resolves to
     * files/shared_prefs/x.xml and is rejected, as is the folder itself. An IOException also
     * rejects.
     */
    private boolean isInsideClientDir(String filePath) {
        try {
            File base = new File(getFilesDir(), "client").getCanonicalFile();
            File target = new File(base, filePath).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns every regular file under parentDir, descending into subfolders; folders themselves
     * are not in the result.
     */
    private List<File> getListFiles (File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                inFiles.add(file);
            }
        }
        return inFiles;
    }
    /**
     * Streams the whole file through CRC32 and returns the checksum as a decimal string from 0 to
     * 4294967295, the form compared in updateFileCheck.
     */
    public String getCrc(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        CheckedInputStream check = new CheckedInputStream(inputStream, new CRC32());
        byte[] buffer = new byte[1024];
        // The empty loop is enough: each read updates the checksum, and the loop ends when read
        // returns -1 at end of stream.
        while(check.read(buffer) >= 0) {
        }
        check.close();
        return check.getChecksum().getValue() + "";
    }

    /**
     * Downloads one client file over the local copy, mirroring its relative path under
     * files/client; e.g. "script/lib/a.js" gives parseLocalDir "/script/lib", file name "a.js" and
     * the URL for that path under the game and version folder. Paths that leave files/client are
     * dropped before any request.
     */
    public void updateFile(String gameName, String version, String filePath) {
        if (!isInsideClientDir(filePath)) {
            return;
        }
        String[] parsedFilePath = filePath.split("/");
        String parseLocalDir = "";
        for(int i = 0; i < parsedFilePath.length - 1; i++) {
            parseLocalDir += "/" + parsedFilePath[i];
        }

        String localFileName = parsedFilePath[parsedFilePath.length - 1];
        String url = "http://cdn.game.example/games/" + gameName + "/" + version + "/" + filePath;

        String localDir = getFilesDir().getAbsolutePath() + "/client";
        localDir += parseLocalDir;

        PRDownloader.download(url, localDir, localFileName)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        double per = ((double) progress.currentBytes / progress.totalBytes) * 100;
                        progressBar.post(() -> progressBar.setProgress((int) per));
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Success and failure both report completion so the counter still reaches
                        // zero and the page loads; failure also marks the update so the version is
                        // not saved.
                        updateComplete(version);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        updateFailed = true;
                        updateComplete(version);
                    }
                });
    }

    /**
     * Called once per finished download, successful or not.
     */
    public void updateComplete(String version) {
        needUpdateFileCount--;
        updateDoneCheck(version);
    }
    /**
     * Loads the page once no downloads remain; reached from updateFileCheck with the initial count
     * and again after each download.
     */
    public void updateDoneCheck(String serverVersion) {
        if(needUpdateFileCount == 0){
            // After a failed download the version stays, so the next start checks the files again.
            if(!updateFailed) {
                SharedPreferences sharedPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("version", serverVersion);
                editor.commit();
            }
            loadWG();
        }
    }
}
