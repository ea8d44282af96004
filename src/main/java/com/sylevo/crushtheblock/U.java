/*
 * Lazily created holder-class singleton whose Log method writes debug messages under the tag
 * "HtoA".
 */
package com.sylevo.crushtheblock;

import android.util.Log;

public class U {

    private static class LazyHolder {
        public static final U uniqueInstance = new U();
    }

    public static U getInstance() {
        return U.LazyHolder.uniqueInstance;
    }

    private U() {
    }

    public void Log(String logStr) {
        Log.d("HtoA", logStr);
    }
}
