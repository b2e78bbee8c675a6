/*
 * Builds schema types in code, parses a root document that breaks them on purpose, and checks
 * three helpers against it. Cleaner.makeValid adds missing required content, drops undeclared
 * content, orders children by the content model and generates IDs, all as recorded edits that one
 * undo reverts. SchemaTypeInfoUtils writes type, particle and child-name information to System.out
 * in a fixed layout, and XPathExtensionImpl builds an XPath for an element from its ID, its
 * position or its name.
 */
package org.apache.xmlbeans.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlID;
import org.apache.xmlbeans.XmlIDREF;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.schema.SchemaTypeImpl;
import org.apache.xmlbeans.impl.store.Locale;
import org.apache.xmlbeans.impl.tool.XPathExtensionImpl;
import org.apache.xmlbeans.impl.undo.UndoRedoStacks;
import org.apache.xmlbeans.impl.values.TypeStoreUser;
import org.apache.xmlbeans.property.BeansProperties;
import org.junit.Before;
import org.junit.Test;

public class SchemaHelpersTest
{
    private static final String VALUES = "org.apache.xmlbeans.impl.values.";
    /**
     * Simple type derived from the builtin ID, implemented by XmlIdImpl, so makeValid and the
     * XPath builder treat its attributes as IDs.
     */
    private static final SchemaType KEY = new SchemaTypeImpl(new QName("Key"), SchemaTypeImpl.builtin("ID"), VALUES + "XmlIdImpl");
    /** name (string) and count (int) are required, note may follow; the attribute id is required. */
    private static final SchemaTypeImpl ITEM = new SchemaTypeImpl(new QName("Item"), SchemaTypeImpl.builtin("anyType"), VALUES + "XmlComplexContentImpl")
        .setContentModel(SchemaTypeImpl.group(SchemaParticle.SEQUENCE, new SchemaParticle[] {
            SchemaTypeImpl.element(new QName("name"), SchemaTypeImpl.builtin("string"), 1, 1),
            SchemaTypeImpl.element(new QName("count"), SchemaTypeImpl.builtin("int"), 1, 1),
            SchemaTypeImpl.element(new QName("note"), SchemaTypeImpl.builtin("string"), 0, 1)}, 1, 1))
        .addAttribute(new QName("id"), KEY, true)
        .addAttribute(new QName("lang"), SchemaTypeImpl.builtin("language"), false);
    /**
     * An all group: p may be missing, q is required, and any other child is undeclared.
     */
    private static final SchemaTypeImpl BAG = new SchemaTypeImpl(new QName("Bag"), SchemaTypeImpl.builtin("anyType"), VALUES + "XmlComplexContentImpl")
        .setContentModel(SchemaTypeImpl.group(SchemaParticle.ALL, new SchemaParticle[] {
            SchemaTypeImpl.element(new QName("p"), SchemaTypeImpl.builtin("int"), 0, 1),
            SchemaTypeImpl.element(new QName("q"), SchemaTypeImpl.builtin("int"), 1, 1)}, 1, 1));
    /**
     * item may repeat without bound and bag is optional; the optional uppercase ID attribute is
     * what the XPath builder uses as a predicate.
     */
    private static final SchemaTypeImpl ROOT = new SchemaTypeImpl(new QName("Root"), SchemaTypeImpl.builtin("anyType"), VALUES + "XmlComplexContentImpl")
        .setContentModel(SchemaTypeImpl.group(SchemaParticle.SEQUENCE, new SchemaParticle[] {
            SchemaTypeImpl.element(new QName("item"), ITEM, 0, Integer.MAX_VALUE),
            SchemaTypeImpl.element(new QName("bag"), BAG, 0, 1)}, 1, 1))
        .addAttribute(new QName("ID"), KEY, false);
    /**
     * Nameless document type whose document element root has type ROOT.
     */
    private static final SchemaType DOC = new SchemaTypeImpl(null, null, VALUES + "XmlComplexContentImpl").setDocumentElement(new QName("root"), ROOT);

