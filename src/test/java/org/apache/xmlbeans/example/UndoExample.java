/*
 * Switches on undo recording and observers, then parses a small order document with Locale and
 * attaches a printing observer to its order element. It then makes three edits: an element
 * inserted through the cursor, an attribute set through the cursor, and a typed int setter. Each
 * edit is bracketed by addStart and addStop, and the document is printed after each. It ends by
 * undoing every recorded step and redoing one. The properties must be set before the edits, or the
 * edits are neither recorded nor observed.
 */
package org.apache.xmlbeans.example;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.BeansObservable;
import org.apache.xmlbeans.BeansObserver;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.observer.ChangeAction;
import org.apache.xmlbeans.impl.observer.ChangeEventType;
import org.apache.xmlbeans.impl.store.CursorUndo;
import org.apache.xmlbeans.impl.store.Locale;
import org.apache.xmlbeans.impl.undo.UndoRedoStacks;
import org.apache.xmlbeans.impl.values.XmlObjectBaseUndo;
import org.apache.xmlbeans.property.BeansProperties;

/**
 * Edits a small document through its cursor and a typed setter, with observers, then undoes and
 * redoes. Run it with: mvn -q test-compile exec:java
 */
public class UndoExample
{
    public static void main(String[] args) throws Exception
    {
        // Both properties are set before parsing and editing, so every later change is recorded
        // and can reach observers.
        BeansProperties.getInstance().setProperty("UndoRedoSupport", "true");
        BeansProperties.getInstance().setProperty("Observer", "true");
        XmlObject doc = new Locale().parse(null, "<order id=\"1\"><item>pen</item></order>", null, null);
        System.out.println("parsed:        " + doc.newCursor().xmlText());

        BeansObserver printer = new BeansObserver()
        {
            public void update(BeansObservable o, Object arg)
            {
                // Prints the event's name, taken from the ChangeAction's event number, and the
                // name of the node that changed.
                System.out.println("  observer: " + ChangeEventType.Util.getTextValue(((ChangeAction) arg).getEvent())
                    + " on " + ((XmlObject) o).getNodeName());
            }
        };
        // The new cursor starts at the document start; toFirstChild moves it onto order, whose
        // object then gets the observer.
        CursorUndo cursor = (CursorUndo) doc.newCursor();
        cursor.toFirstChild();
        XmlObject order = cursor.getObject();
        order.addObserver(printer);

        // each edit is one undo step: the steps it records stand between a start and a stop marker
        UndoRedoStacks stacks = UndoRedoStacks.getInstance();
        stacks.addStart("insert qty");
        // Moves from order to its item child; the qty element is inserted from there.
        cursor.toChild(new QName("item"));
        cursor.insertElementWithText("qty", "2");
        stacks.addStop("insert qty");
        System.out.println("inserted qty:  " + doc.newCursor().xmlText());
        stacks.addStart("change id");
        // Back up to order, whose id attribute is then changed to 7.
        cursor.toParent();
        cursor.setAttributeText(new QName("id"), "7");
        stacks.addStop("change id");
        System.out.println("changed id:    " + doc.newCursor().xmlText());
        // The qty element inserted above, found among order's children. The cast gives it its own
        // observer and the recorded int setter.
        XmlObjectBaseUndo qty = (XmlObjectBaseUndo) order.selectChildren(new QName("qty"))[0];
        qty.addObserver(printer);
        stacks.addStart("set qty");
        qty.setIntValue(3);
        stacks.addStop("set qty");
        System.out.println("set qty to 3:  " + doc.newCursor().xmlText());

        // undo is repeated for as long as hasUndoable reports a step left, so all three bracketed
        // edits are taken back.
        while (stacks.hasUndoable())
            stacks.undo();
        System.out.println("undone all:    " + doc.newCursor().xmlText());
        stacks.redo();
        System.out.println("redone one:    " + doc.newCursor().xmlText());
    }
}
