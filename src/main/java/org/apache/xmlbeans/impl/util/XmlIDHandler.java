/*
 * Callback that fills in empty XmlID and XmlIDREF values.
 */
package org.apache.xmlbeans.impl.util;

import org.apache.xmlbeans.XmlID;
import org.apache.xmlbeans.XmlIDREF;

public interface XmlIDHandler {
	public void setID(XmlID idattr);
	
	public void setIDRef(XmlIDREF idref);
}
