/*
 * Tests that store edits are undone and redone exactly, whether they are made through cursors,
 * through the TypeStore interface or by a type change, and that observers hear both the edits and
 * their reversal. Every test parses a small document with undo recording on and observer events
 * off. Edits are recorded implicitly into the stacks returned by UndoRedoStacks.getInstance, so
 * the order of edit, undo and redo calls in each test fixes the expected serialized text.
 * checkUndoRedo compares that text with the parsed source after each step and ends with the edit
 * undone.
 */
package org.apache.xmlbeans.impl.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.BeansObservable;
import org.apache.xmlbeans.BeansObserver;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.observer.ChangeAction;
import org.apache.xmlbeans.impl.observer.ChangeEventType;
import org.apache.xmlbeans.impl.schema.SchemaTypeImpl;
import org.apache.xmlbeans.impl.undo.UndoRedoStacks;
import org.apache.xmlbeans.impl.values.TypeStore;
import org.apache.xmlbeans.impl.values.TypeStoreUser;
import org.apache.xmlbeans.property.BeansProperties;
import org.junit.Before;
import org.junit.Test;

public class StoreUndoTest
{
    /**
     * Baseline document with no whitespace between tags, so its serialization can be compared
     * character for character with the parsed input.
     */
    private static final String DOC = "<doc><a x=\"1\">hello</a><b/></doc>";
    private final UndoRedoStacks stacks = UndoRedoStacks.getInstance();
    private XmlObject doc;
    private String source;

    @Before
    public void parse() throws Exception
    {
        parse(DOC);
    }

    private void parse(String xml) throws Exception
    {
        // Observer events are off by default so that only the observer test hears anything, and
        // undo recording is switched on before parsing so the new store records edits.
        BeansProperties.getInstance().setProperty("Observer", "false");
        BeansProperties.getInstance().setProperty("UndoRedoSupport", "true");
        // Kept so checkUndoRedo can check that undo gives back exactly the text that was parsed.
        source = xml;
        doc = new Locale().parse(null, xml, null, null);
    }

    private String text()
    {
        // A fresh cursor on the document serializes the whole tree, so each call reflects the
        // current state including undone edits.
        return doc.newCursor().xmlText();
    }

    /** A cursor on the start of a child of the root element (e.g. path "a"), or on the root ("doc"). */
    private CursorUndo at(String path)
    {
        // The cursor starts on the document, toFirstChild moves it onto the root element, and
        // toChild then moves to the named child of the root; "doc" stops on the root itself.
        CursorUndo c = (CursorUndo) doc.newCursor();
        c.toFirstChild();
        if (!path.equals("doc"))
            c.toChild(new QName(path));
        return c;
    }

    /** A cursor on the text of a, after the attributes of a. */
    private CursorUndo inA()
    {
        CursorUndo c = at("a");
        // From the START of a, the first token is the attribute x and the second is the text
        // "hello"; with a second attribute the cursor would stop on that attribute instead.
        c.toNextToken();
        c.toNextToken();
        return c;
    }

    /** Checks the edit just made; each edit is made on a freshly parsed document. */
    private void checkUndoRedo(String expected)
    {
        // The closing undo leaves the document equal to the source again, so a test may make its
        // next edit without reparsing.
        assertEquals(expected, text());
        stacks.undo();
        assertEquals(source, text());
        stacks.redo();
        assertEquals(expected, text());
        stacks.undo();
    }

