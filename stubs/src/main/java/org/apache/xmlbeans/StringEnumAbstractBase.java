// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

/** One entry of a string enumeration: its text and its 1-based number. */
public abstract class StringEnumAbstractBase {
    private final String string;
    private final int intValue;

    protected StringEnumAbstractBase(String s, int i) {
        string = s;
        intValue = i;
    }

    public final int intValue() {
        return intValue;
    }

    public final String toString() {
        return string;
    }
}
