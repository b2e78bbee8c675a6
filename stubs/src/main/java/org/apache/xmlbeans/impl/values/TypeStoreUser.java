// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;

/** The object side of a node: the typed object a store hands out for it. */
public interface TypeStoreUser {
    void attach_store(TypeStore store);

    TypeStore get_store();

    /** Cuts the object from its store and returns the flag word it had. */
    int disconnect_store();

    /** Gives the object back its flag word and store, e.g. after an undo. */
    void restoreStoreState(int flag, TypeStore store);

    int getFlag();

    /** Returns the flag word from before. */
    int setFlag(int flag);

    SchemaType get_schema_type();

    XmlObject getXmlObject();

    /** The store tells the object that the text changed under it. */

    TypeStoreUser create_element_user(QName elementName, QName xsiType);

    TypeStoreUser create_attribute_user(QName attrName);
}