    @Test
    public void cursorEditsUndoAndRedo() throws Exception
    {
        // Reparsing before each edit keeps edits from accumulating, so each expected string
        // differs from DOC by one change only.
        parse();
        at("a").insertElement("n");
        checkUndoRedo("<doc><n/><a x=\"1\">hello</a><b/></doc>");
        parse();
        at("b").insertElementWithText("n", "t");
        checkUndoRedo("<doc><a x=\"1\">hello</a><n>t</n><b/></doc>");
        parse();
        // The cursor is past the attributes of a, so the new attribute y is added after x with an
        // empty value.
        inA().insertAttribute("y");
        checkUndoRedo("<doc><a x=\"1\" y=\"\">hello</a><b/></doc>");
        parse();
        inA().insertAttributeWithValue("y", "2");
        checkUndoRedo("<doc><a x=\"1\" y=\"2\">hello</a><b/></doc>");
        parse();
        inA().insertChars("XY");
        checkUndoRedo("<doc><a x=\"1\">XYhello</a><b/></doc>");
        parse();
        at("a").insertComment("c");
        checkUndoRedo("<doc><!--c--><a x=\"1\">hello</a><b/></doc>");
        parse();
        at("b").insertProcInst("p", "d");
        checkUndoRedo("<doc><a x=\"1\">hello</a><?p d?><b/></doc>");
        parse();
        inA().insertNamespace("p", "urn:p");
        // The namespace declaration is serialized before the attribute x, although it was inserted
        // after it.
        checkUndoRedo("<doc><a xmlns:p=\"urn:p\" x=\"1\">hello</a><b/></doc>");
        parse();
        at("b").beginElement("n");
        checkUndoRedo("<doc><a x=\"1\">hello</a><n/><b/></doc>");
        parse();
        at("a").setTextValue("bye");
        checkUndoRedo("<doc><a x=\"1\">bye</a><b/></doc>");
        parse();
        // Offset 5 and length 4 of "only text" select "text", which replaces all content of the
        // root, a and b included.
        at("doc").setTextValue("only text".toCharArray(), 5, 4);
        checkUndoRedo("<doc>text</doc>");
        parse();
        at("a").setAttributeText(new QName("x"), "2");
        checkUndoRedo("<doc><a x=\"2\">hello</a><b/></doc>");
        parse();
        // Setting an attribute that does not exist adds it after the existing x.
        at("a").setAttributeText(new QName("z"), "3");
        checkUndoRedo("<doc><a x=\"1\" z=\"3\">hello</a><b/></doc>");
        parse();
        at("a").removeXml();
        checkUndoRedo("<doc><b/></doc>");
        parse();
        at("doc").removeXmlContents();
        checkUndoRedo("<doc/>");
        parse();
        // Five characters are exactly "hello", so a becomes empty and serializes as a self-closing
        // tag.
        inA().removeChars(5);
        checkUndoRedo("<doc><a x=\"1\"/><b/></doc>");
        parse();
        at("a").removeAttribute(new QName("x"));
        checkUndoRedo("<doc><a>hello</a><b/></doc>");
    }

    @Test
    public void textEditsNextToAttributesAndInsideTextsUndoExactly() throws Exception
    {
        parse("<dish price=\"9\"><name>stew</name></dish>");
        // The second edit runs on the state restored by the first checkUndoRedo; offset 2 and
        // length 3 of "a pie" select "pie", so both edits expect the same text.
        at("doc").setTextValue("pie");
        checkUndoRedo("<dish price=\"9\">pie</dish>");
        at("doc").setTextValue("a pie".toCharArray(), 2, 3);
        checkUndoRedo("<dish price=\"9\">pie</dish>");

        CursorUndo stew = at("name");
        // One token past the START of name is its text, so removeChars(2) takes "st" from "stew".
        stew.toNextToken();
        stew.removeChars(2);
        checkUndoRedo("<dish price=\"9\"><name>ew</name></dish>");
        stew = at("name");
        stew.toNextToken();
        // A second toNextToken passes the whole text token and stops on the END of name, so "!" is
        // appended after "stew".
        stew.toNextToken();
        stew.insertChars("!");
        checkUndoRedo("<dish price=\"9\"><name>stew!</name></dish>");
    }

    @Test
    public void editsBetweenStartAndStopUndoAsOne()
    {
        // Edits between a start and stop with the same name form one group, so the insertion and
        // the attribute change below undo together.
        stacks.addStart("two");
        at("b").insertElement("n");
        at("a").setAttributeText(new QName("x"), "2");
        stacks.addStop("two");
        stacks.addStart("three");
        at("a").removeXml();
        stacks.addStop("three");

        // The first undo reverts only the "three" group; the second reverts both edits of "two" at
        // once.
        stacks.undo();
        assertEquals("<doc><a x=\"2\">hello</a><n/><b/></doc>", text());
        stacks.undo();
        assertEquals(DOC, text());
        stacks.redo();
        assertEquals("<doc><a x=\"2\">hello</a><n/><b/></doc>", text());
    }

