// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.SchemaType;

/** The object of a node of an enumerated string type. */
public class JavaStringEnumerationHolderEx extends JavaStringHolderEx {
    public JavaStringEnumerationHolderEx(SchemaType type, boolean complex) {
        super(type, complex);
    }
}
