package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.impl.undo.Invokable;

/**
 * Marks XmlObjectBaseUndo as the Invokable that replays its recorded setters; the function IDs
 * are the numbers its invoke switches on.
 */
public interface XmlObjectBaseInvocation extends Invokable
{
}
