/*
 * Builds javac syntax tree nodes from plain strings, using the held TreeMaker to create nodes and
 * the Names table to intern identifiers. Every builder that takes a name applies one rule: a
 * string containing a dot becomes a chain of field selections through select, and any other string
 * becomes a single identifier. The basic builders ident, select and varDef feed the compound ones,
 * so apply, assign, newClass and Throw resolve their targets and arguments the same way.
 */
package shz.ast;

import com.sun.tools.javac.code.TypeTag;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.Names;

import java.util.Arrays;

public class AstHelp {
    /**
     * Shared with subclasses, which build their nodes through the same factory and name table;
     * both fields are public and can be replaced after construction.
     */
    public TreeMaker treeMaker;
    public Names names;

    public AstHelp(TreeMaker treeMaker, Names names) {
        this.treeMaker = treeMaker;
        this.names = names;
    }

    public final JCTree.JCIdent ident(String name) {
        return treeMaker.Ident(names.fromString(name));
    }

    /**
     * Builds the selection chain from left to right, so "a.b.c" becomes Select(Select(Ident a, b),
     * c). A string without a dot throws IllegalStateException, which is why callers check for a
     * dot first and fall back to ident.
     */
    public final JCTree.JCFieldAccess select(String expr) {
        String[] parts = expr.split("\\.");
        if (parts.length == 1) throw new IllegalStateException();
        JCTree.JCFieldAccess res = treeMaker.Select(ident(parts[0]), names.fromString(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            res = treeMaker.Select(res, names.fromString(parts[i]));
        }
        return res;
    }

    /**
     * A null initializer is replaced by a null literal (TypeTag.BOT), so the declaration always
     * gets an initializer: passing null yields the equivalent of T name = null, never a bare
     * declaration.
     */
    public final JCTree.JCVariableDecl varDef(long flags, String name, JCTree.JCExpression type, JCTree.JCExpression val) {
        return treeMaker.VarDef(
                treeMaker.Modifiers(flags),
                names.fromString(name),
                type,
                val == null ? treeMaker.Literal(TypeTag.BOT, null) : val
        );
    }

    /**
     * Same as the overload above, but the type is given as a string and resolved by the dot rule,
     * so "java.util.Map" becomes a selection chain and "int" a single identifier.
     */
    public final JCTree.JCVariableDecl varDef(long flags, String name, String type, JCTree.JCExpression val) {
        return treeMaker.VarDef(
                treeMaker.Modifiers(flags),
                names.fromString(name),
                type.contains(".") ? select(type) : ident(type),
                val == null ? treeMaker.Literal(TypeTag.BOT, null) : val
        );
    }

    /**
     * Declares the variable with a null initializer through the overload above.
     */
    public final JCTree.JCVariableDecl varDef(long flags, String name, String type) {
        return varDef(flags, name, type, null);
    }

    /**
     * Builds a call with no explicit type arguments; the callee string follows the dot rule, so
     * "this.put" becomes a selection of put on this.
     */
    public final JCTree.JCMethodInvocation apply(String expr, List<JCTree.JCExpression> params) {
        return treeMaker.Apply(
                List.nil(),
                expr.contains(".") ? select(expr) : ident(expr),
                params
        );
    }

    /**
     * Each argument string becomes an identifier or a selection, never a literal:
     * apply("log.info", "msg") builds log.info(msg). With no arguments it delegates with an empty
     * list.
     */
    public final JCTree.JCMethodInvocation apply(String expr, String... params) {
        if (params.length == 0) return apply(expr, List.nil());
        return apply(
                expr,
                List.from(Arrays
                        .stream(params)
                        .map(param -> param.contains(".") ? select(param) : ident(param))
                        .toArray(JCTree.JCExpression[]::new)));
    }

    public final JCTree.JCAssign assign(String expr, JCTree.JCExpression val) {
        return treeMaker.Assign(expr.contains(".") ? select(expr) : ident(expr), val);
    }

    /**
     * Assigns the result of a call built by apply to the target; for example assign("this.x",
     * "init") builds this.x = init().
     */
    public final JCTree.JCAssign assign(String expr, String expr2, List<JCTree.JCExpression> params) {
        return treeMaker.Assign(expr.contains(".") ? select(expr) : ident(expr), apply(expr2, params));
    }

    public final JCTree.JCAssign assign(String expr, String expr2, String... params) {
        return treeMaker.Assign(expr.contains(".") ? select(expr) : ident(expr), apply(expr2, params));
    }

    /**
     * Creates an instance creation expression with no outer instance, no type arguments and no
     * anonymous body; the class name follows the dot rule.
     */
    public JCTree.JCNewClass newClass(String name, List<JCTree.JCExpression> args) {
        return treeMaker.NewClass(
                null,
                List.nil(),
                name.contains(".") ? select(name) : ident(name),
                args,
                null
        );
    }

    public final JCTree.JCBlock block(long flags, List<JCTree.JCStatement> stats) {
        return treeMaker.Block(flags, stats);
    }

    /**
     * Uses flags 0, giving a plain block rather than, for example, a static initializer.
     */
    public final JCTree.JCBlock block(List<JCTree.JCStatement> stats) {
        return block(0, stats);
    }

    /**
     * The message is formatted at build time with String.format and stored as one string literal,
     * so Throw("IllegalStateException", "bad %s", "x") builds throw new IllegalStateException("bad
     * x").
     */
    public final JCTree.JCThrow Throw(String name, String format, Object... args) {
        return treeMaker.Throw(newClass(name, List.of(treeMaker.Literal(String.format(format, args)))));
    }
}
