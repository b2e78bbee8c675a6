// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.BeansObservable;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlCursor;

/**
 * The store side of a node: its text, its children and attributes, and the observers of its
 * object. Implemented by the in-memory node (Xobj) and the database node (Zobj).
 */
public interface TypeStore extends BeansObservable {
    XmlCursor new_cursor();

    /** The text of the node (all text below an element). */
    String fetch_text(int whitespaceRule);

    /** Replaces the contents of the node by the text. */
    void store_text(String text);

    String getNodeName();

    String getNodeValue();

    /** True when the element carries xsi:nil="true". */
    boolean find_nil();

    /** Writes or drops xsi:nil after the nil flag of the user changed. */
    void invalidate_nil();

    /** A prefix bound to the namespace here, declaring one when there is none. */
    String find_prefix_for_nsuri(String nsuri, String suggestedprefix);

    String getNamespaceForPrefix(String prefix);

    TypeStoreUser find_attribute_user(QName attrName);

    TypeStoreUser add_attribute_user(QName attrName);

    void remove_attribute(QName attrName);

    TypeStoreUser find_element_user(QName elementName, int i);

    void find_all_element_users(QName elementName, List fillMeUp);

    int count_elements(QName elementName);

    TypeStoreUser add_element_user(QName elementName);

    TypeStoreUser insert_element_user(QName elementName, int i);

    void remove_element(QName elementName, int i);

    TypeStoreUser change_typeWithUndo(SchemaType newType);

    /** Replaces the contents of this node by a copy of those of source; returns the user of this node. */
    TypeStoreUser copy_contents_from(TypeStore source);
}
