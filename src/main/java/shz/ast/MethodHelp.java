/*
 * Rewrites method body statements bottom-up while letting a caller-supplied function replace each
 * statement. visit dispatches on the statement kind: for if, block, loops, switch, try and
 * synchronized it walks the bodies first, rebuilds the statement with TreeMaker from its original
 * conditions and the rewritten bodies, and hands the rebuilt node to the function. Any other
 * statement goes to the function unchanged. Results are appended to the caller's buffer, and
 * visitBody flattens block bodies so each rebuilt body is a single block. analysisValue parses a
 * comma-separated value list into expressions, and cls maps a declared parameter type to a runtime
 * Class.
 */
package shz.ast;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Names;

import java.lang.reflect.Array;
import java.util.function.Function;

public class MethodHelp extends AstHelp {
    public MethodHelp(TreeMaker treeMaker, Names names) {
        super(treeMaker, names);
    }

    /**
     * Appends the transformed form of stat to statements. Inner statements are transformed before
     * their enclosing statement, and for compound kinds trans receives a newly built node, so
     * identity comparisons against the original tree fail for them. Conditions, selectors, loop
     * headers and try resources are reused as they are and are not walked.
     */
    public final void visit(ListBuffer<JCTree.JCStatement> statements, JCTree.JCStatement stat, Function<JCTree.JCStatement, JCTree.JCStatement> trans) {
        switch (stat.getKind()) {
            case IF: {
                final JCTree.JCIf jcIf = (JCTree.JCIf) stat;

                ListBuffer<JCTree.JCStatement> thenpart_stats = null;
                // A branch that is a single statement comes back wrapped in a block, so if (c)
                // x(); is rebuilt as if (c) { x'; } where x' is the transformed statement; a
                // missing else stays null.
                if (jcIf.thenpart != null) {
                    thenpart_stats = new ListBuffer<>();
                    visitBody(thenpart_stats, jcIf.thenpart, trans);
                }

                ListBuffer<JCTree.JCStatement> elsepart_stats = null;
                if (jcIf.elsepart != null) {
                    elsepart_stats = new ListBuffer<>();
                    visitBody(elsepart_stats, jcIf.elsepart, trans);
                }

                statements.append(trans.apply(treeMaker.If(
                        jcIf.cond,
                        thenpart_stats == null ? null : block(thenpart_stats.toList()),
                        elsepart_stats == null ? null : block(elsepart_stats.toList())
                )));
                break;
            }
            case BLOCK: {
                final JCTree.JCBlock jcBlock = (JCTree.JCBlock) stat;

                ListBuffer<JCTree.JCStatement> block_stats = null;
                // Statements of a nested block are visited one by one rather than through
                // visitBody, and the block keeps its original flags, so a static or plain block
                // stays what it was.
                if (jcBlock.stats != null) {
                    block_stats = new ListBuffer<>();

                    for (JCTree.JCStatement block_stat : jcBlock.stats) {
                        visit(block_stats, block_stat, trans);
                    }
                }

                statements.append(trans.apply(block(jcBlock.flags, block_stats == null ? null : block_stats.toList())));
                break;
            }
            case FOR_LOOP: {
                final JCTree.JCForLoop jcForLoop = (JCTree.JCForLoop) stat;

                ListBuffer<JCTree.JCStatement> forloop_stats = null;
                if (jcForLoop.body != null) {
                    forloop_stats = new ListBuffer<>();
                    visitBody(forloop_stats, jcForLoop.body, trans);
                }

                // Only the body is walked; the init and step statements are reused and never
                // passed to trans.
                statements.append(trans.apply(treeMaker.ForLoop(
                        jcForLoop.init,
                        jcForLoop.cond,
                        jcForLoop.step,
                        forloop_stats == null ? null : block(forloop_stats.toList())
                )));
                break;
            }
            case WHILE_LOOP: {
                final JCTree.JCWhileLoop jcWhileLoop = (JCTree.JCWhileLoop) stat;

                ListBuffer<JCTree.JCStatement> whileLoop_stats = null;
                if (jcWhileLoop.body!= null) {
                    whileLoop_stats = new ListBuffer<>();
                    visitBody(whileLoop_stats, jcWhileLoop.body, trans);
                }

                statements.append(trans.apply(treeMaker.WhileLoop(
                        jcWhileLoop.cond,
                        whileLoop_stats == null ? null : block(whileLoop_stats.toList())
                )));
                break;
            }
            case ENHANCED_FOR_LOOP: {
                final JCTree.JCEnhancedForLoop jcEnhancedForLoop = (JCTree.JCEnhancedForLoop)stat;

                ListBuffer<JCTree.JCStatement> enhancedForLoop_stats = null;
                if (jcEnhancedForLoop.body != null) {
                    enhancedForLoop_stats = new ListBuffer<>();
                    visitBody(enhancedForLoop_stats, jcEnhancedForLoop.body, trans);
                }

                statements.append(trans.apply(treeMaker.ForeachLoop(
                        jcEnhancedForLoop.var,
                        jcEnhancedForLoop.expr,
                        enhancedForLoop_stats == null ? null : block(enhancedForLoop_stats.toList())
                )));
                break;
            }
            case DO_WHILE_LOOP: {
                final JCTree.JCDoWhileLoop jcDoWhileLoop = (JCTree.JCDoWhileLoop) stat;

                ListBuffer<JCTree.JCStatement> dowhileLoop_stats = null;
                if (jcDoWhileLoop.body != null) {
                    dowhileLoop_stats = new ListBuffer<>();
                    visitBody(dowhileLoop_stats, jcDoWhileLoop.body, trans);
                }

                // TreeMaker.DoLoop takes the body before the condition, the reverse of the order
                // in which the do-while fields are read above.
                statements.append(trans.apply(treeMaker.DoLoop(
                        dowhileLoop_stats == null ? null : block(dowhileLoop_stats.toList()),
                        jcDoWhileLoop.cond
                )));
                break;
            }
            case SWITCH: {
                final JCTree.JCSwitch jcSwitch = (JCTree.JCSwitch) stat;

                // Each case is rebuilt from its kind, labels and body and passed to trans, whose
                // result is cast back to JCCase, so trans must return a case when given one or a
                // ClassCastException follows.
                ListBuffer<JCTree.JCCase> cases = null;
                if (jcSwitch.cases != null) {
                    cases = new ListBuffer<>();
                    for (JCTree.JCCase case_ : jcSwitch.cases) {
                        ListBuffer<JCTree.JCStatement> case_stats = null;
                        if (case_.stats != null) {
                            case_stats = new ListBuffer<>();
                            // Case statements form a plain list rather than a block, so they are
                            // visited directly instead of through visitBody.
                            for (JCTree.JCStatement case_stat : case_.stats) {
                                visit(case_stats, case_stat, trans);
                            }
                        }
                        cases.append((JCTree.JCCase) trans.apply(treeMaker.Case(
                                case_.caseKind,
                                case_.labels,
                                case_stats == null ? null : case_stats.toList(),
                                case_.body
                        )));
                    }
                }

                statements.append(trans.apply(treeMaker.Switch(
                        jcSwitch.selector,
                        cases == null ? null : cases.toList()
                )));
                break;
            }
            case TRY: {
                final JCTree.JCTry jcTry = (JCTree.JCTry)stat;

                ListBuffer<JCTree.JCStatement> trybody_stats = null;
                if (jcTry.body != null) {
                    trybody_stats = new ListBuffer<>();
                    visitBody(trybody_stats, jcTry.body, trans);
                }

                ListBuffer<JCTree.JCCatch> catchers = null;
                if (jcTry.catchers != null) {
                    catchers = new ListBuffer<>();

                    for (JCTree.JCCatch catch_stat : jcTry.catchers) {
                        ListBuffer<JCTree.JCStatement> trycatchers_body_stats = null;
                        if (catch_stat.body != null) {
                            trycatchers_body_stats = new ListBuffer<>();
                            visitBody(trycatchers_body_stats, catch_stat.body, trans);
                        }
                        // Catch clauses are rebuilt but not passed to trans, unlike switch cases;
                        // their rewritten body keeps the flags of the original catch block.
                        catchers.append(treeMaker.Catch(
                                catch_stat.param,
                                trycatchers_body_stats == null ? null : block(catch_stat.body.flags, trycatchers_body_stats.toList())
                        ));
                    }
                }

                ListBuffer<JCTree.JCStatement> tryfinalizer_stats = null;
                if (jcTry.finalizer != null) {
                    tryfinalizer_stats = new ListBuffer<>();
                    visitBody(tryfinalizer_stats, jcTry.finalizer, trans);
                }

                // Resources are reused unchanged; the body and finally blocks keep the flags of
                // the original blocks, which visitBody itself drops.
                statements.append(trans.apply(treeMaker.Try(
                        jcTry.resources,
                        trybody_stats == null ? null : block(jcTry.body.flags, trybody_stats.toList()),
                        catchers == null ? null : catchers.toList(),
                        tryfinalizer_stats == null ? null : block(jcTry.finalizer.flags, tryfinalizer_stats.toList())
                )));
                break;
            }
            case SYNCHRONIZED: {
                final JCTree.JCSynchronized jcSynchronized = (JCTree.JCSynchronized)stat;

                ListBuffer<JCTree.JCStatement> synchronized_stats = null;
                if (jcSynchronized.body != null) {
                    synchronized_stats = new ListBuffer<>();
                    visitBody(synchronized_stats, jcSynchronized.body, trans);
                }

                // The lock expression is reused; only the body is rewritten, keeping its original
                // block flags.
                statements.append(trans.apply(treeMaker.Synchronized(
                        jcSynchronized.lock,
                        synchronized_stats == null ? null : block(jcSynchronized.body.flags, synchronized_stats.toList())
                )));
                break;
            }
            // Everything else, including expression statements, declarations, returns and labeled
            // statements, reaches trans as the original node, so a loop under a label is not
            // walked.
            default: {
                statements.append(trans.apply(stat));
                break;
            }
        }
    }

