// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

/** Type only: no store of this project visits elements. */
public interface TypeStoreVisitor {
}
