/*
 * Captures one proxy invocation as a reflective Method plus serialized copies of its arguments,
 * and can run it asynchronously on a target through an executor. Each executeNow deserializes
 * fresh arguments, invokes the method, and copies the return value into a future that buffered
 * callers wait on; failures are stored in the same future.
 */
package de.brilaro.core.mbus.impl;

import de.brilaro.core.concurrent.SettableFuture;

import java.lang.reflect.Method;

import std.concurrent.Executor;

class MethodCall {
    private final Method method;
    private final SerializedObject[] arguments;
    private final SettableFuture<Object> asyncMethodResult;

    public MethodCall(Method method, Object[] args) {
        // Proxies pass null for no-argument methods; an empty array keeps the copy loop and the
        // later invoke uniform.
        if (args == null) {
            args = new Object[0];
        }
        this.method = method;
        this.arguments = new SerializedObject[args.length];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = new SerializedObject(args[i]);
        }
        this.asyncMethodResult = SettableFuture.create();
    }

    public SettableFuture<?> getSyncResult() {
        return asyncMethodResult;
    }

    public void executeNow(Executor executor, final Object target) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // prepare
                    int count = arguments.length;
                    Object[] args = new Object[count];
                    for (int i = 0; i < count; i++) {
                        args[i] = arguments[i].read();
                    }
                    // invoke
                    Object o = method.invoke(target, args);
                    // publish result
                    Object v = new SerializedObject(o).read();
                    asyncMethodResult.set(v);

                } catch (Throwable e) {
                    e.printStackTrace();
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so that wrapper is what gets stored.
                    asyncMethodResult.setException(e);
                }
            }
        });
    }
}
