/*
 * Integer operation codes that Xobj records with their arguments on the undo/redo stacks and later
 * dispatches in its invoke switch; every code here differs from the others.
 */
package org.apache.xmlbeans.impl.store;

import org.apache.xmlbeans.impl.undo.Invokable;

public interface XobjInvocation extends Invokable {
    public static final int REMOVE_ATTRIBUTE = 0;
    public static final int ADD_ATTRIBUTE_USER = 1;
    public static final int IMPORT_ATTRIBUTE = 2;
    public static final int IMPORT_ELEMENT = 3;
    public static final int REMOVE_ELEMENT = 4;
    public static final int CLEAR_USER = 5;
    public static final int SET_USER = 6;
    public static final int SET_BIT = 7;
    public static final int NOTHING = 8;
    public static final int FIRE_CHANGED_EVENT = 27;
}
