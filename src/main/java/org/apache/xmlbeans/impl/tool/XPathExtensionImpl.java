package org.apache.xmlbeans.impl.tool;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Class that provides all functionality for the getXPath() extension method.
 */
public class XPathExtensionImpl {
    /**
     * Generates a unique xpath for a given node, so that in a nodelist, only this one is returned.
     * xpathExtension paths use the following format: /document/util:VkBsRolle/util:ID[@ID='role2'] (ID-attribute)
     *
     * @param xmlObject XmlObject
     * @return String xpath
     */
    public static String getXPath(XmlObject xmlObject) {
        // A null object cannot be given a path, so fail early with a clear message rather than on
        // the first cursor call.
        if (xmlObject == null) {
            throw new NullPointerException("object may not be null");
        }
        String xpath = "";
        // init cursor
        XmlCursor cursor = xmlObject.newCursor();
        // Walks from the node up through its ancestors, prepending one step per level, and stops
        // once the parent is the document itself.
        do {
            // get current node to construct xpath
            XmlObject node = cursor.getObject();

            // dont create xpath for attributes, we will take care of that later
            if (!node.schemaType().isAttributeType()) {
                String attrxpath = "";
                // get ID attribute
                cursor.push();
                // The ID attribute is preferred as a predicate because it picks the element
                // directly without relying on sibling order.
                String unqAttr = cursor.getAttributeText(XmlBeans.getQName("ID"));
                cursor.pop();

                if (unqAttr != null)
                    attrxpath = attrxpath + "@ID='" + escape(unqAttr) + "'";
                else {
                    cursor.push();
                    // no attribute in this element, so lets get the current position to distinguish it
                    if (cursor.toParent()) {
                        XmlObject parent = cursor.getObject();
                        if (parent != null) {
                            // Siblings are matched by the node name, so only same-named elements
                            // count toward the position.
                            XmlObject[] similarSiblings = parent.selectChildren(XmlBeans.getQName(node.getNodeName()));
                            int count = similarSiblings.length;
                            // A position predicate is only needed when the name occurs more than
                            // once under the same parent.
                            if (count > 1) {
                                // get position of current node
                                int cur = -1;
                                for (int i = 0; i < similarSiblings.length; i++) {
                                    XmlObject sibling = similarSiblings[i];
                                    // Identity comparison is used, so the node must be the same
                                    // instance the parent returns; if it is not found, cur stays
                                    // -1 and "-1" is written as the position.
                                    if (sibling == node) {
                                        cur = i;
                                    }
                                }
                                // XPath positions are 1-based, so index 0 becomes [1] and index 2
                                // becomes [3].
                                attrxpath = attrxpath + Integer.toString((cur != -1) ? (cur + 1) : cur);
                            }
                        }
                    }
                    cursor.pop();
                }

                // A leading "@" means the previous pass produced an attribute step, which is
                // folded into this element's predicate, e.g. role[@ID='r2',@type='x'].
                if (xpath.startsWith("@")) {
                    if (attrxpath.length() == 0)
                        xpath = getXPathID(node) + "[" + xpath + "]";
                    else
                        xpath = getXPathID(node) + "[" + attrxpath + "," + xpath + "]";
                } else {
                    if (attrxpath.length() == 0)
                        if (xpath.length() == 0)
                            xpath = getXPathID(node);
                        else
                            xpath = getXPathID(node) + "/" + xpath;
                    else if (xpath.length() == 0)
                        xpath = getXPathID(node) + "[" + attrxpath + "]";
                    else
                        xpath = getXPathID(node) + "[" + attrxpath + "]/" + xpath;
                }
            } else {
                // For an attribute node, anything collected so far is replaced by the attribute
                // step; it is merged on the next loop pass.
                xpath = getXPathID(node);
            }

        } while (cursor.toParent() && !cursor.getObject().schemaType().isDocumentType());
        // The leading slash makes the result an absolute path from the document root.
        xpath = "/" + xpath;
        // The cursor is released only on the normal path; an exception thrown above leaves it
        // undisposed.
        cursor.dispose();
        return xpath;
    }

    /**
     * Returns the xpath step identifying the given XmlObject.
     *
     * @param xmlObject XmlObject
     * @return String xpath
     */
    private static String getXPathID(XmlObject xmlObject) {
        String attr = "";
        // attributes have to be taken care of
        if (xmlObject.schemaType().isAttributeType()) {
            String attrName = xmlObject.getNodeName();
            String attrValue = xmlObject.getNodeValue();
            // A missing value is written as the literal text null, so the predicate still has a
            // value.
            if (attrValue == null) attrValue = "null";
            attr = "@" + attrName + "='" + escape(attrValue) + "'";
        } else if (xmlObject.schemaType().isNoType()) {
            // A node with no schema type contributes an empty step.
            return "";
        } else {
            attr = xmlObject.getNodeName();
        }
        return attr;
    }

    /**
     * Escapes a string value for the use in an xpath string.
     *
     * @param value String value to escape
     * @return String escaped value
     */
    private static String escape(String value) {
        if (value == null) {
            throw new NullPointerException("value may not be null");
        }
        // replace takes its replacement as it is, so a newline becomes a backslash and the letter
        // n; the same applies to the other characters below.
        value = value.replace("\n", "\\n");
        if (value.indexOf("\n") >= 0) {
            value = value.replace("\n", "\\n");
        }
        if (value.indexOf("\r") >= 0) {
            value = value.replace("\r", "\\r");
        }
        if (value.indexOf("\t") >= 0) {
            value = value.replace("\t", "\\t");
        }
        if (value.indexOf("\f") >= 0) {
            value = value.replace("\f", "\\f");
        }
        if (value.indexOf("\"") >= 0) {
            // The output keeps a backslash before each double quote.
            value = value.replace("\"", "\\\"");
        }
        if (value.indexOf("'") >= 0) {
            // Single quotes delimit the value in the built predicates, so they are given a leading
            // backslash here.
            value = value.replace("'", "\\'");
        }
        if (value.indexOf("\b") >= 0) {
            value = value.replace("\b", "\\b");
        }
        return value;
    }
}
