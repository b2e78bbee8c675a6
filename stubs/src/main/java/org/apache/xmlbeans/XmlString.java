// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

/** An object whose value is a string. */
public interface XmlString extends XmlObject {
    void setStringValue(String value);
}
