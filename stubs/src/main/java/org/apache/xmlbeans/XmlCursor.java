// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import javax.xml.namespace.QName;

/**
 * A position in a document: on a start or end of the document or of an element, on an attribute,
 * a namespace declaration, a comment, a processing instruction, or on a character of a text.
 */
public interface XmlCursor {
    /** The kinds of token a cursor can stand on; toString gives the name, e.g. "ATTR". */
    enum TokenType {
        NONE, STARTDOC, ENDDOC, START, END, TEXT, ATTR, NAMESPACE, COMMENT, PROCINST
    }

    /** Type only: no store of this project keeps bookmarks. */
    abstract class XmlBookmark {
    }

    /** Type only: no store of this project hands out change stamps. */
    interface ChangeStamp {
    }

    /** The object of the element, attribute or document the cursor stands on, else null. */
    XmlObject getObject();

    String getTextValue();

    void setTextValue(String text);

    /** The name of the element or attribute the cursor stands on. */
    QName getName();

    /** The value of the named attribute of the element the cursor stands on, or null. */
    String getAttributeText(QName attrName);

    boolean toFirstChild();

    boolean toChild(QName name);

    boolean toNextSibling();

    boolean toParent();

    boolean toFirstAttribute();

    boolean toNextAttribute();

    /** Moves the node the cursor stands on to the position of toHere. */
    boolean moveXml(XmlCursor toHere);

    /** Moves the contents of the element the cursor stands on to the position of toHere. */
    boolean moveXmlContents(XmlCursor toHere);

    void push();

    boolean pop();

    /** The XML of the node the cursor stands on. */
    String xmlText();

    void dispose();
}
