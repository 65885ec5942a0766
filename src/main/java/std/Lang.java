/*
 * A grab bag of static helpers. It matches values and error chains against lambda-built matchers,
 * fills "{}" placeholders and prints through a replaceable facade, and hands out hash calculators,
 * reusing one per thread. It also renders stack traces, converts numbers to big-endian bytes and
 * compares byte sequences as unsigned. Matching runs match or matchTrace with an else matcher and
 * type matchers built by is, is_ and isInterrupt. A type matcher returning null means "no match",
 * so a consumer that returns null also counts as no match. The print facade, error-mapping list
 * and per-thread hash calculator are static state shared by every caller.
 */
package std;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import std.concurrent.AsyncErr;

public class Lang extends LangCasts {
    /**
     * ConsolePrinter.println appends this after the formatted text, so line breaks follow the
     * platform convention instead of a fixed '\n'.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * While true, getHashCalculator() reuses the calling thread's calculator instead of allocating
     * a new one per call.
     */
    private static boolean OPTION_HASH_USE_THREAD_LOCAL = true;

    /**
     * Created lazily, one per thread, and reset on every handout. A caller must finish with one
     * calculator before the same thread asks for another, or the second request wipes its state.
     */
    private static final ThreadLocal<DefaultHashCalculator> sHashProvider = new ThreadLocal<>();

    /**
     * Consulted in list order by applyErrMapping; each mapping may turn an Err into another Err or
     * decline by returning null.
     */
    private static List<ErrMapping> sErrMappings = Collections.synchronizedList(new ArrayList<>());
    /**
     * Receives every print and println call; starts as the console printer.
     */
    private static PrintFacade sPrintFace = new ConsolePrinter();

    /**
     * The field is static, so the new facade takes over output for all threads from the next call
     * on.
     */
    public static void setPrintFacade(PrintFacade facade){
        sPrintFace = facade;
    }

    /**
     * Fallback for match. It gets the unmatched value, or None.NIL when the value was null, and
     * whatever it returns is passed back unchanged, even null.
     */
    public interface ElseMatcher<R> {
        R apply(Object val);
    }

    /**
     * Returning null signals "not mine", which lets the caller move on to the next matcher.
     */
    public interface TypeMatcher<R>{
        R apply(Object val);
    }

    /**
     * Substitutes "{}" placeholders with Lang.format before writing to System.out.
     */
    private static final class ConsolePrinter implements PrintFacade{
        @Override
        public void print(String str, Object... args){
            System.out.print(format(str, args));
        }

        @Override
        public void println(String str, Object... args){
            // Delegating to print keeps placeholder substitution in one place; only the separator
            // is added here.
            print(str, args);
            System.out.print(LINE_SEP);
        }
    }

    /**
     * Implementations get the raw format string and arguments, so substituting the placeholders is
     * up to them.
     */
    public interface PrintFacade {
        /** prints without new line */
        void print(String format, Object... objects);
        /** prints with new line */
        void println(String format, Object... objects);
    }

    /**
     * Collects one result per mapping that returned non-null, in mapping order; with three
     * mappings where only the second applies, the list has one entry, and with none it is empty.
     */
    public static List<Err<?>> applyErrMapping(Err<?> err){
        List<Err<?>>  ret = new ArrayList<>();
        for(ErrMapping mapping : sErrMappings){
            Err<?> up = mapping.map(err);
            if(up!=null){
                ret.add(up);
            }
        }
        return ret;
    }

    /**
     * A null value skips every type matcher and goes straight to the else matcher with None.NIL.
     * Otherwise matchers run in argument order and the first non-null result wins. Example:
     * matching "x" against is(Integer.class, …) then is(String.class, s -> "str") gives null from
     * the first and "str" from the second.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <Res> Res match(Object val, ElseMatcher<Res> elseMatcher, TypeMatcher<Res>... matchers) {
        if(val == null){
            return elseMatcher.apply(None.NIL);
        }
        for (TypeMatcher<Res> matcher : matchers) {
            Res res = matcher.apply(val);
            if (res != null) {
                return res;
            }
        }
        return elseMatcher.apply(val);
    }

    /**
     * @deprecated This method is deprecated, use {@link Err} mechanism instead.
     */
    @Deprecated
    @SafeVarargs
    @SuppressWarnings({"unchecked", "deprecation"})
    public static <Res> Res matchTrace(Throwable cause, ElseMatcher<Res> elseMatcher, TypeMatcher<Res>... matchers) {
        // A null from the walk means nothing in the chain matched. The else matcher then gets the
        // original top-level cause, not the innermost one.
        Res res = internalMatchTrace(cause, elseMatcher, matchers);
        if(res == null){
            return elseMatcher.apply(cause);
        }
        return res;
    }

