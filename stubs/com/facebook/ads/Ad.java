/*
 * Stand-in for an Audience Network ad (an ad service).
 */
package com.facebook.ads;

public interface Ad {
}
