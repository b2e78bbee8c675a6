/*
 * A plain XmlString value type that takes all behaviour from JavaStringHolder; its constructor
 * only calls super.
 */
package org.apache.xmlbeans.impl.values;

import org.apache.xmlbeans.XmlString;

public class XmlStringImpl
    extends JavaStringHolder 
    implements XmlString
{
    private static final long serialVersionUID = -1103534482816578811L;

    public XmlStringImpl()
    {
        super();
    }
}
