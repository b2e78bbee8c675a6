/*
 * A schema-restricted XmlString value type; its constructor passes the SchemaType and complex flag
 * unchanged to JavaStringHolderEx.
 */
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlString;

public class XmlStringRestriction 
    extends JavaStringHolderEx 
    implements XmlString 
{
    private static final long serialVersionUID = 4279944443543251374L;

    public XmlStringRestriction(SchemaType sType, boolean complex)
    {
        super(sType, complex);
    }
}
