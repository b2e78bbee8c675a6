/*
 * Named stack marker that may link to one other checkpoint as its sibling; a null name is refused
 * at construction.
 */
package org.apache.xmlbeans.impl.undo.marker;

public abstract class StackCheckPoint implements StackMarker {

  private String name = "";
  private StackCheckPoint sibling;


  public StackCheckPoint(String name) {
    if (name == null) throw new IllegalArgumentException();
    this.name = name;
  }

  public String getName() { return name; }

  public String toString() { return name; }


  public StackCheckPoint getSibling() { return sibling; }

  public void setSibling(StackCheckPoint cp) { sibling = cp; }

  /**
   * Goes through toString, so subclass prefixes appear here too.
   */
  public String getGUIText() { return this.toString(); }
}