    private XmlObject root;

    @Before
    public void parse() throws Exception
    {
        BeansProperties.getInstance().setProperty("UndoRedoSupport", "true");
        // item 0 has the undeclared attribute extra, only a note, and no id, name or count; item 1
        // carries only the root-style ID; item 2 is empty; item 3 has count and name in the wrong
        // order; bag has q plus the undeclared zz.
        root = new Locale().parse(null, "<root><item extra=\"x\"><note>n</note></item><item ID=\"b\"/><item/>"
            + "<item id=\"k\"><count>5</count><name>B</name></item><bag><q>1</q><zz/></bag></root>", DOC, null).selectChildren(new QName("root"))[0];
    }

    private XmlObject child(String name, int i)
    {
        return root.selectChildren(new QName(name))[i];
    }

    @Test
    public void makeValidAddsWhatIsMissingAndRemovesWhatIsNotDeclared() throws Exception
    {
        String before = root.newCursor().xmlText();
        // item 0 loses extra, gets a generated id of "ID_" and digits, an empty name and a count
        // of 0 placed before the existing note.
        Cleaner.makeValid(child("item", 0));
        assertTrue(child("item", 0).newCursor().xmlText(), child("item", 0).newCursor().xmlText()
            .matches("<item id=\"ID_\\d+\"><name/><count>0</count><note>n</note></item>"));
        Cleaner.makeValid(child("item", 3));
        // item 3 keeps id k and its values, with name moved in front of count as the sequence
        // requires.
        assertEquals("<item id=\"k\"><name>B</name><count>5</count></item>", child("item", 3).newCursor().xmlText());
        Cleaner.makeValid(child("bag", 0));
        assertEquals("<bag><q>1</q></bag>", child("bag", 0).newCursor().xmlText());
        // The same cleaning in a default namespace: the required q is matched by namespace and zz
        // is still dropped.
        SchemaTypeImpl nsBag = new SchemaTypeImpl(new QName("urn:b", "Bag"), SchemaTypeImpl.builtin("anyType"), VALUES + "XmlComplexContentImpl")
            .setContentModel(SchemaTypeImpl.group(SchemaParticle.ALL, new SchemaParticle[] {SchemaTypeImpl.element(new QName("urn:b", "q"), SchemaTypeImpl.builtin("int"), 1, 1)}, 1, 1));
        XmlObject bag = new Locale().parse(null, "<bag xmlns=\"urn:b\"><q>1</q><zz/></bag>", new SchemaTypeImpl(null, null, VALUES + "XmlComplexContentImpl")
            .setDocumentElement(new QName("urn:b", "bag"), nsBag), null).selectChildren(new QName("urn:b", "bag"))[0];
        Cleaner.makeValid(bag);
        assertEquals("<bag xmlns=\"urn:b\"><q>1</q></bag>", bag.newCursor().xmlText());
        // IDs made in one millisecond differ too
        XmlID first = (XmlID) ((TypeStoreUser) child("item", 0)).get_store().find_attribute_user(new QName("id"));
        XmlID second = (XmlID) ((TypeStoreUser) child("item", 3)).get_store().find_attribute_user(new QName("id"));
        // Both ID attributes are emptied so makeValid, called on the attributes themselves, has to
        // generate a value for each.
        first.setStringValue("");
        second.setStringValue("");
        Cleaner.makeValid(first);
        Cleaner.makeValid(second);
        assertFalse(first.getNodeValue().equals(second.getNodeValue()));

        // The default handler is static, so "mine" is used for IDs generated by later makeValid
        // calls too.
        Cleaner.setDefaultHandler(new XmlIDHandler()
        {
            public void setID(XmlID id)
            {
                id.setStringValue("mine");
            }

            public void setIDRef(XmlIDREF idref)
            {
            }
        });
        Cleaner.makeValid(child("item", 2));
        assertEquals("<item id=\"mine\"><name/><count>0</count></item>", child("item", 2).newCursor().xmlText());

        // No groups were opened here, and this single undo reverts every repair made above.
        UndoRedoStacks.getInstance().undo();
        assertEquals(before, root.newCursor().xmlText());
    }

