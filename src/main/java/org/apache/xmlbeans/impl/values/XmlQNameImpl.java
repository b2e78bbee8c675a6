/*
 * A concrete XmlQName value type that adds no behaviour beyond JavaQNameHolder; its constructor
 * only calls super.
 */
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.XmlQName;

public class XmlQNameImpl 
    extends JavaQNameHolder 
    implements XmlQName 
{
    private static final long serialVersionUID = -9182470243023679435L;

    public XmlQNameImpl()
    {
        super();
    }
}
