// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import java.util.Calendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/** A date, time or part of one as XML Schema writes it, e.g. "2024-02-29" or "--12-24". */
public final class GDate {
    private final XMLGregorianCalendar value;

    /** Throws IllegalArgumentException when the text is no such date. */
    public GDate(CharSequence lexical) {
        value = factory().newXMLGregorianCalendar(lexical.toString().trim());
    }

    public Calendar getCalendar() {
        return value.toGregorianCalendar();
    }

    public boolean equals(Object o) {
        return o instanceof GDate && value.equals(((GDate) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value.toXMLFormat();
    }

    static DatatypeFactory factory() {
        try {
            return DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
