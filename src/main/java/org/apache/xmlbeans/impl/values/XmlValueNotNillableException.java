package org.apache.xmlbeans.impl.values;

/**
 * Exception thrown when attempting to set a schema type to nill which can not accept the null value
 */
public class XmlValueNotNillableException
    extends RuntimeException
{
    /**
     * Only the implicit no-argument constructor exists, so instances carry no message.
     */
    private static final long serialVersionUID = -140044359053039839L;
}
