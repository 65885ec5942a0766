/*
 * Wraps annotation lookups on fields, classes and methods so that, while the SyncAnnotations
 * feature is active, each lookup runs under one shared static lock; otherwise it calls reflection
 * directly. A separate helper lists a class together with its supertypes.
 */
package std;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsive for performing tasks related to the reflection for customized approaches.
 */
public class Reflection
{
  /**
   * Only for internal handling of annotations in this class.
   */
  private final static Object sLockAnnotation = new Object();

  public static <T extends Annotation> T getAnnotation( final Field apField, final Class<T> apAnnotation )
  {
    if( FeaturesLang.SyncAnnotations.isActive() )
    {
      // All three lookup methods lock the same object, so while the feature is active only one
      // annotation read runs at a time.
      synchronized( sLockAnnotation )
      {
        return apField.getAnnotation( apAnnotation );
      }
    }
    else
    {
      return apField.getAnnotation( apAnnotation );
    }
  }

  public static <A extends Annotation> A getAnnotation( final Class<?> apClass, final Class<A> apAnnotation )
  {
    if( FeaturesLang.SyncAnnotations.isActive() )
    {
      synchronized( sLockAnnotation )
      {
        return apClass.getAnnotation( apAnnotation );
      }
    }
    else
    {
      return apClass.getAnnotation( apAnnotation );
    }
  }

  public static Annotation[] getAnnotations( final Method apMethod )
  {
    if( FeaturesLang.SyncAnnotations.isActive() )
    {
      synchronized( sLockAnnotation )
      {
        return apMethod.getAnnotations();
      }
    }
    else
    {
      return apMethod.getAnnotations();
    }
  }

  /**
   * Walks the superclass chain and recurses into each class's interfaces, so an interface reached
   * by two paths appears twice; a null argument gives an empty list.
   */
  public static List<Class<?>> getAllExtendedOrImplementedTypesRecursively( Class<?> apClass )
  {
    final List<Class<?>> types = new ArrayList<>();

    while( apClass != null )
    {
      types.add( apClass );

      for( final Class<?> i : apClass.getInterfaces() )
      {
        types.addAll( getAllExtendedOrImplementedTypesRecursively( i ) );
      }

      apClass = apClass.getSuperclass();
    }
    return types;
  }
}
