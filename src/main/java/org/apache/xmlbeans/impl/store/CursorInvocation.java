/*
 * Integer IDs that CursorUndo records with each redo and undo entry and that its invoke method
 * dispatches on. NOTHING marks a side with no action, and invoke returns at once when it receives
 * it.
 */
package org.apache.xmlbeans.impl.store;

import org.apache.xmlbeans.impl.undo.Invokable;

public interface CursorInvocation extends Invokable {
    static final int NOTHING = 100;//if errors occurred

    static final int SET_ATTRIBUTE_TEXT = 16;

    static final int SET_TEXT_VALUE_CHARS = 17;
    static final int SET_TEXT_VALUE = 18;


    static final int REMOVE_XOBJ = 22;
    static final int REMOVE_XML_CONTENTS = 23;
    static final int REMOVE_CHARS = 24;
    static final int REMOVE_ATTRIBUTE = 25;

    static final int INSERT_CONTAINER_ELEMENTS = 53;
    static final int INSERT_ELEMENT_XOBJ = 54;
    static final int INSERT_CHARS_XOBJ = 55;
    static final int INSERT_ATTRIBUTE_XOBJ = 58;

}
