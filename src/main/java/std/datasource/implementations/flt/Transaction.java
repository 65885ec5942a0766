/*
 * Records one file operation: its kind, a source file, an optional destination and the time the
 * record was created. Instances come from static factories that take one path, and all fields are
 * set once by `initTransaction`. Each `FileOperation` carries a distinct byte id, which
 * `TransactionManager` writes into its log, and `byteToTypeMap` maps ids back to operations.
 * Equality includes the timestamp, so two records of the same operation on the same file differ
 * unless they were made in the same millisecond.
 */
package std.datasource.implementations.flt;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import std.datasource.implementations.flt.exception.TransactionNotSupported;

public class Transaction {

    private static final Map<java.lang.Byte, FileOperation> byteToTypeMap;
    /**
     * Static initializers run in textual order, so this runs before `byteToTypeMap` and `CHARSET`
     * are assigned. This works only because `none()` touches neither of them.
     */
    public static final Transaction NONE = none();
    public static final Charset CHARSET = Charset.forName("UTF-8");

    static {
        byteToTypeMap = new HashMap<>();
        // The ids are 0 or distinct powers of two, so no entry overwrites another.
        for (FileOperation t : FileOperation.values()) {
            byteToTypeMap.put(t.getId(), t);
        }
    }

    /**
     * Rejects MOVE because it needs both paths. The factories call this constructor without a
     * throws clause, so `TransactionNotSupported` must be unchecked.
     */
    private Transaction(FileOperation fileOperation, File path) throws TransactionNotSupported {
        if (!FileOperation.MOVE.equals(fileOperation)) {
            initTransaction(fileOperation, path, null);
        } else {
            throw new TransactionNotSupported("Cannot create a " + fileOperation.getOperationName() + " Transaction with just one path!");
        }
    }

    /**
     * Accepts any operation, and both paths may be null. Since it is private, only `clone` below
     * uses it.
     */
    private Transaction(FileOperation fileOperation, File srcPath, File dstPath) {
        initTransaction(fileOperation, srcPath, dstPath);
    }

    private FileOperation fileOperation;
    private File pathFrom, pathTo;
    private Date date;

    /**
     * `date` is always set to the current time, which `equals` and `hashCode` depend on being
     * non-null.
     */
    private void initTransaction(FileOperation fileOperation, File pathFrom, File pathTo) {
        this.fileOperation = fileOperation;
        this.pathFrom = pathFrom;
        this.pathTo = pathTo;
        this.date = new Date();
    }

    /**
     * Both paths are null, which `TransactionManager.pushTransaction` cannot serialize.
     */
    public static Transaction none() {
        return new Transaction(FileOperation.NONE, null);
    }

    public static Transaction delete(File path) {
        return new Transaction(FileOperation.DELETE, path);
    }

    public static Transaction create(File path) {
        return new Transaction(FileOperation.CREATE, path);
    }

    public static Transaction read(File path) {
        return new Transaction(FileOperation.READ, path);
    }

    public static Transaction write(File path) {
        return new Transaction(FileOperation.WRITE, path);
    }


    public FileOperation getFileOperation() {
        return fileOperation;
    }


    public Date getDate() {
        return date;
    }

    public File getPathFrom() {
        return pathFrom;
    }

    public File getPathTo() {
        return pathTo;
    }

    @Override
    public String toString() {
        return "Transaction{" +
                "fileOperation=" + fileOperation +
                ", pathFrom=" + pathFrom +
                ", pathTo=" + pathTo +
                ", date=" + date +
                '}';
    }

    /**
     * Builds a fresh instance, so its date is the clone time. A clone made in a later millisecond
     * is therefore not `equals` to the original.
     */
    @Override
    protected Transaction clone() {
        return new Transaction(this.getFileOperation(), this.getPathFrom(), this.getPathTo());
    }

    /**
     * Example: DELETE has id 1 and the name "[DELETE]", which `toString` also returns.
     */
    public enum FileOperation {
        NONE((byte) 0),
        DELETE((byte) 1),
        CREATE((byte) 2),
        MOVE((byte) 4),
        READ((byte) 8),
        WRITE((byte) 16);

        private byte id;
        private String operationName;

        FileOperation(byte id) {
            // `name()` is usable here because the Enum base constructor has already stored the
            // constant's name.
            this.operationName = "[" + this.name() + "]";
            this.id = id;
        }

        public String getOperationName() {
            return this.operationName;
        }

        public byte getId() {
            return id;
        }

        @Override
        public String toString() {
            return operationName;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Transaction.class != o.getClass()) return false;

        Transaction that = (Transaction) o;

        // Enum constants are singletons, so identity comparison is correct.
        if (fileOperation != that.fileOperation) return false;
        if (pathFrom != null ? !pathFrom.equals(that.pathFrom) : that.pathFrom != null) return false;
        if (pathTo != null ? !pathTo.equals(that.pathTo) : that.pathTo != null) return false;
        return date.equals(that.date);
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that `equals` compares, so equal records hash alike.
        int result = fileOperation.hashCode();
        result = 31 * result + (pathFrom != null ? pathFrom.hashCode() : 0);
        result = 31 * result + (pathTo != null ? pathTo.hashCode() : 0);
        result = 31 * result + date.hashCode();
        return result;
    }
}
