/*
 * An XmlString value type for enumerated strings; its constructor passes the SchemaType and
 * complex flag unchanged to JavaStringEnumerationHolderEx.
 */
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlString;

public class XmlStringEnumeration 
    extends JavaStringEnumerationHolderEx 
    implements XmlString 
{
    private static final long serialVersionUID = -713407802771727033L;

    public XmlStringEnumeration(SchemaType sType, boolean complex)
    {
        super(sType, complex);
    }
}
