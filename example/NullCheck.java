/*
 * An annotation processor that, in each round, rewrites every method with a body declared directly
 * in each root class so that the method first throws IllegalArgumentException("<param> is null")
 * for each parameter whose type is not resolved to a primitive class. init takes the javac Context
 * from the environment and builds one MethodHelp from its TreeMaker and Names, and process builds
 * all new nodes with it. Each body is rebuilt in a ListBuffer: a leading super(...) or this(...)
 * call comes first, then the checks, then the remaining statements. That list then replaces the
 * body's statements.
 */
import com.sun.source.util.Trees;
import com.sun.tools.javac.code.TypeTag;
import com.sun.tools.javac.processing.JavacProcessingEnvironment;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeInfo;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Context;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Names;
import shz.ast.MainHelp;
import shz.ast.MethodHelp;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Function;

/**
 * 示例: 为每个方法的非基本类型参数加上空值检查
 */
@SupportedAnnotationTypes("*")
public class NullCheck extends AbstractProcessor {
    /**
     * Maps each root element back to its javac syntax tree.
     */
    private Trees trees;
    private MethodHelp help;

    @Override
    public synchronized void init(ProcessingEnvironment env) {
        super.init(env);
        trees = Trees.instance(env);
        // The environment must be a JavacProcessingEnvironment, so the processor only works when
        // it runs inside javac.
        final Context context = ((JavacProcessingEnvironment) env).getContext();
        help = new MethodHelp(TreeMaker.instance(context), Names.instance(context));
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        for (Element root : roundEnv.getRootElements()) {
            for (JCTree def : ((JCTree.JCClassDecl) trees.getTree(root)).defs) {
                // Fields, nested classes and methods without a body, such as abstract or native
                // ones, are left untouched.
                if (!(def instanceof JCTree.JCMethodDecl) || ((JCTree.JCMethodDecl) def).body == null) continue;
                final JCTree.JCMethodDecl method = (JCTree.JCMethodDecl) def;
                // at sets the position on the shared maker, so every node built below reports the
                // body's source position.
                final TreeMaker treeMaker = help.treeMaker.at(method.body.pos);
                final ListBuffer<JCTree.JCStatement> stats = new ListBuffer<>();
                List<JCTree.JCStatement> body = method.body.stats;
                // 构造器中的 super(...)/this(...) 调用须是第一条语句, 检查放在其后
                if (body.nonEmpty() && TreeInfo.isSelfCall(body.head)) {
                    help.visit(stats, body.head, Function.identity());
                    body = body.tail;
                }
                for (JCTree.JCVariableDecl param : method.params) {
                    // cls is null for a type it cannot load, such as the class being compiled, and
                    // such a parameter still gets a check. MethodHelpTest shows Integer resolving
                    // to int.class, so boxed Integer parameters are skipped like primitives.
                    final Class<?> cls = help.cls(param);
                    if (cls != null && cls.isPrimitive()) continue;
                    final String name = param.name.toString();
                    // Builds `if (name == null) throw new java.lang.IllegalArgumentException("name
                    // is null");`, where a BOT literal is the null literal.
                    stats.append(treeMaker.If(
                            treeMaker.Binary(JCTree.Tag.EQ, help.ident(name), treeMaker.Literal(TypeTag.BOT, null)),
                            help.Throw("java.lang.IllegalArgumentException", "%s is null", name),
                            null
                    ));
                }
                // Passing Function.identity() copies the remaining statements unchanged and in
                // their original order.
                for (JCTree.JCStatement stat : body) {
                    help.visit(stats, stat, Function.identity());
                }
                method.body.stats = stats.toList();
            }
        }
        // Returning false leaves the annotations unclaimed, so other processors still see them.
        return false;
    }

    public static void main(String[] args) {
        // args[0] is the output directory and the remaining arguments are source files, which are
        // compiled against this JVM's own class path.
        MainHelp.compile(null, System.getProperty("java.class.path"), new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
    }
}
