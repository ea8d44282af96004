/*
 * Stand-in for Play Core's update types (an app-store service).
 */
package com.google.android.play.core.install.model;

public class AppUpdateType {
    public static final int IMMEDIATE = 1;
}
