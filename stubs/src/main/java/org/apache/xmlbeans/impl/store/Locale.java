// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.store;

import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.common.XmlLocale;
import org.apache.xmlbeans.impl.values.TypeStoreUserFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Makes in-memory documents and owns them. */
public class Locale implements XmlLocale {
    /** The name of the xsi:type attribute. */
    public static final QName _xsiType = new QName(XobjRoot.XSI_NS, "type", "xsi");

    /** Marks the start of a change of the documents of this locale. */
    public void enter() {
    }

    /** Marks the end of a change of the documents of this locale. */
    public void exit() {
    }

    /** A new empty document of the type (no type: XmlBeans.NO_TYPE); returns its object. */
    public XmlObject newInstance(SchemaTypeLoader loader, SchemaType type, XmlOptions options) {
        // Loader and options are ignored in this stub, unlike XmlBeans, which applies the options
        // when it makes the document.
        return newDocument(type).getObject();
    }

    /** Parses the text into a document of the type (no type: XmlBeans.NO_TYPE); returns its object. */
    public XmlObject parse(SchemaTypeLoader loader, String xmlText, SchemaType type, XmlOptions options) throws XmlException {
        // Loader and options are ignored here too, unlike XmlBeans, which honours its load
        // options.
        Node doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xmlText)));
        } catch (Exception e) {
            throw new XmlException(e);
        }
        Xobj root = newDocument(type);
        load(doc, root);
        return root.getObject();
    }

    private Xobj newDocument(SchemaType type) {
        Xobj root = new XobjRoot.DocumentXobj(this);
        root.setUser(((TypeStoreUserFactory) (type == null ? XmlBeans.NO_TYPE : type)).createTypeStoreUser());
        return root;
    }

    private void load(Node from, Xobj to) {
        for (Node n = from.getFirstChild(); n != null; n = n.getNextSibling()) {
            switch (n.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Xobj e = new XobjRoot.ElementXobj(this, name(n));
                    NamedNodeMap attrs = n.getAttributes();
                    for (int i = 0; i < attrs.getLength(); i++)
                        e.link(new XobjRoot.AttrXobj(this, name(attrs.item(i)), attrs.item(i).getNodeValue()), null, false);
                    to.link(e, null, false);
                    load(n, e);
                    break;
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    to.link(new XobjRoot.TextXobj(this, n.getNodeValue()), null, false);
                    break;
                case Node.COMMENT_NODE:
                    to.link(new XobjRoot.CommentXobj(this, n.getNodeValue()), null, false);
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    to.link(new XobjRoot.ProcInstXobj(this, n.getNodeName(), n.getNodeValue()), null, false);
                    break;
                default:
            }
        }
    }

    private static QName name(Node n) {
        String local = n.getLocalName() == null ? n.getNodeName() : n.getLocalName();
        return new QName(n.getNamespaceURI() == null ? "" : n.getNamespaceURI(), local, n.getPrefix() == null ? "" : n.getPrefix());
    }
}
