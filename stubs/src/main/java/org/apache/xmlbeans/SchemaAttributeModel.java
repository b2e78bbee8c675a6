// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

/** The attributes a type declares. */
public interface SchemaAttributeModel {
    SchemaLocalAttribute[] getAttributes();
}
