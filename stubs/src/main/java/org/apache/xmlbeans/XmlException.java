// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

/** Failure while making or parsing a document. */
public class XmlException extends Exception {
    private static final long serialVersionUID = 1L;

    public XmlException(Throwable cause) {
        super(cause);
    }
}
