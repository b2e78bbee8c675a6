/*
 * Tests the database store through DBHook. Before each test, XML is parsed into a fresh document
 * typed by schema types built by hand in the static fields. The tests then check the stored text
 * after cursor moves, selections, XPath queries, TypeStore edits, typed setters with undo and
 * redo, and the shifting of node IDs of objects held in memory. text strips the database's
 * indentation, so the results compare with one-line strings.
 */
package org.apache.xmlbeans.impl.dbstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.QNameSet;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.schema.SchemaTypeImpl;
import org.apache.xmlbeans.impl.undo.UndoRedoStacks;
import org.apache.xmlbeans.impl.values.TypeStore;
import org.apache.xmlbeans.impl.values.TypeStoreUser;
import org.apache.xmlbeans.impl.values.XmlObjectBaseUndo;
import org.apache.xmlbeans.property.BeansProperties;
import org.apache.xmlbeans.util.FileAdapter;
import org.apache.xmlbeans.util.StreamOpener;
import org.junit.Before;
import org.junit.Test;

/** Runs against the embedded eXist database, which the first DBAccess starts. */
public class DBStoreTest
{
    /**
     * Package prefix for the implementation class names given to SchemaTypeImpl.
     */
    private static final String VALUES = "org.apache.xmlbeans.impl.values.";
    /**
     * Two orders, the first with a qty and the second without one. Tests compare text(doc) with
     * this string or with edits of it.
     */
    private static final String XML = "<orders><order id=\"1\"><item>pen</item><qty>2</qty></order>"
        + "<order id=\"2\"><item>ink</item></order></orders>";
    /**
     * Order type: a sequence of exactly one string item, then zero or one int qty, plus a string
     * attribute id.
     */
    private static final SchemaTypeImpl ORDER = new SchemaTypeImpl(new QName("Order"), SchemaTypeImpl.builtin("anyType"), VALUES + "XmlComplexContentImpl")
        .setContentModel(SchemaTypeImpl.group(SchemaParticle.SEQUENCE, new SchemaParticle[] {
            SchemaTypeImpl.element(new QName("item"), SchemaTypeImpl.builtin("string"), 1, 1),
            SchemaTypeImpl.element(new QName("qty"), SchemaTypeImpl.builtin("int"), 0, 1)}, 1, 1))
        .addAttribute(new QName("id"), SchemaTypeImpl.builtin("string"), false);
    /**
     * Orders type: order elements from zero up to Integer.MAX_VALUE times.
     */
    private static final SchemaTypeImpl ORDERS = new SchemaTypeImpl(new QName("Orders"), SchemaTypeImpl.builtin("anyType"), VALUES + "XmlComplexContentImpl")
        .setContentModel(SchemaTypeImpl.element(new QName("order"), ORDER, 0, Integer.MAX_VALUE));
    /**
     * Document type whose single element, orders, has the type ORDERS.
     */
    private static final SchemaType DOC = new SchemaTypeImpl(null, null, VALUES + "XmlComplexContentImpl").setDocumentElement(new QName("orders"), ORDERS);

    private XmlObject doc;

    @Before
    public void parse() throws Exception
    {
        // The bytes are encoded once. getInputStream hands out a new stream over them on each
        // call, so the content can be read more than once.
        final byte[] data = XML.getBytes("UTF-8");
        // The FileAdapter carries the name "orders.xml" and the byte length along with the opener.
        doc = new DBHook().parse(null, new FileAdapter("orders.xml", new StreamOpener()
        {
            public InputStream getInputStream()
            {
                return new ByteArrayInputStream(data);
            }
        }, data.length), DOC, new XmlOptions());
    }

    /** The database's copy of the document, without the indentation it adds. */
    private static String text(XmlObject obj)
    {
        // Drops whitespace between a closing and an opening angle bracket. For example, "<a>\n
        // <b/>" becomes "<a><b/>".
        return obj.newCursor().xmlText().replaceAll(">\\s+<", "><");
    }

