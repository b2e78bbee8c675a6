/*
 * Hands out Map, Set and List instances: plain JDK collections while both undo properties are off,
 * and the undo-tracking MapUndo, HashSetUndo or ListUndo as soon as either one is on.
 */
package org.apache.xmlbeans.impl.undo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.property.BeansProperties;
import org.apache.xmlbeans.property.PropertyUpdate;

public class ContainerFactory
{
  /**
   * Both flags are static and false until updateProperty receives a value. The choice is made on
   * each call, so collections created earlier keep their type after a property changes.
   */
  private static boolean dynamicUndo;
  private static boolean undoRedo;

  static {
      BeansProperties.addUpdateNotification( ContainerFactory.class, "DynamicUndoRedo");
      BeansProperties.addUpdateNotification( ContainerFactory.class, "UndoRedoSupport");
  }
  public static void updateProperty(final PropertyUpdate update) {
      if ("DynamicUndoRedo".equals(update.getProperty())) {
          dynamicUndo = update.getBoolean();
      }
      if ("UndoRedoSupport".equals(update.getProperty())) {
          undoRedo = update.getBoolean();
      }
  }



          public static final Map getMap()
          {
            return (!dynamicUndo && !undoRedo ? new HashMap() : new MapUndo());
          }


          public static final Collection getHashSet()
          {
            return (!dynamicUndo && !undoRedo ? new HashSet() : new HashSetUndo());
          }


          public static final List getList()
          {
            return (!dynamicUndo && !undoRedo ? new ArrayList() : new ListUndo());
          }


          /**
           * For the ArrayList branch, size is only an initial capacity, so the list starts empty.
           */
          public static final List getList(final int size)
          {
            return (!dynamicUndo && !undoRedo ? new ArrayList(size) : new ListUndo(
                size));
          }
      }
