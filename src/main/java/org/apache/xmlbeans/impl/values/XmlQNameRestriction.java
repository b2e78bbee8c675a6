/*
 * A schema-restricted XmlQName value type; its constructor passes the SchemaType and attribute
 * flag unchanged to JavaQNameHolderEx.
 */
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlQName;

public class XmlQNameRestriction
    extends JavaQNameHolderEx
    implements XmlQName
{
    private static final long serialVersionUID = -5812021552270367569L;

    public XmlQNameRestriction(SchemaType sType, boolean isAttr)
    {
        super(sType, isAttr);
    }
}
