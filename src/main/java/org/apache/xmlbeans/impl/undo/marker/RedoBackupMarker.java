/*
 * Redo-backup marker whose string form is its own class name; otherwise identical to its base.
 */
package org.apache.xmlbeans.impl.undo.marker;

import java.util.Collection;

public class RedoBackupMarker extends BaseRedoBackupMarker {


  public RedoBackupMarker(Collection redoStack) {
    super(redoStack);
  }

  @Override
  public String toString() {
    return RedoBackupMarker.class.getName();
  }
}
