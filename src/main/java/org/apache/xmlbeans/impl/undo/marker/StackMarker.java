/*
 * Empty interface that marks objects as stack markers; it declares no methods.
 */
package org.apache.xmlbeans.impl.undo.marker;

public interface StackMarker {

}
