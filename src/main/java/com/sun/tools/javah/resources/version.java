/*
 * Provides a fixed resource bundle whose keys full, jdk and release map to the version strings for
 * javah.
 */
package com.sun.tools.javah.resources;

import java.util.ListResourceBundle;

/**
    * javah,version
    */
public final class version extends ListResourceBundle {
    @Override
    protected final Object[][] getContents() {
        return new Object[][] {
                {"full",    "1.8.0_131-b11"},
                {"jdk",     "1.8.0_131"},
                {"release", "1.8.0_131"}
        };
    }
}
