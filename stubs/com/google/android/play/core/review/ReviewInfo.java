/*
 * Stand-in for Play Core's review information (an app-store service).
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
