/*
 * Checks the typed values of the undo-recording XmlObjectBaseUndo class against a record type that
 * has one required child element for each row of ELEMENTS and an optional boolean attribute flag.
 * Each test parses a fresh record with undo recording on and observer events off. The tests check
 * that every typed setter is undone and redone exactly, how unreadable text reads back, how nil,
 * copying and flag changes undo, when observers are told, and how ObjectInitializer fills empty
 * values.
 */
package org.apache.xmlbeans.impl.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.BeansObservable;
import org.apache.xmlbeans.BeansObserver;
import org.apache.xmlbeans.GDate;
import org.apache.xmlbeans.GDuration;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlID;
import org.apache.xmlbeans.XmlIDREF;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.observer.ChangeAction;
import org.apache.xmlbeans.impl.observer.ChangeEventType;
import org.apache.xmlbeans.impl.schema.SchemaTypeImpl;
import org.apache.xmlbeans.impl.store.Locale;
import org.apache.xmlbeans.impl.undo.UndoRedoStacks;
import org.apache.xmlbeans.impl.util.ObjectInitializer;
import org.apache.xmlbeans.impl.util.XmlIDHandler;
import org.apache.xmlbeans.property.BeansProperties;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TypedValuesTest
{
    private static final String VALUES = "org.apache.xmlbeans.impl.values.";
    /**
     * Each row holds the element name, its builtin type and its initial text; "e" is later given
     * an enumeration type, and "li" is a token holding a space-separated list.
     */
    private static final String[][] ELEMENTS = {
        {"s", "string", "old"}, {"bo", "boolean", "false"}, {"by", "byte", "1"}, {"sh", "short", "2"},
        {"i", "int", "3"}, {"l", "long", "4"}, {"bi", "integer", "5"}, {"de", "decimal", "6.5"},
        {"f", "float", "1.5"}, {"d", "double", "2.5"}, {"bin", "base64Binary", "AQI="},
        {"dt", "dateTime", "2024-01-01T10:00:00.000Z"}, {"da", "date", "2024-01-01Z"},
        {"du", "duration", "P1D"}, {"q", "QName", "old"}, {"e", "string", "a"}, {"li", "token", "x y"}};
    private final UndoRedoStacks stacks = UndoRedoStacks.getInstance();
    private final List heard = new ArrayList();
    private XmlObject rec;

    @BeforeClass
    public static void utc()
    {
        // A UTC default time zone makes calendar values serialize with a "Z" suffix, which the
        // expected strings depend on; it is set for the whole class and not restored.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /** A record type whose elements are of the builtin types above and whose attribute is a boolean. */
    private static SchemaType docType()
    {
        SchemaParticle[] particles = new SchemaParticle[ELEMENTS.length];
        for (int i = 0; i < ELEMENTS.length; i++)
        {
            SchemaType t = SchemaTypeImpl.builtin(ELEMENTS[i][1]);
            // e gets a string enumeration limited to "a" and "b", so setEnumValue and the
            // initializer have fixed values to work with.
            if (ELEMENTS[i][0].equals("e"))
                t = new SchemaTypeImpl(new QName("Letter"), t, VALUES + "XmlStringEnumeration").setEnumeration(new String[] {"a", "b"});
            particles[i] = SchemaTypeImpl.element(new QName(ELEMENTS[i][0]), t, 1, 1);
        }
        SchemaTypeImpl rec = new SchemaTypeImpl(new QName("Rec"), SchemaTypeImpl.builtin("anyType"), VALUES + "XmlComplexContentImpl")
            .setContentModel(SchemaTypeImpl.group(SchemaParticle.SEQUENCE, particles, 1, 1))
            .addAttribute(new QName("flag"), SchemaTypeImpl.builtin("boolean"), false);
        return new SchemaTypeImpl(null, null, VALUES + "XmlComplexContentImpl").setDocumentElement(new QName("rec"), rec);
    }

    @Before
    public void parse() throws Exception
    {
        BeansProperties.getInstance().setProperty("Observer", "false");
        BeansProperties.getInstance().setProperty("UndoRedoSupport", "true");
        // Builds text of the form <rec flag="false"><s>old</s>…</rec>, one child per row in table
        // order.
        StringBuffer xml = new StringBuffer("<rec flag=\"false\">");
        for (int i = 0; i < ELEMENTS.length; i++)
            xml.append('<').append(ELEMENTS[i][0]).append('>').append(ELEMENTS[i][2]).append("</").append(ELEMENTS[i][0]).append('>');
        XmlObject doc = new Locale().parse(null, xml.append("</rec>").toString(), docType(), null);
        rec = doc.selectChildren(new QName("rec"))[0];
    }

    private XmlObjectBaseUndo child(String name)
    {
        return (XmlObjectBaseUndo) rec.selectChildren(new QName(name))[0];
    }

    private void check(XmlObjectBaseUndo o, Runnable set, String expected)
    {
        // The value before the change is read inside the helper so undo can be compared with it
        // and redo with the expected text.
        String before = o.getStringValue();
        stacks.addStart("set");
        set.run();
        stacks.addStop("set");
        assertEquals(expected, o.getStringValue());
        stacks.undo();
        assertEquals(before, o.getStringValue());
        stacks.redo();
        assertEquals(expected, o.getStringValue());
    }

    @Test
    public void everyTypedSetterUndoesAndRedoes()
    {
        final XmlObjectBaseUndo s = child("s"), bo = child("bo"), by = child("by"), sh = child("sh"), i = child("i"),
            l = child("l"), bi = child("bi"), de = child("de"), f = child("f"), d = child("d"), bin = child("bin"),
            dt = child("dt"), da = child("da"), du = child("du"), q = child("q"), e = child("e"), li = child("li");
        final XmlObjectBaseUndo flag = (XmlObjectBaseUndo) ((TypeStoreUser) rec).get_store().find_attribute_user(new QName("flag"));
        check(s, () -> s.setStringValue("new"), "new");
        check(bo, () -> bo.setBooleanValue(true), "true");
        check(by, () -> by.setByteValue((byte) 11), "11");
        check(sh, () -> sh.setShortValue((short) 12), "12");
        check(i, () -> i.setIntValue(13), "13");
        check(l, () -> l.setLongValue(14L), "14");
        check(bi, () -> bi.setBigIntegerValue(new BigInteger("15")), "15");
        check(de, () -> de.setBigDecimalValue(new BigDecimal("16.25")), "16.25");
        check(f, () -> f.setFloatValue(17.5f), "17.5");
        // Positive infinity is written in the lexical form "INF".
        check(d, () -> d.setDoubleValue(Double.POSITIVE_INFINITY), "INF");
        // The bytes 3 and 4 encode in base64 as "AwQ=".
        check(bin, () -> bin.setByteArrayValue(new byte[] {3, 4}), "AwQ=");
        // GregorianCalendar months count from zero, so 1 is February; the UTC default adds the
        // "Z".
        check(dt, () -> dt.setCalendarValue(new GregorianCalendar(2025, 1, 2, 3, 4, 5)), "2025-02-02T03:04:05.000Z");
        // Month 5 is June.
        check(da, () -> da.setDateValue(new GregorianCalendar(2025, 5, 6).getTime()), "2025-06-06Z");
        // A GDate built without a zone serializes without "Z".
        check(da, () -> da.setGDateValue(new GDate("2026-07-08")), "2026-07-08");
        check(du, () -> du.setGDurationValue(new GDuration("P2M")), "P2M");
        // The prefix "n" is declared on the q element, as the check after the loop shows.
        check(q, () -> q.setQNameValue(new QName("urn:q", "name", "n")), "n:name");
        // Only the enumeration's string "b" reaches the document; the int 2 does not appear.
        check(e, () -> e.setEnumValue(new StringEnumAbstractBase("b", 2) { }), "b");
        check(li, () -> li.setListValue(Arrays.asList(new String[] {"p", "q", "r"})), "p q r");
        check(flag, () -> flag.setObjectValue(Boolean.TRUE), "true");

        // Each check ended with a redo, so the record now holds every new value.
        String text = rec.newCursor().xmlText();
        assertTrue(text, text.startsWith("<rec flag=\"true\"><s>new</s><bo>true</bo>"));
        assertTrue(text, text.contains("<q xmlns:n=\"urn:q\">n:name</q>"));
    }

    @Test
    public void unreadableValuesFailAndAreRecordedWithThePlaceholder()
    {
        final XmlObjectBaseUndo i = child("i");
        // Arbitrary text is accepted as a string but cannot be read as an int.
        i.setStringValue("not a number");
        try
        {
            i.getIntValue();
            assertTrue("no int", false);
        }
        catch (XmlValueOutOfRangeException expected)
        {
        }
        // Clears the stacks so the undo below reaches only the grouped setIntValue; after both the
        // undo and the redo the value still reads 7.
        stacks.clear();
        stacks.addStart("set");
        i.setIntValue(7);
        stacks.addStop("set");
        stacks.undo();
        assertEquals(7, i.getIntValue());
        stacks.redo();
        assertEquals(7, i.getIntValue());
    }

    private void observe(XmlObject o)
    {
        o.addObserver(new BeansObserver()
        {
            public void update(BeansObservable observable, Object arg)
            {
                heard.add(observable.getXmlObject().getNodeName() + ":" + ChangeEventType.Util.getTextValue(((ChangeAction) arg).getEvent()));
            }
        });
    }

    @Test
    public void nilCopyAndFlagWordsUndo() throws Exception
    {
        XmlObjectBaseUndo s = child("s");
        observe(s);
        BeansProperties.getInstance().setProperty("Observer", "true");
        stacks.addStart("nil");
        // Setting nil writes xsi:nil together with its namespace declaration and removes the text.
        s.setNil();
        stacks.addStop("nil");
        String nil = "<s xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"/>";
        assertEquals(nil, s.newCursor().xmlText());
        stacks.undo();
        assertEquals("<s>old</s>", s.newCursor().xmlText());
        // The setNil and its undo each reach the observer as s:NODE_CHANGED.
        assertEquals("[s:NODE_CHANGED, s:NODE_CHANGED]", heard.toString());
        stacks.redo();
        // After redo the nil element reads as an empty string.
        assertEquals("", s.getStringValue());
        stacks.addStart("nil again");
        // Setting nil on an element that is already nil, then undoing it, leaves it nil.
        s.setNil();
        stacks.addStop("nil again");
        stacks.undo();
        assertEquals(nil, s.newCursor().xmlText());
        BeansProperties.getInstance().setProperty("Observer", "false");
        heard.clear();

        XmlObjectBaseUndo flag = (XmlObjectBaseUndo) ((TypeStoreUser) rec).get_store().find_attribute_user(new QName("flag"));
        XmlObject yes = (XmlObject) ((TypeStoreUser) new Locale().parse(null, "<x flag=\"true\"/>", null, null)
            .selectChildren(new QName("x"))[0]).get_store().find_attribute_user(new QName("flag"));
        stacks.addStart("copy attribute");
        // set copies the value of an attribute from another document; undo brings back "false".
        flag.set(yes);
        stacks.addStop("copy attribute");
        assertEquals("true", flag.getStringValue());
        stacks.undo();
        assertEquals("false", flag.getStringValue());

        XmlObjectBaseUndo i = child("i");
        int flags = i.getFlag();
        // The two invalidate calls add FLAG_VALUE_DATED and FLAG_NIL_DATED to the existing flag
        // word.
        i.invalidate_valueWithUndo();
        i.invalidate_nilvalueWithUndo();
        assertEquals(flags | XmlObjectBase.FLAG_VALUE_DATED | XmlObjectBase.FLAG_NIL_DATED, i.getFlag());
        // Returns the flag word from before the disconnect; the only bit added is FLAG_ORPHANED.
        int before2 = i.disconnect_storeWithUndo();
        assertEquals(XmlObjectBase.FLAG_ORPHANED, i.getFlag() & ~before2);
        // All three ungrouped flag changes are reverted by this one undo.
        stacks.undo();
        assertEquals(flags, i.getFlag());

        XmlObject other = new Locale().parse(null, "<rec><s>copied</s></rec>", null, null).selectChildren(new QName("rec"))[0];
        String before = rec.newCursor().xmlText();
        observe(rec);
        BeansProperties.getInstance().setProperty("Observer", "true");
        stacks.addStart("copy");
        // set replaces the whole content of rec with that of other and returns rec itself.
        assertEquals(rec, ((XmlObjectBaseUndo) rec).set(other));
        stacks.addStop("copy");
        assertEquals("<rec><s>copied</s></rec>", rec.newCursor().xmlText());
        stacks.undo();
        assertEquals(before, rec.newCursor().xmlText());
        stacks.redo();
        // The copy, its undo and its redo each reach the observer as rec:NODE_REPLACED.
        assertEquals("[rec:NODE_REPLACED, rec:NODE_REPLACED, rec:NODE_REPLACED]", heard.toString());

    }

    @Test
    public void observersHearTypedSettersWhileObserverIsOn()
    {
        XmlObjectBaseUndo i = child("i");
        observe(i);
        BeansProperties.getInstance().setProperty("Observer", "true");
        // With events on, both the set and its undo are heard; the set made after events are
        // switched off is not.
        i.setIntValue(1);
        stacks.undo();
        BeansProperties.getInstance().setProperty("Observer", "false");
        i.setIntValue(2);
        assertEquals("[i:NODE_CHANGED, i:NODE_CHANGED]", heard.toString());
    }

    @Test
    public void initObjectFillsEmptyValues() throws Exception
    {
        // Each type pairs a builtin base with the implementation class the initializer sees.
        final SchemaType number = new SchemaTypeImpl(new QName("Number"), SchemaTypeImpl.builtin("int"), VALUES + "JavaStringHolderEx");
        final SchemaType yes = new SchemaTypeImpl(new QName("Yes"), SchemaTypeImpl.builtin("boolean"), VALUES + "JavaStringHolderEx");
        final SchemaType text = new SchemaTypeImpl(new QName("Text"), SchemaTypeImpl.builtin("string"), VALUES + "XmlStringRestriction");
        final SchemaType when = new SchemaTypeImpl(new QName("When"), SchemaTypeImpl.builtin("dateTime"), VALUES + "JavaStringHolderEx");
        final SchemaType key = new SchemaTypeImpl(new QName("Key"), SchemaTypeImpl.builtin("ID"), VALUES + "XmlIdImpl");
        final SchemaType letter = new SchemaTypeImpl(new QName("Letter"), SchemaTypeImpl.builtin("string"), VALUES + "XmlStringEnumeration").setEnumeration(new String[] {"a", "b"});
        SchemaTypeImpl all = new SchemaTypeImpl(new QName("All"), SchemaTypeImpl.builtin("anyType"), VALUES + "XmlComplexContentImpl")
            .setContentModel(SchemaTypeImpl.group(SchemaParticle.SEQUENCE, new SchemaParticle[] {
                SchemaTypeImpl.element(new QName("n"), number, 1, 1), SchemaTypeImpl.element(new QName("y"), yes, 1, 1),
                SchemaTypeImpl.element(new QName("t"), text, 1, 1), SchemaTypeImpl.element(new QName("w"), when, 1, 1),
                SchemaTypeImpl.element(new QName("k"), key, 1, 1), SchemaTypeImpl.element(new QName("e"), letter, 1, 1),
                SchemaTypeImpl.element(new QName("set"), number, 1, 1),
                SchemaTypeImpl.element(new QName("b"), SchemaTypeImpl.builtin("boolean"), 1, 1)}, 1, 1));
        SchemaType doc = new SchemaTypeImpl(null, null, VALUES + "XmlComplexContentImpl").setDocumentElement(new QName("all"), all);
        // n, y, t, w, k and b are empty, e holds "z", which is outside its enumeration, and set
        // already holds 9.
        XmlObject root = new Locale().parse(null, "<all><n/><y/><t/><w/><k/><e>z</e><set>9</set><b/></all>", doc, null)
            .selectChildren(new QName("all"))[0];
        final List ids = new ArrayList();
        XmlIDHandler handler = new XmlIDHandler()
        {
            public void setID(XmlID id)
            {
                ids.add(id.getNodeName());
                id.setStringValue("k1");
            }

            public void setIDRef(XmlIDREF idref)
            {
            }
        };
        String[] names = {"n", "y", "t", "w", "k", "e", "set", "b"};
        // Each child is initialized on its own with the handler, which is asked only for ID
        // values.
        for (int i = 0; i < names.length; i++)
            ObjectInitializer.initObject(root.selectChildren(new QName(names[i]))[0], handler);

        // n becomes 0, y and b become false, t stays empty, w gets a dateTime starting with the
        // current year, k takes the handler's value, e takes the first enumerated value "a", and
        // set keeps 9.
        String year = String.valueOf(new GregorianCalendar().get(GregorianCalendar.YEAR));
        assertTrue(root.newCursor().xmlText(), root.newCursor().xmlText().matches(
            "<all><n>0</n><y>false</y><t/><w>" + year + "-.*</w><k>k1</k><e>a</e><set>9</set><b>false</b></all>"));
        // The handler is called once, only for the ID-typed element k.
        assertEquals("[k]", ids.toString());
    }
}
