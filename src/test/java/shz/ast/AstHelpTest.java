/*
 * Checks the printed source of nodes built from dotted names and strings through the helper of a
 * Javac task with empty source, and checks that select refuses a name without a dot.
 */
package shz.ast;

import com.sun.tools.javac.util.List;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AstHelpTest {
    /**
     * Javac.help is a MethodHelp, so the AstHelp builders are tested through that subtype.
     */
    private final AstHelp ast = new Javac("").help;

    @Test
    void buildsNodesFromNames() {
        // With no initializer given, varDef uses the null literal.
        assertEquals("java.lang.String v = null", ast.varDef(0, "v", "java.lang.String").toString());
        assertEquals("int n = m", ast.varDef(0, "n", "int", ast.ident("m")).toString());
        // Dotted strings become field selects and plain strings become identifiers, both as the
        // callee and as arguments.
        assertEquals("a.b.c(x, java.lang.Integer.MAX_VALUE)", ast.apply("a.b.c", "x", "java.lang.Integer.MAX_VALUE").toString());
        assertEquals("this.v = a.f()", ast.assign("this.v", "a.f").toString());
        assertEquals("{\n    a.f();\n}", ast.block(List.of(ast.treeMaker.Exec(ast.apply("a.f")))).toString().trim());
        // The format arguments are applied, so "%s is %d" with "n" and 3 gives the message "n is
        // 3".
        assertEquals("throw new java.lang.IllegalStateException(\"n is 3\");",
                ast.Throw("java.lang.IllegalStateException", "%s is %d", "n", 3).toString());
        assertEquals("throw new IllegalStateException(\"n\");", ast.Throw("IllegalStateException", "n").toString());
        // A name without a dot becomes a bare identifier callee.
        assertEquals("f(x)", ast.apply("f", "x").toString());
    }

    @Test
    void selectNeedsADot() {
        assertThrows(IllegalStateException.class, () -> ast.select("v"));
    }
}
