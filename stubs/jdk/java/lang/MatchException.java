// The runtime's MatchException (java.lang, from Java 21) for the Java 17 that runs the tests: Places 6
// (served only from 6.0) is compiled for Java 21, whose exhaustive switches throw it when no case
// matches; the class must exist for the verifier to load those classes (PlacesClient). Patched into
// java.base by the tests' JVM option --patch-module (scripts/prepare.sh compiles it).
package java.lang;

public class MatchException extends RuntimeException {
    private static final long serialVersionUID = 0L;

    public MatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
