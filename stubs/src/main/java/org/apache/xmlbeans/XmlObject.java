// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import javax.xml.namespace.QName;

/** A node of a document seen through its schema type; its observers hear of its changes. */
public interface XmlObject extends BeansObservable {
    SchemaType schemaType();

    XmlCursor newCursor();

    /** The local name of the node. */
    String getNodeName();

    /** The text of the node. */
    String getNodeValue();

    /** The child elements of this node with the given name, in document order. */
    XmlObject[] selectChildren(QName elementName);
}