    private ZCursor cursor()
    {
        // The cursor of a document in the database store is a ZCursor.
        return (ZCursor) doc.newCursor();
    }

    @Test
    public void parseStoresTheDocumentFromAFileOrTheSourceNameOption() throws Exception
    {
        assertEquals(XML, text(doc));

        // Written to the working directory; its URI then goes in the DOCUMENT_SOURCE_NAME option.
        File file = new File("orders-source.xml");
        FileOutputStream out = new FileOutputStream(file);
        out.write("<orders><order id=\"9\"/></orders>".getBytes("UTF-8"));
        out.close();
        XmlOptions options = new XmlOptions();
        options.put("DOCUMENT_SOURCE_NAME", file.toURI().toString());
        // the stream's content, stored under the source name
        XmlObject fromSource = new DBHook().parse(null, new ByteArrayInputStream("<orders><order id=\"8\"/></orders>".getBytes("UTF-8")), DOC, options);
        // The stored content is the stream's order 8, not the file's order 9, while the stored URI
        // ends with the file's name.
        assertEquals("<orders><order id=\"8\"/></orders>", text(fromSource));
        assertTrue(((Zobj) ((TypeStoreUser) fromSource).get_store()).getMyURI().endsWith("/orders-source.xml"));

        try
        {
            // An empty stream with no source name is expected to fail with an XmlException caused
            // by FileNotFoundException.
            new DBHook().parse(null, new ByteArrayInputStream(new byte[0]), DOC, new XmlOptions());
            fail();
        }
        catch (XmlException e)
        {
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
    }

    /**
     * Lets the lambdas below throw checked exceptions, which Runnable would not allow.
     */
    private interface Call
    {
        void run() throws Exception;
    }

    @Test
    public void otherInputsAreNotSupported() throws Exception
    {
        DBHook hook = new DBHook();
        // The parse overloads other than the stream and FileAdapter ones, plus the SAX handler and
        // DOM factories. Each is expected to throw UnsupportedOperationException.
        Call[] calls = {
            () -> hook.parse(null, XML, DOC, null),
            () -> hook.parse(null, new StringReader(XML), DOC, null),
            () -> hook.parse(null, (org.w3c.dom.Node) null, DOC, null),
            () -> hook.parse(null, (javax.xml.stream.XMLStreamReader) null, DOC, null),
            () -> hook.parse(null, (org.apache.xmlbeans.xml.stream.XMLInputStream) null, DOC, null),
            () -> hook.newXmlSaxHandler(null, DOC, null),
            () -> hook.newDomImplementation(null, null)};
        for (Call call : calls)
        {
            try
            {
                call.run();
                // fail throws an AssertionError, which the catch below does not take, so a call
                // that returns normally fails the test.
                fail();
            }
            catch (UnsupportedOperationException expected)
            {
            }
        }
    }

    @Test
    public void cursorMovesThroughTheStoredDocument() throws Exception
    {
        // Walks from the document start to orders, then to the first order and among its siblings
        // and children.
        ZCursor c = cursor();
        assertTrue(c.isStartdoc());
        assertTrue(c.toFirstChild());
        assertEquals(new QName("orders"), c.getName());
        assertTrue(c.toFirstChild());
        assertEquals("1", c.getAttributeText(new QName("id")));
        // A missing attribute gives null.
        assertNull(c.getAttributeText(new QName("missing")));
        assertTrue(c.toNextSibling());
        assertEquals("2", c.getAttributeText(new QName("id")));
        // The second order is the last child, so there is no next sibling. One step back reaches
        // the first order, which has no previous sibling.
        assertFalse(c.toNextSibling());
        assertTrue(c.toPrevSibling());
        assertFalse(c.toPrevSibling());

        // push saves the position and pop restores it, so after each pop the cursor is back on the
        // first order.
        c.push();
        assertTrue(c.toChild("item"));
        assertEquals("pen", c.getTextValue());
        assertTrue(c.pop());
        c.push();
        assertTrue(c.toFirstChild());
        assertEquals(new QName("item"), c.getName());
        assertFalse(c.toChild("missing"));
        assertTrue(c.pop());
        // The last child of the first order is qty, whose text is "2".
        assertTrue(c.toLastChild());
        assertEquals("2", c.getTextValue());
        assertTrue(c.toParent());
        // id is the first order's only attribute, so there is no next one.
        assertTrue(c.toFirstAttribute());
        assertEquals(new QName("id"), c.getName());
        assertFalse(c.toNextAttribute());
        // From the attribute, toParent returns to the order element and then to orders.
        assertTrue(c.toParent());
        assertTrue(c.toParent());
        assertEquals(new QName("orders"), c.getName());
        c.push();
        // toChild(1) counts from 0, so it reaches the second order.
        assertTrue(c.toChild(1));
        assertEquals("2", c.getAttributeText(new QName("id")));
        c.pop();
        assertTrue(c.toParent());
        assertTrue(c.isStartdoc());

        // Two tokens on from the document start lie orders and then the first order; the reader
        // yields that order's subtree.
        assertEquals(XmlCursor.TokenType.START, c.toNextToken());
        assertEquals(XmlCursor.TokenType.START, c.toNextToken());
        StringBuilder read = new StringBuilder();
        java.io.Reader reader = c.newReader();
        for (int ch; (ch = reader.read()) >= 0;)
            read.append((char) ch);
        assertEquals("<order id=\"1\"><item>pen</item><qty>2</qty></order>", read.toString().replaceAll(">\\s+<", "><"));
    }

    /**
     * Timeout in milliseconds: 60000, that is one minute.
     */
    @Test(timeout = 60000)
    public void cursorsCompareCopyAndFindTheLastAttribute() throws Exception
    {
        XmlOptions options = new XmlOptions();
        options.put("DOCUMENT_SOURCE_NAME", new File("a.xml").toURI().toString());
        // Stored under a.xml: element a with attributes x and y, a child b, and eight c children.
        ZCursor c = (ZCursor) new DBHook().parse(null, new ByteArrayInputStream(
            "<a x=\"1\" y=\"2\"><b>t</b><c/><c/><c/><c/><c/><c/><c/><c/></a>".getBytes("UTF-8")), DOC, options).newCursor();
        // pop with nothing pushed returns false.
        assertFalse(c.pop());
        c.toStartDoc();
        assertTrue(c.toFirstChild());
        assertEquals(new QName("a"), c.getName());
        ZCursor root = (ZCursor) c.newCursor();
        assertEquals(new QName("a"), root.getName());
        assertTrue(c.toLastAttribute());
        assertEquals(new QName("y"), c.getName());
        // An attribute position yields no characters here.
        assertEquals(0, c.getChars(new char[10], 0, 10));

        // A second cursor built from copies of c's URI and ID. It compares equal to c although it
        // is another object.
        ZCursor same = new ZCursor(new String(c.getURI()), c.getID().clone(), c.getMyDBHook());
        assertEquals(0, c.comparePosition(same));
        assertTrue(root.toCursor(same));
        // root took over the attribute position of same.
        assertTrue(root.isAttr());
        root.toParent();
        // c[8] counts from 1, so it selects the eighth and last c child.
        root.selectPathNamespace("c[8]", null);
        assertTrue(root.toNextSelection());
        // A copy at the last c, moved up to a and then down to its first child b, which has no
        // attributes.
        ZCursor b = (ZCursor) root.newCursor();
        b.toParent();
        assertTrue(b.toFirstChild());
        assertFalse(b.toLastAttribute());
        assertEquals(new QName("b"), b.getName());
        // b and root compare with opposite signs and never as equal.
        assertEquals(-b.comparePosition(root), root.comparePosition(b));
        assertTrue(b.comparePosition(root) != 0);
    }

    @Test
    public void objectsInMemoryFollowInsertsAndDeletes() throws Exception
    {
        DBHook hook = new DBHook();
        // Node IDs as int arrays; IDArrayToString joins them with dots, so {1, 3, 5} prints as
        // 1.3.5.
        int[][] ids = {{1, 1}, {1, 2}, {1, 2, 1}, {1, 3}, {1, 20}, {1, 3, 5}};
        ZCursor[] cursors = new ZCursor[ids.length];
        for (int i = 0; i < ids.length; i++)
            cursors[i] = new ZCursor(new CursorPosition("/db/u.xml", ids[i], true, false, 0, XmlCursor.TokenType.START), hook);
        // a node inserted as {1, 3, 2} moves its later siblings only
        hook.getObjectsInMemory().adjustDB(new int[] {1, 3, 2}, 0, hook);
        assertEquals("[1.1, 1.2, 1.2.1, 1.3, 1.20, 1.3.6]", names(cursors));
        // An insert at {1, 2} shifts siblings with index 2 or more, and their descendants. {1,2}
        // becomes {1,3}, {1,2,1} becomes {1,3,1}, {1,3} becomes {1,4}, {1,20} becomes {1,21}, and
        // {1,3,6} becomes {1,4,6}.
        hook.getObjectsInMemory().adjustDB(new int[] {1, 2}, 0, hook);
        assertEquals("[1.1, 1.3, 1.3.1, 1.4, 1.21, 1.4.6]", names(cursors));
        assertEquals(6, hook.getObjectsInMemory().size());
        // With 1 instead of 0, the node at {1, 3} and its subtree leave the map. Later siblings
        // shift back: {1,4} to {1,3}, {1,21} to {1,20} and {1,4,6} to {1,3,6}. The removed cursors
        // keep their IDs.
        hook.getObjectsInMemory().adjustDB(new int[] {1, 3}, 1, hook);
        assertEquals("[1.1, 1.3, 1.3.1, 1.3, 1.20, 1.3.6]", names(cursors));
        List kept = new ArrayList();
        for (Object ref : hook.getObjectsInMemory().values())
            kept.add(((java.lang.ref.WeakReference) ref).get());
        // Four weakly held cursors remain, in the order IntArrayComparator gives: 1.1, 1.3, 1.3.6,
        // then 1.20, with 20 after 3 as a number.
        assertEquals(Arrays.asList(cursors[0], cursors[3], cursors[5], cursors[4]), kept);
    }

    private static String names(ZCursor[] cursors)
    {
        List names = new ArrayList();
        for (ZCursor c : cursors)
            names.add(DBHook.IDArrayToString(c.getID()));
        return names.toString();
    }

    @Test
    public void aWalkVisitsEveryTokenUpToTheEndOfTheDocument()
    {
        ZCursor c = cursor();
        StringBuilder walk = new StringBuilder("STARTDOC");
        // The cap of 100 steps ends the loop if the end of the document is never reached.
        for (int steps = 0; steps < 100 && !c.isEnddoc(); steps++)
        {
            XmlCursor.TokenType t = c.toNextToken();
            // a text is stepped through char by char: one TEXT stands for it
            if (!(t == XmlCursor.TokenType.TEXT && walk.toString().endsWith("TEXT")))
                walk.append(' ').append(t).append(t == XmlCursor.TokenType.START || t == XmlCursor.TokenType.ATTR ? "(" + c.getName().getLocalPart() + ")" : "");
        }
        assertEquals("STARTDOC START(orders) START(order) ATTR(id) START(item) TEXT END START(qty) TEXT END END"
            + " START(order) ATTR(id) START(item) TEXT END END END ENDDOC", walk.toString());
    }

    @Test
    public void selectionsAndQueries()
    {
        ZCursor c = cursor();
        c.toFirstChild();
        c.selectPath("order[2]");
        c.selectPath("order");
        // After the two selectPath calls, the selection holds two orders, visited with id 2 first
        // and id 1 second.
        assertEquals(2, c.getSelectionCount());
        assertTrue(c.toNextSelection());
        assertEquals("2", c.getAttributeText(new QName("id")));
        assertTrue(c.toNextSelection());
        assertEquals("1", c.getAttributeText(new QName("id")));
        assertFalse(c.toNextSelection());
        assertTrue(c.toSelection(0));
        assertEquals("2", c.getAttributeText(new QName("id")));
        // With two selections, index 2 is out of range.
        assertFalse(c.toSelection(2));
        c.clearSelections();
        assertEquals(0, c.getSelectionCount());

        // execQuery leaves a cursor at the first match, or gives null when nothing matches; //item
        // first matches pen.
        ZCursor found = (ZCursor) c.execQuery("/orders/order[2]/item");
        assertEquals("ink", found.getTextValue());
        assertEquals("pen", ((ZCursor) c.execQuery("//item")).getTextValue());
        assertNull(c.execQuery("//missing"));
        c.selectPath("missing");
        assertEquals(0, c.getSelectionCount());
    }

    @Test
    public void storeEditsReachTheDatabase()
    {
        TypeStore root = ((TypeStoreUser) doc).get_store();
        List found = new ArrayList();
        // From the document's store to the orders element, and from there to its two order
        // children.
        root.find_all_element_users(new QName("orders"), found);
        assertEquals(1, found.size());
        TypeStore orders = ((TypeStoreUser) found.get(0)).get_store();
        found.clear();
        orders.find_all_element_users(new QName("order"), found);
        assertEquals(2, found.size());
        assertEquals(2, orders.count_elements(new QName("order")));
        // Only direct children are counted: item lies under order, not under orders. Index 2 is
        // past the two orders.
        assertEquals(0, orders.count_elements(new QName("item")));
        assertNull(orders.find_element_user(new QName("order"), 2));
        Zobj first = (Zobj) ((TypeStoreUser) found.get(0)).get_store();
        QNameSet names = QNameSet.forArray(new QName[] {new QName("qty"), new QName("item")});
        // With a QNameSet, the index counts over children matching any name in it: 0 is item, 1 is
        // qty, and 2 finds nothing.
        assertEquals("qty", ((XmlObject) first.find_element_user(names, 1)).getNodeName());
        assertNull(first.find_element_user(names, 2));
        // Removing a name that is not there leaves both children.
        first.remove_element(QNameSet.forArray(new QName[] {new QName("missing")}), 0);
        List both = new ArrayList();
        first.find_all_element_users(names, both);
        assertEquals(2, both.size());

        TypeStore second = ((TypeStoreUser) found.get(1)).get_store();
        // The qty added to the second order comes after item and is empty.
        TypeStore qty = ((TypeStoreUser) second.add_element_user(new QName("qty"))).get_store();
        assertEquals("<orders><order id=\"1\"><item>pen</item><qty>2</qty></order>"
            + "<order id=\"2\"><item>ink</item><qty/></order></orders>", text(doc));
        // A newly added attribute has an empty value.
        qty.add_attribute_user(new QName("unit"));
        assertNotNull(qty.find_attribute_user(new QName("unit")));
        assertNull(qty.find_attribute_user(new QName("size")));
        second.remove_attribute(new QName("id"));
        assertEquals("<orders><order id=\"1\"><item>pen</item><qty>2</qty></order>"
            + "<order><item>ink</item><qty unit=\"\"/></order></orders>", text(doc));
        // Index 0 is the first order.
        orders.remove_element(new QName("order"), 0);
        assertEquals("<orders><order><item>ink</item><qty unit=\"\"/></order></orders>", text(doc));
    }

    @Test
    public void settersNilCopiesAndObserversReachTheDatabase()
    {
        // Both switches are set before the edits, so the edits are recorded and observed.
        BeansProperties.getInstance().setProperty("UndoRedoSupport", "true");
        BeansProperties.getInstance().setProperty("Observer", "true");
        UndoRedoStacks stacks = UndoRedoStacks.getInstance();
        TypeStore orders = ((TypeStoreUser) ((TypeStoreUser) doc).get_store().find_element_user(new QName("orders"), 0)).get_store();
        TypeStore first = ((TypeStoreUser) orders.find_element_user(new QName("order"), 0)).get_store();
        TypeStore second = ((TypeStoreUser) orders.find_element_user(new QName("order"), 1)).get_store();
        XmlObjectBaseUndo item = (XmlObjectBaseUndo) second.find_element_user(new QName("item"), 0);
        XmlObjectBaseUndo qty = (XmlObjectBaseUndo) first.find_element_user(new QName("qty"), 0);
        List heard = new ArrayList();
        // Only item is observed, so the qty and id changes are not heard.
        item.addObserver((o, arg) -> heard.add(o));
        assertEquals(1, item.countObservers());

        // The three setters between one start and stop marker are undone and redone together.
        stacks.addStart("edit");
        item.setStringValue("ink & nib");
        qty.setIntValue(3);
        ((XmlObjectBaseUndo) second.find_attribute_user(new QName("id"))).setStringValue("7");
        stacks.addStop("edit");
        String edited = "<orders><order id=\"1\"><item>pen</item><qty>3</qty></order>"
            + "<order id=\"7\"><item>ink &amp; nib</item></order></orders>";
        assertEquals(edited, text(doc));
        assertEquals(3, qty.getIntValue());
        // item was heard exactly once.
        assertEquals(Arrays.asList(item), heard);
        stacks.undo();
        assertEquals(XML, text(doc));
        stacks.redo();
        assertEquals(edited, text(doc));

        stacks.addStart("nil");
        qty.setNil();
        stacks.addStop("nil");
        // setNil writes the xsi:nil attribute together with its namespace declaration.
        assertTrue(text(doc).contains("<qty xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"/>"));
        assertTrue(((TypeStoreUser) first.find_element_user(new QName("qty"), 0)).get_store().find_nil());
        stacks.undo();
        assertEquals(edited, text(doc));

        ((XmlObjectBaseUndo) orders.find_element_user(new QName("order"), 0)).set((XmlObject) orders.find_element_user(new QName("order"), 1));
        // set made the first order a copy of the second: it now has id 7 and the second's item,
        // and its qty is gone.
        assertEquals("<orders><order id=\"7\"><item>ink &amp; nib</item></order>"
            + "<order id=\"7\"><item>ink &amp; nib</item></order></orders>", text(doc));
        // BeansProperties.getInstance is shared by every test, so observers are switched back off
        // here.
        BeansProperties.getInstance().setProperty("Observer", "false");
    }

    @Test
    public void newInstanceMakesObjectsInTheDummyCollection()
    {
        DBHook hook = new DBHook();
        // With DOC, newInstance makes an empty ODX element stored under a name that starts with
        // dummy_ in the dummy collection.
        XmlObject document = hook.newInstance(null, DOC, new XmlOptions());
        assertEquals("<ODX/>", text(document));
        assertTrue(((Zobj) ((TypeStoreUser) document).get_store()).getMyURI().startsWith("/db/dummy/dummy_"));

        XmlObject order = hook.newInstance(null, ORDER, new XmlOptions());
        // A non-document type gets the single fixed URI dummy.xml.
        assertEquals("/db/dummy/dummy.xml", ((Zobj) ((TypeStoreUser) order).get_store()).getMyURI());

        XmlOptions options = new XmlOptions();
        // The DOCUMENT_TYPE option decides the new object's type: ORDERS rather than DOC.
        options.put("DOCUMENT_TYPE", ORDERS);
        XmlObject typed = hook.newInstance(null, DOC, options);
        assertSame(ORDERS, typed.schemaType());
    }
}
