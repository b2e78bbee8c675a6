// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.BeansObserver;
import org.apache.xmlbeans.GDate;
import org.apache.xmlbeans.GDuration;
import org.apache.xmlbeans.SchemaStringEnumEntry;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.schema.SchemaTypeImpl;

/**
 * The object of a node. Its value is the text of the node in its store: each typed setter writes
 * the value as XML Schema writes it, each typed getter reads the text back and throws
 * XmlValueOutOfRangeException when it does not fit. The observers of the object are those of its
 * store node.
 */
public abstract class XmlObjectBase implements XmlObject, TypeStoreUser {
    /** The store changed the text since the value was last set. */
    public static final int FLAG_VALUE_DATED = 1;
    /** The nil state changed since the value was last set. */
    public static final int FLAG_NIL_DATED = 2;
    /** The element is nil (xsi:nil="true"). */
    public static final int FLAG_NIL = 4;
    /** The object was cut from its store. */
    public static final int FLAG_ORPHANED = 8;

    private TypeStore _store;
    private int _flags;

    // ---- the store ----

    public void attach_store(TypeStore store) {
        _store = store;
        _flags = store.find_nil() ? FLAG_NIL : 0;
    }

    public TypeStore get_store() {
        return _store;
    }

    public int disconnect_store() {
        int old = _flags;
        _store = null;
        _flags |= FLAG_ORPHANED;
        return old;
    }

    public void restoreStoreState(int flag, TypeStore store) {
        _flags = flag;
        _store = store;
    }

    public int getFlag() {
        return _flags;
    }

    public int setFlag(int flag) {
        int old = _flags;
        _flags = flag;
        return old;
    }

    public void invalidate_value() {
        _flags |= FLAG_VALUE_DATED;
    }

    public void invalidate_nilvalue() {
        _flags |= FLAG_VALUE_DATED | FLAG_NIL_DATED;
    }

    public SchemaType get_schema_type() {
        return schemaType();
    }

    public XmlObject getXmlObject() {
        return this;
    }

    private TypeStore store() {
        // A disconnected object throws IllegalStateException in this stub, unlike XmlBeans, which
        // throws XmlValueDisconnectedException.
        if (_store == null)
            throw new IllegalStateException("The object is disconnected from its document");
        return _store;
    }

    public TypeStoreUser create_element_user(QName elementName, QName xsiType) {
        SchemaType t = schemaType() instanceof SchemaTypeImpl ? ((SchemaTypeImpl) schemaType()).typeOf(elementName, false) : null;
        return ((TypeStoreUserFactory) (t == null ? XmlBeans.NO_TYPE : t)).createTypeStoreUser();
    }

    public TypeStoreUser create_attribute_user(QName attrName) {
        SchemaType t = schemaType() instanceof SchemaTypeImpl ? ((SchemaTypeImpl) schemaType()).typeOf(attrName, true) : null;
        return ((TypeStoreUserFactory) (t == null ? SchemaTypeImpl.builtin("anySimpleType") : t)).createTypeStoreUser();
    }

    // ---- the node ----

    public XmlCursor newCursor() {
        return store().new_cursor();
    }

    public String getNodeName() {
        return store().getNodeName();
    }

    public String getNodeValue() {
        return store().getNodeValue();
    }

    public XmlObject[] selectChildren(QName elementName) {
        List users = new ArrayList();
        store().find_all_element_users(elementName, users);
        return (XmlObject[]) users.toArray(new XmlObject[users.size()]);
    }

    /** Copies the contents of src into this object and returns this object. */
    public XmlObject set(XmlObject src) {
        return store().copy_contents_from(((TypeStoreUser) src).get_store()).getXmlObject();
    }

    /** Makes the element nil and returns the text it had, or null when it was nil already. */
    protected Object _setNil() {
        Object old = (_flags & FLAG_NIL) != 0 ? null : get_text();
        store().store_text("");
        _flags |= FLAG_NIL;
        store().invalidate_nil();
        return old;
    }

    /** Ends a nil state and gives the element the text of value again; null (nil before) keeps it nil. */
    protected void setJavaObjectType(Object value) {
        _flags = value == null ? _flags | FLAG_NIL : _flags & ~FLAG_NIL;
        store().invalidate_nil();
        store().store_text(value == null ? "" : value.toString());
    }

    private String get_text() {
        return store().fetch_text(0);
    }

    private void set_text(String text) {
        if ((_flags & FLAG_NIL) != 0) {
            _flags &= ~FLAG_NIL;
            store().invalidate_nil();
        }
        store().store_text(text);
        _flags &= ~FLAG_VALUE_DATED;
    }

    private static XmlValueOutOfRangeException outOfRange(String text, String what) {
        return new XmlValueOutOfRangeException("'" + text + "' is no " + what);
    }

    // ---- typed values ----

    public String getStringValue() {
        // This stub gives a nil element's stored text, which is empty after _setNil, unlike
        // XmlBeans, which returns null for a nil element.
        return get_text();
    }