    // 语句体是块时访问其中的语句, 避免重建后块中再套一层块
    private void visitBody(ListBuffer<JCTree.JCStatement> statements, JCTree.JCStatement body, Function<JCTree.JCStatement, JCTree.JCStatement> trans) {
        // A non-block body is visited as one statement. For a block, its statements are appended
        // directly and its flags are lost, which is why callers that must keep them pass the
        // original body's flags to block.
        if (!(body instanceof JCTree.JCBlock)) {
            visit(statements, body, trans);
            return;
        }
        for (JCTree.JCStatement stat : ((JCTree.JCBlock) body).stats) {
            visit(statements, stat, trans);
        }
    }

    /**
     * Splits s on commas and their surrounding whitespace. An item that starts or ends with a
     * double quote becomes a string literal with that quote removed; any other item becomes an
     * identifier or selection. With trim set, the input "a ", b.C, x gives the literal a, then
     * select of b.C, then ident of x. Commas inside quotes still split, so the quoted text "x,y"
     * yields two literals, x and y.
     */
    public final ListBuffer<JCTree.JCExpression> analysisValue(String s, boolean trim) {
        final ListBuffer<JCTree.JCExpression> array = new ListBuffer<>();
        final String[] sp = s.split("\\s*,\\s*");
        for (int j = 0; j < sp.length; j++) {
            final boolean start = sp[j].startsWith("\"");
            final boolean end = sp[j].endsWith("\"");
            if (!start && !end) {
                array.append(sp[j].contains(".") ? select(sp[j]) : ident(sp[j]));
            } else {
                if (start) sp[j] = sp[j].substring(1);
                if (end) sp[j] = sp[j].substring(0, sp[j].length() - 1);
                array.append(trim ? treeMaker.Literal(sp[j].trim()) : treeMaker.Literal(sp[j]));
            }
        }
        return array;
    }

