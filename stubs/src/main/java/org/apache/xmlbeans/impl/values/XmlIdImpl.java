// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlID;

/** The object of an xs:ID node. */
public class XmlIdImpl extends JavaStringHolderEx implements XmlID {
    public XmlIdImpl(SchemaType type, boolean complex) {
        super(type, complex);
    }
}
