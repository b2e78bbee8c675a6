// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import javax.xml.datatype.Duration;

/** A duration as XML Schema writes it, e.g. "P1Y2M" or "PT0S". */
public final class GDuration {
    private final Duration value;

    /** The empty duration. */
    public GDuration() {
        this("PT0S");
    }

    /** Throws IllegalArgumentException when the text is no duration. */
    public GDuration(CharSequence lexical) {
        value = GDate.factory().newDuration(lexical.toString().trim());
    }

    public boolean equals(Object o) {
        return o instanceof GDuration && value.equals(((GDuration) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value.toString();
    }
}
