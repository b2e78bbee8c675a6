// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

/** Type only: ZCursor has no document properties. */
public interface XmlDocumentProperties {
}
