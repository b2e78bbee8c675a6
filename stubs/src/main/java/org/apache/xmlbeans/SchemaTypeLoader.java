// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

/** Type only: the type loader is handed through the factories untouched. */
public interface SchemaTypeLoader {
}
