/*
 * Stand-in for the Play Games client (a sign-in service); it shows no popups.
 */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    public void setViewForPopups(View view) {
    }
}
