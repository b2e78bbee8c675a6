/*
 * Checkpoint shown with a prefix, so the name "edit" prints as "STOP: edit".
 */
package org.apache.xmlbeans.impl.undo.marker;

public class StackStopMarker extends StackCheckPoint {
  public StackStopMarker(String name) {
    super(name);
  }

  public String toString() {
    return "STOP: " + super.toString();
  }
}
