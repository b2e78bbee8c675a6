// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.values;

/** Makes the object of a node; a schema type is the factory of its objects. */
public interface TypeStoreUserFactory {
    TypeStoreUser createTypeStoreUser();
}
