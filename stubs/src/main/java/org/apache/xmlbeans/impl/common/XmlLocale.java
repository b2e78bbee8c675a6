// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.common;

/** Marks the object that owns a document: the in-memory Locale or the database hook. */
public interface XmlLocale {
}
