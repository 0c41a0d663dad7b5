/*
 * Wraps one hocr string, fixed at construction, and exposes it through a getter and a readable
 * toString.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

public final class TextLayout {
    final String hocr;

    /**
     * The constructor stores the value unchecked, so a null hocr is kept and printed as "null".
     */
    public TextLayout(String hocr) {
        this.hocr = hocr;
    }

    public String getHocr() {
        return hocr;
    }

    @Override
    public String toString() {
        return "TextLayout{" +
                "hocr=" + hocr +
                '}';
    }
}