    /**
     * @deprecated This method is deprecated, use {@link Err} mechanism instead.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    @Deprecated
    @SafeVarargs
    public static <Res> Res matchTrace(Err<?> cause, ElseMatcher<Res> elseMatcher, TypeMatcher<Res>... matchers) {
        // Same fallback as the throwable overload, but the walk starts from an Err.
        Res res = internalMatchTraceErr(cause, elseMatcher, matchers);
        if(res == null){
            return elseMatcher.apply(cause);
        }
        return res;
    }

    /**
     * Search order for one level: the Err itself, then each of its mapped Errs, then its cause. A
     * throwable cause is preferred over an Err cause, and its result is returned as is. After an
     * Err cause comes back empty, the matchers are tried on this Err once more. Null tells the
     * public caller to use the else matcher; a null Err instead yields the else result for
     * None.NIL.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private static <Res> Res internalMatchTraceErr(Err<?> cause, ElseMatcher<Res> elseMatcher, TypeMatcher<Res>... matchers) {
        if(cause == null){
            return elseMatcher.apply(None.NIL);
        }

        Res res;
        for(TypeMatcher<Res> matcher : matchers){
            res = matcher.apply(cause);
            if(res != null){
                return res;
            }
        }
        for(Err<?> mapped : cause.getMapped()){
            for(TypeMatcher<Res> matcher : matchers){
                res = matcher.apply(mapped);
                if(res != null){
                    return res;
                }
            }
        }

        //-- no cause to descend into
        if(cause.getCauseErr().get(null) == null && cause.getCauseThrowable().get(null) == null){
            for(TypeMatcher<Res> matcher : matchers){
                res = matcher.apply(cause);
                if(res != null){
                    return res;
                }
            }

            return null;
        }

        // When both cause slots are set, only the throwable branch is searched.
        if(cause.getCauseThrowable().isPresent()){
            return internalMatchTrace(cause.getCauseThrowable().get(), elseMatcher, matchers);
        }
        // get() cannot panic here: the check above ruled out both slots being empty, and the
        // throwable case has already returned.
        res = internalMatchTraceErr(cause.getCauseErr().get(), elseMatcher, matchers);
        if(res != null){
            return res;
        }

        for(TypeMatcher<Res> matcher : matchers){
            res = matcher.apply(cause);
            if(res != null){
                return res;
            }
        }

        return null;
    }

    /**
     * For each throwable: the throwable itself with every matcher, then every suppressed exception
     * per matcher, then descent. An ErrException carrying an Err switches to the Err walk;
     * anything else follows getCause. Because the suppressed loop has the matcher outermost,
     * matchers A and B with suppressed s1, s2, where B matches s1 and A matches s2, return A's
     * result for s2.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private static <Res> Res internalMatchTrace(Throwable cause, ElseMatcher<Res> elseMatcher, TypeMatcher<Res>... matchers) {
        if(cause == null){
            return elseMatcher.apply(None.NIL);
        }

        Res res;
        //-- no inner cause to descend into
        if(cause.getCause() == null){
            for(TypeMatcher<Res> matcher : matchers){
                res = matcher.apply(cause);
                if(res != null){
                    return res;
                }
            }
            for(TypeMatcher<Res> matcher : matchers){
                for(Throwable suppressed : cause.getSuppressed()) {
                    res = matcher.apply(suppressed);
                    if (res != null) {
                        return res;
                    }
                }
            }
            return null;
        }

        for(TypeMatcher<Res> matcher : matchers){
            res = matcher.apply(cause);
            if(res != null){
                return res;
            }
        }
        for(TypeMatcher<Res> matcher : matchers){
            for(Throwable suppressed : cause.getSuppressed()) {
                res = matcher.apply(suppressed);
                if (res != null) {
                    return res;
                }
            }
        }

        // Once the wrapped Err is followed, this exception's own getCause chain is not visited.
        if(cause instanceof Err.ErrException){
            Err<?> errCause = ((Err.ErrException) cause).getErrCause();
            if(errCause != null) {
                return internalMatchTraceErr(errCause, elseMatcher, matchers);
            }
        }

        if(cause.getCause() != null){
            res = internalMatchTrace(cause.getCause(), elseMatcher, matchers);
        }
        else{
            res =  null;
        }

        return res;
    }

    /**
     * Accepts instances of type or its subclasses. If type is an Err kind and the value is an
     * ErrException, the wrapped Err is tested instead, so Err matchers also catch the exception
     * form. An ErrException with no Err becomes null and fails the check below.
     */
    public static <Res, Type> TypeMatcher<Res> is(Class<Type> type, Function<Res, Type> cons) {
        return val -> {
            if(val == null){
                return null;
            }
            if(Err.class.isAssignableFrom(type) && val instanceof Err.ErrException){
                val = ((Err.ErrException) val).getErrCause();
            }
            if (val != null && type.isAssignableFrom(val.getClass())) {
                return cons.apply((Type) val);
            }
            return null;
        };
    }

