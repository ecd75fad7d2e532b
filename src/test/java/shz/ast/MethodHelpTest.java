/*
 * Tests MethodHelp on methods parsed from in-memory source. visit must apply a statement transform
 * at every nesting depth and keep all other structure, analysisValue splits a comma list of
 * constants into expressions, and cls maps parameter declarations to Class objects.
 */
package shz.ast;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class MethodHelpTest {
    /**
     * Parses the source and, when asked, analyzes it too. It returns the last member of the first
     * class, which is m in each source here.
     */
    private static JCTree.JCMethodDecl method(Javac javac, boolean analyze) throws Exception {
        final Iterable<? extends CompilationUnitTree> units = javac.task.parse();
        if (analyze) javac.task.analyze();
        return (JCTree.JCMethodDecl) ((JCTree.JCClassDecl) ((JCTree.JCCompilationUnit) units.iterator().next()).defs.head).defs.last();
    }

    @Test
    void visitRewritesEveryDepth() throws Exception {
        // m nests a() inside an if with else, a plain block, both for forms, while, do-while,
        // switch cases, try/catch/finally and synchronized.
        final Javac javac = new Javac("class T { void m(int[] xs, Object o) {"
                + " a(); if (o != null) { a(); } else { a(); } { a(); }"
                + " for (int i = 0; i < 2; i++) { a(); } for (int x : xs) { a(); }"
                + " while (o == null) { a(); } do { a(); } while (o == null);"
                + " switch (xs.length) { case 1: a(); break; default: a(); }"
                + " try { a(); } catch (RuntimeException e) { a(); } finally { a(); }"
                + " synchronized (o) { a(); } } }");
        final MethodHelp help = javac.help;
        final JCTree.JCBlock body = method(javac, false).body;
        final String before = body.toString();
        // Only statements that print exactly as "a();" become "b();", and every other statement is
        // returned as it is. The nested a() calls are therefore changed only if visit passes the
        // transform down and rebuilds each container.
        final Function<JCTree.JCStatement, JCTree.JCStatement> trans = stat -> stat.toString().equals("a();")
                ? help.treeMaker.Exec(help.treeMaker.Apply(List.nil(), help.ident("b"), List.nil()))
                : stat;
        final ListBuffer<JCTree.JCStatement> stats = new ListBuffer<>();
        for (JCTree.JCStatement stat : body.stats) help.visit(stats, stat, trans);
        final String after = help.block(stats.toList()).toString();
        assertFalse(after.contains("a()"));
        // Equality with the text-replaced original proves that no statement was lost, reordered or
        // wrapped.
        assertEquals(before.replace("a()", "b()"), after);
    }

    @Test
    void analysisValueGivesLiteralsAndSelects() {
        final MethodHelp help = new Javac("").help;
        final String value = "\" x \", java.lang.Integer.MAX_VALUE";
        // With true, the literal " x " is trimmed to "x". Both modes drop the blanks around each
        // item and turn the dotted name into a select.
        assertEquals("\"x\",java.lang.Integer.MAX_VALUE", help.analysisValue(value, true).toList().toString());
        assertEquals("\" x \",java.lang.Integer.MAX_VALUE", help.analysisValue(value, false).toList().toString());
        // A bare name such as MAX stays an identifier, and the order of the items is kept.
        assertEquals("MAX,\"x\"", help.analysisValue("MAX, \"x\"", true).toList().toString());
    }

    @Test
    void clsResolvesParameterTypes() throws Exception {
        final Javac javac = new Javac("class T { void m(int a, Integer b, String c, String[] d, int[] e,"
                + " java.util.List<String> f, java.util.Map.Entry<String, Integer> g, T h) { } }");
        final ArrayList<Class<?>> classes = new ArrayList<>();
        // Unlike the visit test, this source is analyzed before cls is called on each parameter.
        for (JCTree.JCVariableDecl param : method(javac, true).params) classes.add(javac.help.cls(param));
        // Integer comes back as int.class, generic types as their raw List and Map.Entry classes,
        // arrays as array classes, and T, which cannot be loaded, as null.
        assertEquals(Arrays.asList(int.class, int.class, String.class, String[].class, int[].class,
                java.util.List.class, Map.Entry.class, null), classes);
    }
}
