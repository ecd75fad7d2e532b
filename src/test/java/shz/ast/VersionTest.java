/*
 * Checks that the version resource bundles of javadoc and javah load from the class path, and that
 * the full, jdk and release strings match one fixed expected value.
 */
package shz.ast;

import org.junit.jupiter.api.Test;

import java.util.ResourceBundle;

import static org.junit.jupiter.api.Assertions.assertEquals;

class VersionTest {
    @Test
    void bundlesOfToolsGoneFromJdk17ComeFromTheJar() {
        for (String tool : new String[]{"javadoc", "javah"}) {
            final ResourceBundle bundle = ResourceBundle.getBundle("com.sun.tools." + tool + ".resources.version");
            assertEquals("1.8.0_131-b11 1.8.0_131 1.8.0_131",
                    bundle.getString("full") + " " + bundle.getString("jdk") + " " + bundle.getString("release"));
        }
    }
}
