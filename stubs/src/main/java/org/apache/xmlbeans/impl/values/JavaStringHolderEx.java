// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.SchemaType;

/** The object of a node of a given simple type; its value is read as that type asks. */
public class JavaStringHolderEx extends XmlObjectBaseUndo {
    private final SchemaType _schemaType;

    /**
     * complex is ignored in this stub, unlike XmlBeans, which uses it to set the object up as
     * complex or simple.
     */
    public JavaStringHolderEx(SchemaType type, boolean complex) {
        _schemaType = type;
    }

    public SchemaType schemaType() {
        return _schemaType;
    }
}
