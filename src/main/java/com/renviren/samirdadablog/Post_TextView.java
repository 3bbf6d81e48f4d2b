package com.renviren.samirdadablog;

/**
 * Holds the screen width that DynamicPost fits post images to.
 */
public class Post_TextView {
    static double wt;
}
