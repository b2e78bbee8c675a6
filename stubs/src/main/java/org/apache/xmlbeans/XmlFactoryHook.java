// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

/** Marks a factory hook, such as the database hook, that makes and parses documents. */
public interface XmlFactoryHook {
}
