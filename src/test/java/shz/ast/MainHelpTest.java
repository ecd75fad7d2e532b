/*
 * Tests MainHelp on source files written into a JUnit temporary directory. It checks that compile
 * writes class files into an output folder it creates, and that it reports compile errors or a
 * regular file given as output folder as IllegalArgumentException. It also checks that a folder of
 * jars can serve as the class path through libToCp.
 */
package shz.ast;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainHelpTest {
    @TempDir
    Path dir;

    private String source(String name, String code) throws IOException {
        // Writes the code as UTF-8 and returns the new file's path, ready to pass as a source
        // argument.
        return Files.write(dir.resolve(name), code.getBytes("UTF-8")).toString();
    }

    @Test
    void compilesFilesIntoJava8ClassFiles() throws IOException {
        final File out = dir.resolve("out/classes").toFile();
        // The non-ASCII literal checks that a UTF-8 source compiles, and out/classes does not
        // exist until compile runs.
        MainHelp.compile(" ", "", out, source("A.java", "class A { String s = \"编译\"; }"));
        final byte[] bytes = Files.readAllBytes(out.toPath().resolve("A.class"));
        // Byte 7 of a class file is the low byte of its major version, and 52 is the major version
        // of Java 8.
        assertEquals(52, bytes[7]);

        final IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> MainHelp.compile(null, (String) null, out, source("B.java", "class B { int x = \"s\"; }")));
        // The exception message carries javac's diagnostic text.
        assertTrue(e.getMessage().contains("incompatible types"), e.getMessage());

        final File plain = new File(source("plain.txt", ""));
        // plain is an existing regular file, so it cannot serve as the output folder.
        assertThrows(IllegalArgumentException.class, () -> MainHelp.compile(null, (String) null, plain, source("C.java", "class C { }")));
    }

    @Test
    void compilesAgainstAFolderOfJars() throws IOException {
        final File classes = dir.resolve("classes").toFile();
        // Builds classes/lib/L.class, which is then packed into l.jar.
        MainHelp.compile(null, (String) null, classes, source("L.java", "package lib; public class L { public static int one() { return 1; } }"));
        final File lib = dir.resolve("lib").toFile();
        final File jar = new File(lib, "l.jar");
        lib.mkdirs();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
            out.putNextEntry(new JarEntry("lib/L.class"));
            out.write(Files.readAllBytes(classes.toPath().resolve("lib/L.class")));
        }
        final File notes = new File(lib, "notes.txt");
        Files.write(notes.toPath(), new byte[0]);

        // libToCp turns each jar in the folder into its absolute path with a leading path
        // separator and drops notes.txt. It gives null for a regular file or a missing path.
        assertEquals(File.pathSeparator + jar.getAbsolutePath(), MainHelp.libToCp(lib));
        assertNull(MainHelp.libToCp(notes));
        assertNull(MainHelp.libToCp(new File(lib, "missing.jar")));

        final File out = dir.resolve("out").toFile();
        // Passing the lib folder as a File puts the jars it contains on the class path.
        MainHelp.compile(null, lib, out, source("U.java", "class U { int x = lib.L.one(); }"));
        assertTrue(new File(out, "U.class").isFile());
    }
}
