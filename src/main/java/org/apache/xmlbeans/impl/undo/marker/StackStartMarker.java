/*
 * Checkpoint shown with a prefix, so the name "edit" prints as "START: edit".
 */
package org.apache.xmlbeans.impl.undo.marker;

public class StackStartMarker extends StackCheckPoint {
  public StackStartMarker(String name) {
    super(name);
  }

  public String toString() {
    return "START: " + super.toString();
  }
}
