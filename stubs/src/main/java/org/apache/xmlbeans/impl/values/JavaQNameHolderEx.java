// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.SchemaType;

/** The object of a node of a type derived from xs:QName. */
public class JavaQNameHolderEx extends JavaQNameHolder {
    private final SchemaType _schemaType;

    /**
     * isAttr is ignored in this stub, unlike XmlBeans, which uses this flag to set the object up
     * as complex or simple.
     */
    public JavaQNameHolderEx(SchemaType type, boolean isAttr) {
        _schemaType = type;
    }

    public SchemaType schemaType() {
        return _schemaType;
    }
}
