package com.sylevo.crushtheblock;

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
    }
}
