// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.xml.stream;

/** Failure while reading an XMLInputStream. */
public class XMLStreamException extends Exception {
    /**
     * Only the no-argument constructor is here; the XmlBeans class also takes a message.
     */
    private static final long serialVersionUID = 1L;
}
