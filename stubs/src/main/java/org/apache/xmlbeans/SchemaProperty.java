// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import javax.xml.namespace.QName;

/** An element or attribute of a type, with the type of its values. */
public interface SchemaProperty {
    SchemaType getType();

    QName[] acceptedNames();
}
