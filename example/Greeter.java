/**
 * Builds a greeting of `times` lines for one name, and main prints two greetings for "bob" and
 * then calls greet with null, where only a check added at compile time, such as NullCheck's, would
 * throw IllegalArgumentException.
 */
public class Greeter {
    final String name;

    Greeter(String name) {
        super();
        this.name = name;
    }

    static String greet(String name, int times) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            // Index 0 picks the first wording and every later index falls to default, so times = 2
            // gives "Hello, bob\nHello again, bob", while times <= 0 skips the loop and returns
            // "".
            switch (i) {
                case 0:
                    sb.append("Hello, ");
                    break;
                default:
                    sb.append("Hello again, ");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    public static void main(String[] args) {
        System.out.println(greet(new Greeter("bob").name, 2));
        try {
            greet(null, 1);
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
    }
}
