/*
 * Runs the javac compiler in-process on a set of source files and turns its outcome into
 * exceptions. The main compile builds an argument list with UTF-8 encoding, source and target
 * level 1.8, the output directory and, when not blank, a sourcepath and classpath. It then calls
 * Main.compile with a writer that collects all diagnostics. The second compile first turns a jar
 * file or a directory of jars into a classpath string through libToCp.
 */
package shz.ast;

import com.sun.tools.javac.Main;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 编译主类
 */
public final class MainHelp {
    /**
     * Instantiation is refused even through reflection; the class offers only static methods.
     */
    private MainHelp() {
        throw new IllegalStateException();
    }

    public static void compile(String sourcepath, String cp, File d, String... files) {
        // mkdirs returns false when the directory already exists, so only a directory that is
        // still absent after the attempt is rejected.
        if (!d.mkdirs() && !d.exists()) {
            throw new IllegalArgumentException();
        }
        final List<String> ps = new LinkedList<>();
        ps.add("-encoding");
        ps.add("utf-8");
        ps.add("-source");
        ps.add("1.8");
        ps.add("-target");
        ps.add("1.8");
        // A null, empty or whitespace-only sourcepath adds no option, since allMatch is true on an
        // empty string; the classpath check below works the same way.
        if (sourcepath != null && !sourcepath.chars().parallel().allMatch(Character::isWhitespace)) {
            ps.add("-sourcepath");
            ps.add(sourcepath);
        }
        if (cp != null && !cp.chars().parallel().allMatch(Character::isWhitespace)) {
            ps.add("-cp");
            ps.add(cp);
        }

        try {
            ps.add("-d");
            // getCanonicalPath can throw IOException, which is rethrown unchecked below.
            ps.add(d.getCanonicalPath());
            ps.addAll(Arrays.asList(files));
            final StringWriter sw = new StringWriter();
            // A nonzero exit status means compilation failed, and the collected diagnostics become
            // the exception message.
            if (Main.compile(ps.toArray(new String[0]), new PrintWriter(sw, true)) != 0) throw new IllegalArgumentException(sw.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void compile(String sourcepath, File lib, File d, String... files) {
        compile(sourcepath, libToCp(lib), d, files);
    }

    public static String libToCp(File file) {
        if (file == null || !file.exists()) return null;
        // Classpath entries are separated by ';' on Windows and ':' elsewhere, chosen from the
        // os.name property.
        final String sp = System.getProperty("os.name").toLowerCase().startsWith("win") ? ";" : ":";
        if (file.isFile()) {
            // A single jar yields one entry prefixed by the separator; any other single file
            // yields null.
            return file.getName().endsWith(".jar") ? sp + file.getAbsolutePath() : null;
        }

        final File[] files = file.listFiles();
        // Only the directory's top-level entries are scanned; subdirectories are not searched.
        if (files == null || files.length == 0) return null;

        // Jars are joined with the separator, which is also used as a prefix: a directory holding
        // a.jar and b.jar on Linux gives ":/dir/a.jar:/dir/b.jar", and a non-empty directory
        // without jars gives just the separator.
        return Arrays
                .stream(files)
                .filter(f -> f.getName().endsWith(".jar"))
                .map(File::getAbsolutePath)
                .collect(Collectors.joining(sp, sp, ""));
    }
}
