// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.impl.schema.SchemaTypeImpl;

/** Entry points of the library. */
public final class XmlBeans {
    /** The type of nodes that no schema describes; it is also the factory of their objects. */
    public static final SchemaType NO_TYPE = SchemaTypeImpl.NO_TYPE;

    private XmlBeans() {
    }

    /** A name without namespace. */
    public static QName getQName(String localPart) {
        return new QName(localPart);
    }
}
