/*
 * Unchecked exception raised when a transaction operation is unsupported; it carries a message.
 */
package std.datasource.implementations.flt.exception;

public class TransactionNotSupported extends UnsupportedOperationException{
    public TransactionNotSupported(String cause) {
        super(cause);
    }
}
