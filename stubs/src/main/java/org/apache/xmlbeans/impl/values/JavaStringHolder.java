// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.schema.SchemaTypeImpl;

/** The object of an xs:string node. */
public class JavaStringHolder extends XmlObjectBaseUndo {
    public SchemaType schemaType() {
        return SchemaTypeImpl.builtin("string");
    }
}
