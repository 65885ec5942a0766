package std;

import java.util.ArrayList;
import java.util.List;

/**
 * Error value, the error side of a {@link Result}: a type tag (mostly an enum constant of the
 * subclass), an optional description and an optional cause, which is either another Err or a
 * Throwable. Lang's match helpers walk that cause chain.
 */
public class Err<Type> {

    private final Type mType;
    private final String mDescription;
    private final Err<?> mCauseErr;
    private final Throwable mCauseThrowable;
    private final List<Throwable> mSuppressed = new ArrayList<>();

    public Err(Type type) {
        this(type, null, null, null);
    }

    public Err(Type type, String description) {
        this(type, description, null, null);
    }

    public Err(Type type, Throwable cause) {
        this(type, null, null, cause);
    }

    public Err(Type type, Err<?> cause) {
        this(type, null, cause, null);
    }

    public Err(Type type, String description, Throwable cause) {
        this(type, description, null, cause);
    }

    public Err(Type type, String description, Err<?> cause) {
        this(type, description, cause, null);
    }

    /**
     * error is false where the err reports an expected outcome rather than a failure (such as an
     * abstraction that an entry does not offer); the err is the same either way.
     */
    public Err(Type type, String description, boolean error) {
        this(type, description, null, null);
    }

    private Err(Type type, String description, Err<?> causeErr, Throwable causeThrowable) {
        mType = type;
        mDescription = description;
        mCauseErr = causeErr;
        mCauseThrowable = causeThrowable;
    }

    public static <T extends Enum<T>> Err<T> fromEnum(T type) {
        return new Err<>(type);
    }

    public Type getType() {
        return mType;
    }

    public Optional<String> getDescription() {
        return mDescription == null ? Optional.none() : Optional.some(mDescription);
    }

    public Optional<Err<?>> getCauseErr() {
        return mCauseErr == null ? Optional.none() : Optional.some(mCauseErr);
    }

    public Optional<Throwable> getCauseThrowable() {
        return mCauseThrowable == null ? Optional.none() : Optional.some(mCauseThrowable);
    }

    /**
     * The errs that the registered ErrMappings make of this one (see Lang.applyErrMapping).
     */
    public List<Err<?>> getMapped() {
        return Lang.applyErrMapping(this);
    }

    /**
     * This err as an unchecked exception, to throw or to hand to APIs that take a Throwable; a
     * Throwable cause becomes the exception's cause.
     */
    public ErrException asException() {
        return new ErrException(this);
    }

    /** Attaches a failure that happened while handling this err (such as a failed clean-up). */
    public void addSuppressed(Throwable suppressed) {
        mSuppressed.add(suppressed);
    }

    public void print() {
        Lang.println("{}", ErrFormatter.Compact.format(this));
        Throwable cause = innermostThrowable();
        if (cause != null) {
            cause.printStackTrace(System.out);
        }
        for (Throwable suppressed : mSuppressed) {
            Lang.println("suppressed: {}", suppressed);
        }
    }

    private Throwable innermostThrowable() {
        Err<?> err = this;
        while (err.mCauseThrowable == null && err.mCauseErr != null && err.mCauseErr != err) {
            err = err.mCauseErr;
        }
        return err.mCauseThrowable;
    }

    @Override
    public String toString() {
        return ErrFormatter.Compact.format(this);
    }

    private String describeSelf() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append('(').append(mType).append(')');
        if (mDescription != null) {
            sb.append(": ").append(mDescription);
        }
        return sb.toString();
    }

    /**
     * Renders an err and its whole cause chain.
     */
    public enum ErrFormatter {
        /** one line per link of the chain */
        Compact("\n", false),
        /** the same, as HTML for a dialog's text */
        CompactHtml("<br>", true);

        private final String mSeparator;
        private final boolean mHtml;

        ErrFormatter(String separator, boolean html) {
            mSeparator = separator;
            mHtml = html;
        }

        public String format(Err<?> err) {
            List<String> lines = new ArrayList<>();
            Object link = err;
            while (link != null && lines.size() < 64) {
                if (link instanceof Err) {
                    Err<?> e = (Err<?>) link;
                    lines.add(e.describeSelf());
                    link = e.mCauseErr != null ? e.mCauseErr : e.mCauseThrowable;
                } else if (link instanceof ErrException) {
                    link = ((ErrException) link).getErrCause();
                } else {
                    Throwable t = (Throwable) link;
                    lines.add(t.toString());
                    link = t.getCause() == t ? null : t.getCause();
                }
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) {
                if (i > 0) {
                    sb.append(mSeparator).append("caused by ");
                }
                sb.append(mHtml ? escapeHtml(lines.get(i)) : lines.get(i));
            }
            return sb.toString();
        }

        private static String escapeHtml(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }

    /**
     * The exception form of an Err (see asException); getErrCause gives the Err back.
     */
    public static class ErrException extends RuntimeException {
        private final Err<?> mErrCause;

        public ErrException(Err<?> err) {
            super(err.describeSelf(), err.innermostThrowable());
            mErrCause = err;
        }

        /** skipFrames: the innermost frames of this trace that are left out (helper frames). */
        public ErrException(Err<?> err, int skipFrames) {
            this(err);
            StackTraceElement[] trace = getStackTrace();
            setStackTrace(java.util.Arrays.copyOfRange(trace, Math.min(skipFrames, trace.length), trace.length));
        }

        public Err<?> getErrCause() {
            return mErrCause;
        }
    }
}