    @Test
    public void printsTheTypeInformation()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured so the printed text can be compared; the finally block puts
        // the original stream back even if printing fails.
        System.setOut(new PrintStream(printed, true));
        try
        {
            SchemaTypeInfoUtils.printTypeInfo("-", ITEM);
            // Particle child 2 of the sequence is the optional note element.
            SchemaTypeInfoUtils.printParticle("-", ITEM.getContentModel().getParticleChild(2));
            // A null particle prints "- No direct Particle".
            SchemaTypeInfoUtils.printParticle("-", null);
            SchemaTypeInfoUtils.printPossibleChilds(ITEM);
            SchemaTypeInfoUtils.printTypeInfo("-", KEY);
            SchemaTypeImpl anonymous = new SchemaTypeImpl(null, SchemaTypeImpl.builtin("anyType"), VALUES + "XmlComplexContentImpl");
            SchemaTypeInfoUtils.printTypeInfo("-", new SchemaTypeImpl(new QName("Box"), anonymous, VALUES + "XmlComplexContentImpl")
                .setContentModel(SchemaTypeImpl.element(new QName("inner"), anonymous, 1, 1)));
        }
        finally
        {
            System.setOut(out);
        }
        // The comparison is exact, including trailing spaces and the platform line separator
        // produced by %n, and the anonymous base type is printed as "anonymous".
        assertEquals(String.format("%n-isCompiled%n-isOrderSensitive%n-Hierarchy: Item,anyType,%n"
            + "-  ATTR: id (required) %n-  ATTR: lang %n"
            + "- directProps:: 3%n-  string%n-   acceptedNames:name, %n-  int%n-   acceptedNames:count, %n-  string%n-   acceptedNames:note, %n%n"
            + "- derividProps:: 3%n-  string%n-   acceptedNames:name, %n-  int%n-   acceptedNames:count, %n-  string%n-   acceptedNames:note, %n%n"
            + "ParticleNAme: note%naccepted start Names: [note]%nparticleType: ELEMENT%nMin: 0 Max: 1 skipable: true%nChilds: 0%n"
            + "- No direct Particle%nname%ncount%nnote%n"
            + "%n-isCompiled%n-isSimple%n-Hierarchy: Key,ID,NCName,Name,token,normalizedString,string,anySimpleType,anyType,%n"
            + "%n-isCompiled%n-Hierarchy: Box,anonymous,anyType,%n- directProps:: 1%n-  anonymous%n-   acceptedNames:inner, %n%n"
            + "- derividProps:: 1%n-  anonymous%n-   acceptedNames:inner, %n%n"), printed.toString());
    }

    @Test
    public void xpathsNameTheElementByIdPositionOrName() throws Exception
    {
        // An item with an ID attribute is addressed by that ID.
        assertEquals("/root/item[@ID='b']", XPathExtensionImpl.getXPath(child("item", 1)));
        // Without an ID the item is addressed by its 1-based position among same-named siblings:
        // index 2 becomes [3].
        assertEquals("/root/item[3]", XPathExtensionImpl.getXPath(child("item", 2)));
        // q is the only child of its name, so no predicate is added.
        assertEquals("/root/bag/q", XPathExtensionImpl.getXPath(child("bag", 0).selectChildren(new QName("q"))[0]));
        XmlObject quoted = new Locale().parse(null, "<root><item ID=\"o'b\"/></root>", DOC, null).selectChildren(new QName("root"))[0];
        // A single quote inside the ID is escaped with a backslash in the predicate.
        assertEquals("/root/item[@ID='o\\'b']", XPathExtensionImpl.getXPath(quoted.selectChildren(new QName("item"))[0]));
        try
        {
            // A null object is refused with NullPointerException.
            XPathExtensionImpl.getXPath(null);
            fail("null object");
        }
        catch (NullPointerException expected)
        {
        }
    }
}