    /**
     * Reads the attributed type (vartype.type), so the declaration must already be attributed.
     * Type arguments are cut at the first '<', so java.util.List<java.lang.String> resolves to
     * java.util.List.
     */
    public final Class<?> cls(JCTree.JCVariableDecl param) {
        String className = param.vartype.type.toString();
        int idx = className.indexOf('<');
        if (idx != -1) className = className.substring(0, idx);
        return forName(className);
    }

    /**
     * Wrapper names resolve to their primitive classes, so Integer and int both give int.class; an
     * unknown name gives null rather than an exception.
     */
    private Class<?> forName(String className) {
        switch (className) {
            case "boolean":
                return boolean.class;
            case "short":
                return short.class;
            case "char":
                return char.class;
            case "int":
                return int.class;
            case "long":
                return long.class;
            case "double":
                return double.class;
            case "byte":
                return byte.class;
            case "float":
                return float.class;
            case "void":
                return void.class;
            case "java.lang.Boolean":
                return boolean.class;
            case "java.lang.Byte":
                return byte.class;
            case "java.lang.Character":
                return char.class;
            case "java.lang.Short":
                return short.class;
            case "java.lang.Integer":
                return int.class;
            case "java.lang.Long":
                return long.class;
            case "java.lang.Float":
                return float.class;
            case "java.lang.Double":
                return double.class;
            case "java.lang.Void":
                return void.class;
            default: {
                boolean array = false;
                // Array names are peeled one dimension at a time and rebuilt from the component:
                // "int[][]" recurses to "int[]" and then "int", and Array.newInstance turns int
                // back into int[] and then int[][]. Because wrappers map to primitives,
                // "java.lang.Integer[]" gives int[].class.
                if (className.endsWith("[]")) {
                    className = className.substring(0, className.length() - 2);
                    array = true;
                } else if (className.startsWith("[L") && className.endsWith(";")) {
                    className = className.substring(2, className.length() - 1);
                    array = true;
                } else if (className.startsWith("[")) {
                    className = className.substring(1);
                    array = true;
                }
                if (array) {
                    Class<?> cls = forName(className);
                    if (cls == null) return null;
                    // A zero-length array is created only to obtain the array class for the
                    // resolved component.
                    return Array.newInstance(cls, 0).getClass();
                }
                try {
                    // Class.forName(String) loads through the defining loader of this class, so
                    // types not visible to that loader end in null.
                    return Class.forName(className);
                } catch (ClassNotFoundException e) {
                    // retry as a nested class: replace the last '.' with '$'
                    int idx = className.lastIndexOf('.');
                    // The index check skips a name ending in a dot, which leaves no simple name to
                    // treat as nested.
                    if (idx != -1 && idx < className.length() - 1) {
                        // Only one nesting level is retried: "p.Outer.Inner" becomes
                        // "p.Outer$Inner", while a class nested two levels deep still gives null.
                        String innerClassName = className.substring(0, idx) + '$' + className.substring(idx + 1);
                        try {
                            return Class.forName(innerClassName);
                        } catch (ClassNotFoundException e1) {
                            return null;
                        }
                    }
                    return null;
                }
            }
        }
    }
}
