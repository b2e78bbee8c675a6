// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.xml.stream;

/** Type only: no parser of this project reads such a stream. */
public interface XMLInputStream {
}
