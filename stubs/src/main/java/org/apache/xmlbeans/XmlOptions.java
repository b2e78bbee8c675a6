// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import java.util.HashMap;

/** Named options handed to the factories, e.g. "DOCUMENT_SOURCE_NAME" or "DOCUMENT_TYPE". */
public class XmlOptions extends HashMap {
    private static final long serialVersionUID = 1L;
}
