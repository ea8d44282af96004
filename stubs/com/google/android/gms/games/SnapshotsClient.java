/*
 * Stand-in for Play Games saved games (a sign-in service): each snapshot is a file named by the
 * account and the snapshot under the app's files/snapshots. A snapshot opens again only after
 * commitAndClose or discardAndClose.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SnapshotsClient {
    private static final Set<File> open = ConcurrentHashMap.newKeySet();
    private final Context context;
    private final GoogleSignInAccount account;

    SnapshotsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        File file = new File(context.getFilesDir(), "snapshots/" + account.getEmail() + "/" + name);
        try {
            if (!file.exists() && !createIfNotFound) {
                throw new IOException("no snapshot " + name);
            }
            byte[] data = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (!open.add(file)) {
                throw new IOException("snapshot " + name + " is already open");
            }
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(file, data)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        try {
            File file = snapshot.getFile();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), snapshot.getSnapshotContents().readFully());
            open.remove(file);
            return Tasks.forResult(new SnapshotMetadata());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        open.remove(snapshot.getFile());
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