    /**
     * Matches only Errs of the given class whose getType() is exactly errType. Unlike the
     * class-only variant, it unwraps any ErrException whatever the target class is.
     */
    @SuppressWarnings("unchecked")
    public static <Res, E extends Err<En>, En extends Enum<En>> TypeMatcher<Res> is(Class<E> type, En errType, Function<Res, E> cons) {
        return val -> {
            // Unlike the class-only variant, the null check here sits in the match condition below.
            if(val instanceof Err.ErrException){
                val = ((Err.ErrException) val).getErrCause();
            }
            if (val != null && type.isAssignableFrom(val.getClass()) && ((E)val).getType() == errType) {
                return cons.apply((E)val);
            }
            return null;
        };
    }

    /**
     * Treats four cases as an interrupt, tried in this order: AsyncErr Interrupted, AsyncErr
     * Ignored, InterruptedException, CancellationException. The first non-null consumer result
     * wins, and fresh matchers are built on every application.
     */
    @SuppressWarnings("unchecked")
    public static <Res> TypeMatcher<Res> isInterrupt(Function<Res, Object> cons) {
        return val -> {
            Res res;
            res = is(AsyncErr.class, AsyncErr.AsyncErrType.Interrupted, (AsyncErr e) -> cons.apply(e)).apply(val);
            if(res != null){
                return res;
            }
            res = is(AsyncErr.class, AsyncErr.AsyncErrType.Ignored, (AsyncErr e) -> cons.apply(e)).apply(val);
            if(res != null){
                return res;
            }
            res = is(InterruptedException.class, (InterruptedException e) -> cons.apply(e)).apply(val);
            if(res != null){
                return res;
            }
            res = is(CancellationException.class, (CancellationException e) -> cons.apply(e)).apply(val);
            //-- returns null or cons.apply return value.
            return res;
        };
    }

    /**
     * Resolves the class by name each time it is applied. A name that cannot be loaded counts as
     * no match instead of raising ClassNotFoundException.
     */
    public static <Res, Type> TypeMatcher<Res> is(String typeClassName, Function<Res, Type> cons) {
        return val -> {
            if(val == null){
                return null;
            }
            Class<?> type;
            try {
                type = Class.forName(typeClassName);
            } catch (ClassNotFoundException e) {
                return null;
            }
            if (type.isAssignableFrom(val.getClass())) {
                return cons.apply((Type) val);
            }
            return null;
        };
    }

    /**
     * Wraps a function as an else matcher and swaps null for None.NIL, so the function never
     * receives null.
     */
    public static <Res> ElseMatcher<Res> unmatched(Function<Res, Object> cons) {
        return val->{
            if(val == null){
                return cons.apply(None.NIL);
            }
            return cons.apply(val);
        };
    }

    /**
     * Runs a side-effect-only fallback and always returns None.NIL, so match never yields null
     * through this else matcher.
     */
    public static ElseMatcher<None> unmatched_(Procedure<Object> cons) {
        return __ -> {
            if(__==null){
                cons.apply(None.NIL);
            }
            else {
                cons.apply(__);
            }
            return None.NIL;
        };
    }

