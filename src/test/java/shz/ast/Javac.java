/*
 * Builds a javac task from the system compiler over one in-memory source named T.java. Tests can
 * parse or analyze that source and use a MethodHelp built from this same task's TreeMaker and
 * Names.
 */
package shz.ast;

import com.sun.tools.javac.api.BasicJavacTask;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Names;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;
import java.net.URI;
import java.util.Collections;

/**
 * 测试用: 一个真实的 javac 任务, 其 Context 给出 TreeMaker 与 Names
 */
final class Javac {
    final BasicJavacTask task;
    final MethodHelp help;

    Javac(String source) {
        final JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///T.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        // All the nulls take javac's defaults for output, file manager, diagnostics, options and
        // classes. The cast requires the JDK's own compiler.
        task = (BasicJavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null, null, null, null, Collections.singletonList(file));
        help = new MethodHelp(TreeMaker.instance(task.getContext()), Names.instance(task.getContext()));
    }
}
