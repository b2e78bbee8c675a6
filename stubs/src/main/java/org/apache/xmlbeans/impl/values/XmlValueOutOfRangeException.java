// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

/** The text of a node can not be read as the asked type, or a value does not fit the type. */
public class XmlValueOutOfRangeException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public XmlValueOutOfRangeException(String message) {
        super(message);
    }
}
