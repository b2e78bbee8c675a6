// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.SchemaType;

/** The object of a document or element of a complex type, or of a node no schema describes. */
public class XmlComplexContentImpl extends XmlObjectBaseUndo {
    private final SchemaType _schemaType;

    public XmlComplexContentImpl(SchemaType type) {
        _schemaType = type;
    }

    public SchemaType schemaType() {
        return _schemaType;
    }
}
