// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import javax.xml.namespace.QName;

/** An attribute declared by a type. */
public interface SchemaLocalAttribute {
    /**
     * XMLBeans also defines PROHIBITED as 1; this stub does not.
     */
    int OPTIONAL = 2;
    int REQUIRED = 3;

    QName getName();

    int getUse();
}
