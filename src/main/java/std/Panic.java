/*
 * Unchecked Error for states that should not occur, such as Optional.get on an empty value. The
 * last constructor folds the text of the cause object into the message instead of chaining it.
 */
package std;

public class Panic extends Error {
    public Panic() {
    }

    public Panic(String message, Throwable cause) {
        super(message, cause);
    }

    public Panic(String message) {
        super(message);
    }

    public Panic(Throwable cause) {
        super(cause);
    }

    public Panic(String message, Object causeToString){
        super(message + " - caused by " + causeToString.toString());
    }
}
