/*
 * Stand-in for a Play Games saved game's metadata (a sign-in service).
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
}
