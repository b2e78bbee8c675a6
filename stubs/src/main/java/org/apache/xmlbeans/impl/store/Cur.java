// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.store;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.TypeStoreUser;
import org.apache.xmlbeans.impl.values.TypeStoreUserFactory;

/**
 * A place in a document: a node and a position in it. On a document or element 0 is its start and
 * -1 its end; on a text it is the index of a character; other nodes have only position 0.
 */
public final class Cur {
    Xobj _xobj;
    int _pos;

    Cur(Xobj x, int pos) {
        _xobj = x;
        _pos = pos;
    }

    void release() {
        _xobj = null;
    }

    /** Gives the node a new object of the type and writes xsi:type; false when it has that type. */
    boolean setType(SchemaType type, boolean complain) {
        // The complain argument is not used in this stub; the library's Cur uses it to throw when
        // the type does not fit the node.
        TypeStoreUser user = _xobj.getUser();
        if (user != null && user.get_schema_type() == type)
            return false;
        setAttrValueAsQName(Locale._xsiType, type.getName());
        _xobj.disconnectUser();
        _xobj.setUser(((TypeStoreUserFactory) type).createTypeStoreUser());
        return true;
    }

    /** Writes the attribute as a QName value, binding a prefix for it; a null value drops it. */
    void setAttrValueAsQName(QName attrName, QName value) {
        if (value == null) {
            if (_xobj.getAttr(attrName) != null)
                XobjRoot.unlink(_xobj.getAttr(attrName), false);
            return;
        }
        String ns = value.getNamespaceURI();
        String prefix = ns.length() == 0 ? "" : _xobj.find_prefix_for_nsuri(ns, value.getPrefix());
        _xobj.setAttr(attrName, prefix.length() == 0 ? value.getLocalPart() : prefix + ":" + value.getLocalPart());
    }
}