    public void setStringValue(String value) {
        // In this stub a null value stores empty text and clears nil, unlike XmlBeans, which makes
        // the element nil for null.
        set_text(value == null ? "" : value);
    }

    public boolean getBooleanValue() {
        String s = get_text().trim();
        if (s.equals("true") || s.equals("1"))
            return true;
        if (s.equals("false") || s.equals("0"))
            return false;
        throw outOfRange(s, "boolean");
    }

    public void setBooleanValue(boolean value) {
        set_text(String.valueOf(value));
    }

    public byte getByteValue() {
        return (byte) integral(Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public void setByteValue(byte value) {
        set_text(String.valueOf(value));
    }

    public short getShortValue() {
        return (short) integral(Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public void setShortValue(short value) {
        set_text(String.valueOf(value));
    }

    public int getIntValue() {
        return (int) integral(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public void setIntValue(int value) {
        set_text(String.valueOf(value));
    }

    public long getLongValue() {
        return integral(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public void setLongValue(long value) {
        set_text(String.valueOf(value));
    }

    private long integral(long min, long max) {
        BigInteger v = getBigIntegerValue();
        if (v.compareTo(BigInteger.valueOf(min)) < 0 || v.compareTo(BigInteger.valueOf(max)) > 0)
            throw outOfRange(v.toString(), "number from " + min + " to " + max);
        return v.longValue();
    }

    public BigInteger getBigIntegerValue() {
        String s = get_text().trim();
        try {
            return new BigInteger(s.startsWith("+") ? s.substring(1) : s);
        } catch (NumberFormatException e) {
            throw outOfRange(s, "integer");
        }
    }

    public void setBigIntegerValue(BigInteger value) {
        // A null value throws NullPointerException in this stub, unlike XmlBeans, which makes the
        // element nil. The other object setters below do the same.
        set_text(value.toString());
    }

    public BigDecimal getBigDecimalValue() {
        String s = get_text().trim();
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw outOfRange(s, "decimal");
        }
    }

    public void setBigDecimalValue(BigDecimal value) {
        set_text(value.toPlainString());
    }

    public float getFloatValue() {
        return (float) getDoubleValue();
    }

    public void setFloatValue(float value) {
        set_text(Float.isInfinite(value) ? (value > 0 ? "INF" : "-INF") : String.valueOf(value));
    }

    public double getDoubleValue() {
        String s = get_text().trim();
        if (s.equals("INF"))
            return Double.POSITIVE_INFINITY;
        if (s.equals("-INF"))
            return Double.NEGATIVE_INFINITY;
        try {
            if (s.indexOf("Infinity") < 0 && !s.endsWith("d") && !s.endsWith("f"))
                return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            // reported below
        }
        throw outOfRange(s, "floating point number");
    }

    public void setDoubleValue(double value) {
        set_text(Double.isInfinite(value) ? (value > 0 ? "INF" : "-INF") : String.valueOf(value));
    }

    public byte[] getByteArrayValue() {
        String s = get_text().trim();
        try {
            if (schemaType().getBuiltinTypeCode() != SchemaType.BTC_HEX_BINARY)
                return Base64.getMimeDecoder().decode(s);
            if (s.length() % 2 != 0)
                throw new NumberFormatException();
            byte[] b = new byte[s.length() / 2];
            for (int i = 0; i < b.length; i++)
                b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
            return b;
        } catch (IllegalArgumentException e) {
            throw outOfRange(s, "binary value");
        }
    }

    public void setByteArrayValue(byte[] value) {
        if (schemaType().getBuiltinTypeCode() != SchemaType.BTC_HEX_BINARY) {
            set_text(Base64.getEncoder().encodeToString(value));
            return;
        }
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < value.length; i++)
            hex.append(Character.toUpperCase(Character.forDigit((value[i] >> 4) & 15, 16)))
               .append(Character.toUpperCase(Character.forDigit(value[i] & 15, 16)));
        set_text(hex.toString());
    }

    public StringEnumAbstractBase getEnumValue() {
        String s = get_text().trim();
        SchemaStringEnumEntry[] entries = schemaType().getStringEnumEntries();
        for (int i = 0; entries != null && i < entries.length; i++)
            if (entries[i].getString().equals(s))
                return new StringEnumAbstractBase(s, i + 1) {
                };
        throw outOfRange(s, "entry of " + schemaType());
    }

    public void setEnumValue(StringEnumAbstractBase value) {
        set_text(value.toString());
    }

    public Calendar getCalendarValue() {
        return getGDateValue().getCalendar();
    }

    public void setCalendarValue(Calendar value) {
        set_text(calendarText(value));
    }

    private String calendarText(Calendar value) {
        GregorianCalendar g = new GregorianCalendar(value.getTimeZone());
        g.setTimeInMillis(value.getTimeInMillis());
        XMLGregorianCalendar x;
        try {
            x = DatatypeFactory.newInstance().newXMLGregorianCalendar(g);
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
        int code = schemaType().getBuiltinTypeCode();
        if (code == SchemaType.BTC_DATE)
            x.setTime(DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
        if (code == SchemaType.BTC_TIME) {
            x.setYear(DatatypeConstants.FIELD_UNDEFINED);
            x.setMonth(DatatypeConstants.FIELD_UNDEFINED);
            x.setDay(DatatypeConstants.FIELD_UNDEFINED);
        }
        return x.toXMLFormat();
    }

    public Date getDateValue() {
        return getCalendarValue().getTime();
    }

    public void setDateValue(Date value) {
        Calendar c = new GregorianCalendar();
        c.setTime(value);
        set_text(calendarText(c));
    }

    public GDate getGDateValue() {
        String s = get_text().trim();
        try {
            return new GDate(s);
        } catch (IllegalArgumentException e) {
            throw outOfRange(s, "date");
        }
    }

    public void setGDateValue(GDate value) {
        set_text(value.toString());
    }

    public GDuration getGDurationValue() {
        String s = get_text().trim();
        try {
            return new GDuration(s);
        } catch (IllegalArgumentException e) {
            throw outOfRange(s, "duration");
        }
    }

    public void setGDurationValue(GDuration value) {
        set_text(value.toString());
    }

    public QName getQNameValue() {
        String s = get_text().trim();
        int colon = s.indexOf(':');
        String prefix = colon < 0 ? "" : s.substring(0, colon);
        String local = s.substring(colon + 1);
        String ns = store().getNamespaceForPrefix(prefix);
        if (local.length() == 0 || (ns == null && colon >= 0))
            throw outOfRange(s, "QName");
        return new QName(ns == null ? "" : ns, local, prefix);
    }

    public void setQNameValue(QName value) {
        String ns = value.getNamespaceURI();
        String prefix = ns.length() == 0 ? "" : store().find_prefix_for_nsuri(ns, value.getPrefix());
        set_text(prefix.length() == 0 ? value.getLocalPart() : prefix + ":" + value.getLocalPart());
    }

    public List getListValue() {
        String s = get_text().trim();
        return s.length() == 0 ? new ArrayList() : new ArrayList(Arrays.asList(s.split("\\s+")));
    }

    public void setListValue(List value) {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = value.iterator(); i.hasNext(); )
            sb.append(i.next()).append(i.hasNext() ? " " : "");
        set_text(sb.toString());
    }

    /** Hands the value to the typed setter of its class. */
    public void setObjectValue(Object o) {
        if (o instanceof String) setStringValue((String) o);
        else if (o instanceof Boolean) setBooleanValue(((Boolean) o).booleanValue());
        else if (o instanceof Byte) setByteValue(((Byte) o).byteValue());
        else if (o instanceof Short) setShortValue(((Short) o).shortValue());
        else if (o instanceof Integer) setIntValue(((Integer) o).intValue());
        else if (o instanceof Long) setLongValue(((Long) o).longValue());
        else if (o instanceof BigInteger) setBigIntegerValue((BigInteger) o);
        else if (o instanceof BigDecimal) setBigDecimalValue((BigDecimal) o);
        else if (o instanceof Float) setFloatValue(((Float) o).floatValue());
        else if (o instanceof Double) setDoubleValue(((Double) o).doubleValue());
        else if (o instanceof byte[]) setByteArrayValue((byte[]) o);
        else if (o instanceof StringEnumAbstractBase) setEnumValue((StringEnumAbstractBase) o);
        else if (o instanceof Calendar) setCalendarValue((Calendar) o);
        else if (o instanceof Date) setDateValue((Date) o);
        else if (o instanceof GDate) setGDateValue((GDate) o);
        else if (o instanceof GDuration) setGDurationValue((GDuration) o);
        else if (o instanceof QName) setQNameValue((QName) o);
        else if (o instanceof List) setListValue((List) o);
        else throw new XmlValueOutOfRangeException("No value of " + (o == null ? "null" : o.getClass().getName()) + " fits");
    }

    // ---- the observers, held by the store node ----

    public void addObserver(BeansObserver o) {
        store().addObserver(o);
    }

    public void deleteObserver(BeansObserver o) {
        if (_store != null)
            _store.deleteObserver(o);
    }

    public void deleteObservers() {
        if (_store != null)
            _store.deleteObservers();
    }

    public int countObservers() {
        return _store == null ? 0 : _store.countObservers();
    }

    public Collection getObservers() {
        return _store == null ? new ArrayList() : _store.getObservers();
    }

    public void setChanged() {
        if (_store != null)
            _store.setChanged();
    }

    public boolean hasChanged() {
        return _store != null && _store.hasChanged();
    }

    public void notifyObservers() {
        if (_store != null)
            _store.notifyObservers();
    }

    public void notifyObservers(Object arg) {
        if (_store != null)
            _store.notifyObservers(arg);
    }
}