    @Test
    public void storeEditsUndoAndRedo()
    {
        ((TypeStoreUser) at("a").getObject()).get_store().remove_attribute(new QName("x"));
        checkUndoRedo("<doc><a>hello</a><b/></doc>");
        TypeStore store = ((TypeStoreUser) at("doc").getObject()).get_store();
        // add_attribute_user creates the attribute with an empty value, serialized as y="".
        store.add_attribute_user(new QName("y"));
        checkUndoRedo("<doc y=\"\"><a x=\"1\">hello</a><b/></doc>");
        // y is absent again here because checkUndoRedo ended with an undo; this group adds it and
        // the next removes it, so undo reverts only the removal.
        stacks.addStart("add");
        store.add_attribute_user(new QName("y"));
        stacks.addStop("add");
        stacks.addStart("remove");
        store.remove_attribute(new QName("y"));
        stacks.addStop("remove");
        stacks.undo();
        assertEquals("<doc y=\"\"><a x=\"1\">hello</a><b/></doc>", text());
        stacks.redo();
        assertEquals(DOC, text());
        // Drops the recorded groups so the single undo inside the next checkUndoRedo calls can
        // reach only the edits that follow.
        stacks.clear();
        // The new element c is appended after the last child of the root.
        store.add_element_user(new QName("c"));
        checkUndoRedo("<doc><a x=\"1\">hello</a><b/><c/></doc>");
        store.remove_element(new QName("a"), 0);
        checkUndoRedo("<doc><b/></doc>");

        XmlObject a = at("a").getObject();
        TypeStore aStore = ((TypeStoreUser) a).get_store();
        // change_typeWithUndo returns the new user object for the new type, which then becomes the
        // object the cursor reports for a.
        TypeStoreUser typed = aStore.change_typeWithUndo(new SchemaTypeImpl(new QName("T"), null, "org.apache.xmlbeans.impl.values.XmlComplexContentImpl"));
        assertEquals("T", typed.get_schema_type().getName().getLocalPart());
        assertSame(typed, at("a").getObject());
        // The type change is serialized as an xsi:type attribute plus its namespace declaration.
        checkUndoRedo("<doc><a x=\"1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"T\">hello</a><b/></doc>");
        // After the final undo inside checkUndoRedo, the cursor again reports the very user object
        // that existed before the type change.
        assertSame(a, at("a").getObject());

        try
        {
            // Removing an attribute that is not present throws IndexOutOfBoundsException.
            aStore.remove_attribute(new QName("absent"));
            fail("no such attribute");
        }
        catch (IndexOutOfBoundsException expected)
        {
        }
    }

    @Test
    public void observersHearChangesAndTheirUndo()
    {
        // Records each notification as "nodeName:event" so the whole sequence can be compared as
        // one string.
        final List heard = new ArrayList();
        BeansObserver observer = new BeansObserver()
        {
            public void update(BeansObservable o, Object arg)
            {
                heard.add(o.getXmlObject().getNodeName() + ":" + ChangeEventType.Util.getTextValue(((ChangeAction) arg).getEvent()));
            }
        };
        // Observers are attached to doc and a while events are still off, then events are switched
        // on for the edits below.
        at("doc").getObject().addObserver(observer);
        at("a").getObject().addObserver(observer);
        BeansProperties.getInstance().setProperty("Observer", "true");

        at("b").insertElement("n");
        stacks.undo();
        at("a").setAttributeText(new QName("x"), "2");
        at("a").setTextValue("bye");
        stacks.addStart("remove");
        at("a").removeXml();
        stacks.addStop("remove");
        stacks.undo();
        stacks.redo();
        // In order: the insertion under doc, its undo, the attribute change and the text change on
        // a, then the grouped removal of a, its undo and its redo, all reported through doc's
        // observer.
        assertEquals("[doc:NODE_INSERT, doc:NODE_REMOVE, a:NODE_CHANGED, a:NODE_CHANGED, doc:NODE_REMOVE, doc:NODE_INSERT, doc:NODE_REMOVE]", heard.toString());

        BeansProperties.getInstance().setProperty("Observer", "false");
        at("b").setTextValue("unheard");
        at("b").insertElement("n");
        stacks.undo();
        stacks.redo();
        // With events off, neither the text change, the insertion nor their undo and redo add
        // entries, so the count stays at the seven above.
        assertEquals(7, heard.size());
    }

    @Test
    public void userRestoreGivesBackTheSameObject()
    {
        XmlObject a = at("a").getObject();
        Xobj x = (Xobj) ((TypeStoreUser) a).get_store();
        ((TypeStoreUser) a).setFlag(0x20);
        UserRestore restore = new UserRestore(x);
        // disconnect clears both links, the Xobj's _user field and the user object's store.
        restore.disconnect();
        assertNull(x._user);
        assertNull(((TypeStoreUser) a).get_store());
        // restore reattaches the same user object, with its flags and the same Xobj as store.
        restore.restore();
        assertSame(a, at("a").getObject());
        assertEquals(0x20, ((TypeStoreUser) a).getFlag());
        assertSame(x, ((TypeStoreUser) a).get_store());
    }
}
