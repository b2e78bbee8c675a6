// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

/** One entry of an enumerated string type. */
public interface SchemaStringEnumEntry {
    /** The entry as it is written in a document. */
    String getString();

    /** The entry as a Java constant name. */
    String getEnumName();
}