    /**
     * Side-effect matcher that returns None.NIL on a hit, a non-null result that stops the search.
     * Unlike is(Class, …), it does not unwrap ErrException.
     */
    public static <Type> TypeMatcher<None> is_(Class<Type> type, Procedure<Type> cons) {
        return val -> {
            if(val == null){
                return null;
            }
            if (type.isAssignableFrom(val.getClass())) {
                cons.apply((Type) val);
                return None.NIL;
            }
            return null;
        };
    }

    /**
     * Anything that is not Destroyable, including null, is ignored.
     */
    public static void destroy(Object toDestroy){
        if(toDestroy instanceof Destroyable){
            ((Destroyable)toDestroy).destroy();
        }
    }

    /**
     * At the call site T is usually inferred as RuntimeException, which lets a checked exception
     * be rethrown without being declared. The cast is erased at runtime, so the original exception
     * propagates unchanged.
     */
    @SuppressWarnings("deprecation")
    public static <T extends Throwable> void throwUncheckedException(Throwable e) throws T{
        throw (T)e;
    }

    /**
     * Convention: "{}" to be replaced with next param.
     */
    public static String format(String in, Object... params){
        // Placeholders are used left to right. Surplus "{}" are dropped, surplus params ignored
        // and a lone '{' is kept. Example: format("a{}b{}c{}", 1, null) gives "a1bnullc".
        final StringBuilder sb = new StringBuilder();
        int nextParam = -1;
        char chr;
        for(int i = 0 ; i< in.length(); i++){
            chr = in.charAt(i);
            switch (chr){
                case '{':
                    // A '{' at the end of the string or not followed by '}' falls through to
                    // default and is copied literally.
                    if(i < in.length() -1 && in.charAt(i+1) == '}'){
                        ++nextParam;
                        if(nextParam < params.length){
                            if(params[nextParam]==null){
                                sb.append("null");
                            }
                            else {
                                sb.append(params[nextParam]);
                            }
                        }
                        // Skips the '}' of the pair just consumed.
                        ++i;
                        break;
                    }
                default:
                    sb.append(chr);
                    break;
            }

        }
        return sb.toString();
    }

    /**
     * Only println adds the call-origin suffix, and it is attached to the format string before the
     * facade substitutes placeholders.
     */
    public static void println(String str, Object... args){
        sPrintFace.println(applyLangFeatures(str), args);
    }

    /**
     * No call-origin suffix here; the text goes straight to the facade.
     */
    public static void print(String str, Object... args){
        sPrintFace.print(str, args);
    }

    private static String applyLangFeatures(String str){
        if(FeaturesLang.LogPrintCallOrigin.isActive()){
            // Appends a suffix such as "(Foo.java:42)" and the thread name in brackets.
            return str + "\t\t <---" + getPrintCallOrigin() + " [" + Thread.currentThread().getName() + "]";
        }
        return str;
    }

    /**
     * Index 4 relies on the fixed depth getStackTrace, getPrintCallOrigin, applyLangFeatures,
     * println, caller. Called from any other depth, it reports a different frame.
     */
    private static String getPrintCallOrigin(){
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        return String.format("(%s:%s)", trace[4].getFileName(), trace[4].getLineNumber());
    }

    /**
     * A null object leaves the freshly reset calculator empty, so the hash of no input is
     * returned. When the thread calculator is shared, obj.hash must not call getHash or
     * getHashCalculator on the same thread, or the running state is reset.
     */
    public static String getHash(Hashable obj) {
        final HashCalculator hasher = getHashCalculator();
        if(obj!=null) {
            obj.hash(hasher);
        }
        return hasher.getHash();
    }

    /**
     * Always MD5; use the overload that takes an algorithm for anything else.
     */
    public static HashCalculator getHashCalculator(){
        if(OPTION_HASH_USE_THREAD_LOCAL) {
            DefaultHashCalculator hasher = sHashProvider.get();
            if (hasher == null) {
                hasher = new DefaultHashCalculator(HashCalculator.HashAlgorithm.MD5);
                sHashProvider.set(hasher);
            }
            // Clears whatever the thread's previous caller fed in.
            hasher.reset();
            return hasher;
        }
        return new DefaultHashCalculator(HashCalculator.HashAlgorithm.MD5);
    }

