package org.apache.xmlbeans.impl.values;

/**
 * The layer between the library's XmlObjectBase and XmlObjectBaseUndo: the objects of a document
 * kept in memory and of one kept in the database (Zobj) share it.
 */
public abstract class XmlObjectBaseDB extends XmlObjectBase
{
}
