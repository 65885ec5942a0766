/*
 * Creates one instance of each query master class on its first request and hands back that same
 * instance on every later call with the same class. The instance comes from the class's
 * no-argument constructor, and any creation failure is rethrown as a Panic.
 */
package std.datasource.cts.queries;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.IdentityHashMap;
import java.util.Map;

import std.Panic;
import std.datasource.cts.QueryMaster;

/**
 * Helper to access query masters.
 */
public class Queries
{
    private static Map<Class,Object> sCache = new IdentityHashMap<>();

    public static<T extends QueryMaster>
    T getMaster(Class<T> queryClass) {
        synchronized(sCache) {
            Object master = sCache.get(queryClass);
            if(master == null) {
                try {
                    Constructor<T> cons = queryClass.getDeclaredConstructor();
                    // Lets package-private constructors, like those of the masters shown here, be
                    // called.
                    cons.setAccessible(true);
                    master = cons.newInstance();
                    sCache.put(queryClass, master);
                } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                    throw new Panic("failed to create query master", e);
                }
            }
            return (T) master;
        }
    }

}
