/*
 * Empty tag interface with no methods; classes are marked by implementing it.
 */
package org.apache.xmlbeans.impl.undo.marker;


public interface InvisibleMarker {
}