    /**
     * !!! Prefer using {{@link #getHashCalculator()} when repeated usage is expected !!!
     */
    public static HashCalculator getHashCalculator(HashCalculator.HashAlgorithm algorithm){
        // Each call allocates a new calculator, independent of the per-thread one.
        return new DefaultHashCalculator(algorithm);
    }

    /**
     * Returns the wall-clock milliseconds that actually passed. An interrupt ends the sleep early
     * and is swallowed, with Thread.sleep clearing the interrupt flag, so only a short elapsed
     * time reveals it.
     */
    public static long sleep(long duration, TimeUnit timeUnit){
        final long s = System.currentTimeMillis();
        try {
            Thread.sleep(timeUnit.toMillis(duration));
        } catch (InterruptedException ignored) {
        }
        return System.currentTimeMillis() - s;
    }

    public static void printCallStack(String prefix){
        Lang.println(prefix);
        final String trace = traceToString(Thread.currentThread().getStackTrace());
        Lang.println(trace);
    }

    public static String getCallStack(){
        return traceToString(Thread.currentThread().getStackTrace());
    }

    /**
     * Leaves out the first three frames of the given array; the arrays passed by printCallStack
     * and getCallStack begin with Thread.getStackTrace and the calling helper. Each kept frame
     * becomes a tab, "Class.method(File:line)" and '\n'.
     */
    private static String traceToString(StackTraceElement[] stack){
        final StringBuilder sb = new StringBuilder();
        for(int i=3; i< stack.length; i++){
            sb.append("\t");
            append(sb, stack[i]);
            sb.append('\n');
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, StackTraceElement elem){
        sb.append(elem.getClassName());
        sb.append('.');
        sb.append(elem.getMethodName());
        sb.append('(');
        sb.append(elem.getFileName());
        sb.append(':');
        sb.append(elem.getLineNumber());
        sb.append(')');
    }

    /**
     * Null-safe: two nulls are equal, and a null first argument is equal only to null.
     */
    public static boolean equals(Object obj1, Object obj2){
        return obj1 == obj2 || (obj1!=null && obj1.equals(obj2));
    }

    /**
     * Big-endian, most significant byte first: 0x0102030405060708L gives {1,2,3,4,5,6,7,8}.
     */
    public static byte[] getBytes(long long2) {
        byte[] writeBuffer = new byte[8];

        getBytesBE(long2, writeBuffer, 0);

        return writeBuffer;
    }

    /**
     * dst needs room for offset+8 bytes or ArrayIndexOutOfBoundsException is thrown. Each (byte)
     * cast keeps the low 8 bits of the shifted value.
     */
    public static void getBytesBE(long long2, byte[] dst, int offset) {
        dst[offset + 0] = (byte) (long2 >>> 56);
        dst[offset + 1] = (byte) (long2 >>> 48);
        dst[offset + 2] = (byte) (long2 >>> 40);
        dst[offset + 3] = (byte) (long2 >>> 32);
        dst[offset + 4] = (byte) (long2 >>> 24);
        dst[offset + 5] = (byte) (long2 >>> 16);
        dst[offset + 6] = (byte) (long2 >>> 8);
        dst[offset + 7] = (byte) (long2 >>> 0);
    }

    /**
     * Big-endian: 0x0A0B0C0D gives {0x0A,0x0B,0x0C,0x0D}.
     */
    public static byte[] getBytes(int int2) {
        byte[] writeBuffer = new byte[4];

        getBytesBE(int2, writeBuffer, 0);

        return writeBuffer;
    }

    /**
     * dst needs room for offset+4 bytes.
     */
    public static void getBytesBE(int int2, byte[] dst, int offset) {
        dst[offset + 0] = (byte) (int2 >>> 24);
        dst[offset + 1] = (byte) (int2 >>> 16);
        dst[offset + 2] = (byte) (int2 >>> 8);
        dst[offset + 3] = (byte) (int2 >>> 0);
    }

    /**
     * Compares the first num bytes as unsigned. Bytes of the same sign return their difference,
     * and a negative byte (128–255 unsigned) always ranks higher. Example: 0x80 (-128) against
     * 0x7F returns 1, while 0xFF (-1) against 0x80 returns 127. Only the sign of the result is
     * meaningful, and either array being shorter than num throws.
     */
    public static int memcmp(final byte[] lhs, final byte[] rhs, final int num) throws IndexOutOfBoundsException {
        for (int i = 0; i < num; i++) {
            if (lhs[i] != rhs[i]) {
                if(lhs[i] >= 0 && rhs[i] >= 0 || lhs[i] < 0 && rhs[i] < 0) {
                    return lhs[i] - rhs[i];
                }
                else if(lhs[i] < 0 && rhs[i] >= 0){
                    return 1;
                }
                else if(rhs[i] < 0 && lhs[i] >= 0){
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Length decides first, so a shorter array is smaller whatever its content: [9] against [1,2]
     * gives -1.
     */
    public static int memcmp(final byte[] lhs, final byte[] rhs) {
        if (lhs.length != rhs.length) {
            return lhs.length - rhs.length;
        }

        return memcmp(lhs, rhs, lhs.length);
    }

    /**
     * Same unsigned ordering as the byte[] version, reading through ByteArray.get.
     */
    public static int memcmp(final ByteArray lhs, final ByteArray rhs, final long num) throws IndexOutOfBoundsException {
        for (int i = 0; i < num; i++) {
            if (lhs.get(i) != rhs.get(i)) {
                if(lhs.get(i) >= 0 && rhs.get(i) >= 0 || lhs.get(i) < 0 && rhs.get(i) < 0) {
                    return (lhs.get(i) - rhs.get(i));
                }
                else if(lhs.get(i) < 0 && rhs.get(i) >= 0){
                    return 1;
                }
                else if(rhs.get(i) < 0 && lhs.get(i) >= 0){
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Sizes are longs; their difference is narrowed with a plain cast before returning.
     */
    public static int memcmp(final ByteArray lhs, final ByteArray rhs) {
        if (lhs.size() != rhs.size()) {
            return (int)(lhs.size() - rhs.size());
        }

        return memcmp(lhs, rhs, lhs.size());
    }

    /**
     * Returns the first object in the chain assignable to any of types, starting with obj itself.
     * An ErrException carrying an Err follows that Err instead of getCause, and an Err prefers its
     * Err cause over its throwable cause. Suppressed exceptions and mapped Errs are not searched,
     * unlike matchTrace. obj must not be null, since obj.getClass() is called first.
     */
    @SuppressWarnings("unchecked")
    protected static Object __firstInTrace(Object obj, Class ...types){
        for(Class<?> type : types){
            if(type.isAssignableFrom(obj.getClass())){
                return obj;
            }
        }
        if(obj instanceof Throwable){
            Throwable thr = (Throwable)obj;
            Throwable inner = thr.getCause();
            if(obj instanceof Err.ErrException && ((Err.ErrException) obj).getErrCause() != null){
                return __firstInTrace(((Err.ErrException) obj).getErrCause(), types);
            }
            if(inner!=null && inner!=obj){
                return __firstInTrace(thr.getCause(), types);
            }
        }
        else if(obj instanceof Err) {
            Err<?> e = (Err) obj;
            if (e.getCauseErr().isPresent()) {
                Err<?> inner = e.getCauseErr().get();
                if (inner != null && inner != e) {
                    return __firstInTrace(inner, types);
                }
            } else if (e.getCauseThrowable().isPresent()) {
                return __firstInTrace(e.getCauseThrowable().asNullable(), types);
            }
        }
        return null;
    }

    /**
     * True when any link of the chain matches one of the types.
     */
    public static boolean traceContains(Throwable throwable, Class ...types) {
        return Lang.__firstInTrace(throwable, types) != null;
    }

    /**
     * Same search as the throwable overload, starting from an Err.
     */
    public static boolean traceContains(Err<?> errData, Class ...types) {
        return Lang.__firstInTrace(errData, types) != null;
    }

    /**
     * The first throwable or err in the cause chain of one of the given types (typed as the
     * caller's target), or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T firstInTrace(Throwable throwable, Class ...types) {
        // The cast is unchecked. A wrong target type only shows up as a ClassCastException where
        // the caller stores the result.
        return (T) Lang.__firstInTrace(throwable, types);
    }

    /**
     * Throws OverflowException instead of silently wrapping.
     */
    public static int castInt(long size) throws OverflowException {
        return LangCasts.castInt(size);
    }

    /**
     * Result is only ever -1, 0 or 1.
     */
    public static int compare(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    public static int compare(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
}
