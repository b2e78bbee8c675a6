/*
 * Resolves a class by name and rethrows a missing class as an unchecked error.
 */
package org.apache.xmlbeans.impl.observer;

class ObserverStateClassLookup {
  static Class classForName( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch ( ClassNotFoundException x )
    {
      // The cast is needed because initCause returns Throwable.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( x );
    }
  }

}
