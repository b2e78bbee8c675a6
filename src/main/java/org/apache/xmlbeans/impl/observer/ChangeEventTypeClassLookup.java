/*
 * Loads a class by name, reporting a missing class as an unchecked error.
 */
package org.apache.xmlbeans.impl.observer;

class ChangeEventTypeClassLookup {
  static Class classForName( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch ( ClassNotFoundException x )
    {
      // initCause keeps the ClassNotFoundException attached as the cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( x );
    }
  }

}
