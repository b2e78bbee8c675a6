/*
 * Keeps two stacks of undo history: past holds recorded Invocations and StackMarkers in the order
 * they were added, and future holds what undo has moved out of past. addInvocation and the marker
 * methods append to past. undo and redo pop entries from the end of one list, run them backward or
 * forward, and push them onto the other until a target marker is reached. Recording is gated by
 * static flags set through property updates, listeners in UndoRedoStacks are told of changes, and
 * a new recording discards the redo stack lazily at the next undo, redo or redo query.
 */
package org.apache.xmlbeans.impl.undo;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.apache.xmlbeans.impl.undo.marker.BaseRedoBackupMarker;
import org.apache.xmlbeans.impl.undo.marker.InternalRollBack;
import org.apache.xmlbeans.impl.undo.marker.InvisibleMarker;
import org.apache.xmlbeans.impl.undo.marker.RedoBackupMarker;
import org.apache.xmlbeans.impl.undo.marker.StackCheckPoint;
import org.apache.xmlbeans.impl.undo.marker.StackMarker;
import org.apache.xmlbeans.impl.undo.marker.StackStartMarker;
import org.apache.xmlbeans.impl.undo.marker.StackStopMarker;
import org.apache.xmlbeans.property.BeansProperties;
import org.apache.xmlbeans.property.PropertyUpdate;

/**
 * Support class to handle with undo (and redo) operations.
 * <p/>
 *
 * @see MapUndo
 * @see HashSetUndo
 * @see ListUndo
 * @see Invokable
 */
public class ContextStack
    implements FunctionInvocation {
    /**
     * past grows at its end, so index 0 holds the oldest entry, which is the one evicted. The last
     * element of future is the next entry to redo.
     */
    private LinkedList past, future;
    private static final boolean debug = false;
    /**
     * Set by addInvocation and consumed by checkFutureFlag, which then empties future.
     */
    private boolean pastAdded;
    /**
     * Static, so one limit and one enable flag apply to every ContextStack. Both keep their Java
     * defaults until updateProperty sets them.
     */
    private static int stackSize;
    private static boolean undoEnable;

    static {
        BeansProperties.addUpdateNotification( ContextStack.class, "UndoRedoSupport");
        BeansProperties.addUpdateNotification( ContextStack.class, "UndoStackSize");
    }

    public static void updateProperty(final PropertyUpdate update) {
        if("UndoRedoSupport".equals(update.getProperty())) {
            undoEnable = update.getBoolean();
        }else if ("UndoStackSize".equals(update.getProperty())) {
           stackSize = update.getInt();
        }
    }

    public ContextStack()
    {
      clear();
    }


    /**
     * Replaces both lists instead of emptying them, so views returned earlier by exportUndoStack
     * or exportRedoStack keep showing the old contents.
     */
    public synchronized void clear()
    {
      past = new LinkedList();
      future = new LinkedList();
      pastAdded = false;
    }


    public synchronized void clearRedoStack()
    {
      future = new LinkedList();

      // An exception from one listener is printed and the loop goes on to the next.
      for (int i = 0; i < UndoRedoStacks.listenerCount; ++i) {
        try {
          UndoRedoStacks.listener[i].guiUpdate();
        } catch (final Exception ex) {
          ex.printStackTrace();
        }
      }
    }


    /**
     * Records one reversible call and returns undoParameter[0], or null when there are no undo
     * parameters. The value is returned even when recording is off, so callers can rely on it
     * either way.
     */
    public synchronized Object addInvocation(final Invokable origin, final int commandID,
        final Object[] redoParameter, final int undoID,
        final Object[] undoParameter)
    {

      if (!undoEnable) {
          return (undoParameter.length > 0) ? undoParameter[0] : null;
      }
      // Markers count toward the limit too. With stackSize 3 and three entries, the oldest is
      // dropped before the new one is added, leaving three.
      if (past.size() >= stackSize) {
        past.remove(0);
      }

      final Invocation invocation = new Invocation(origin, commandID,
          redoParameter, undoID, undoParameter);

      past.add(invocation);
      pastAdded = true;

      for (int i = 0; i < UndoRedoStacks.listenerCount; ++i) {
        try {
          UndoRedoStacks.listener[i].stackChanged();
        } catch (final Exception ex) {
          ex.printStackTrace();
        }
      }

      return (undoParameter.length > 0) ? undoParameter[0] : null;
    }


    /**
     * Runs under the lock of its synchronized callers. Returns null when recording is off or the
     * filter hides incoming markers, and addStart and addStop pass that null on.
     */
    private StackMarker addStackMarker(final StackMarker sm)
    {
      // check if enabled
      if(!undoEnable) return null;
      // for check if unable to create Undo/Redo-Operations.
      if (UndoRedoStacks.undoRedoActionFilter.isHideIncomingMarker())
        return null;

      past.add(sm);

      // Only stop markers close a group, so only they trigger a GUI refresh.
      if (!(sm instanceof StackStopMarker)) {
        return sm;
      }

      for (int i = 0; i < UndoRedoStacks.listenerCount; ++i) {
        try {
          UndoRedoStacks.listener[i].guiUpdate();
        } catch (final Exception ex) {
          ex.printStackTrace();
        }
      }
      return sm;
    }


    public synchronized StackStartMarker addStart(final String name)
    {
      return (StackStartMarker) addStackMarker(new StackStartMarker(name));
    }


    public synchronized StackStopMarker addStop(final String name)
    {
      // The flags are checked before setMarkerSibling runs, so while recording is off no matching
      // is attempted and no exception is thrown.
      if (!undoEnable) {
        return null;
      }
      // for check if unable to create Undo/Redo-Operations.
      if (UndoRedoStacks.undoRedoActionFilter.isHideIncomingMarker())
        return null;

      return (StackStopMarker) addStackMarker(setMarkerSibling(new StackStopMarker(
          name)));
    }


    /**
     * Searches past from newest to oldest for the latest start marker with the same name and links
     * the two both ways, and redo uses that link to find where a group ends. It throws if no such
     * start marker is left in past, for example after the size limit evicted it.
     */
    private StackMarker setMarkerSibling(final StackStopMarker marker)
    {

      for (ListIterator iter = past.listIterator(past.size());
          iter.hasPrevious();) {
        final Object element = iter.previous();
        if ((element instanceof StackStartMarker)
            && ((StackStartMarker) element).getName().equals(marker.getName())) {
          marker.setSibling((StackCheckPoint) element);
          ((StackCheckPoint) element).setSibling(marker);
          return marker;
        }
      }

      throw new IllegalArgumentException(
          "Cant set StopMarker without previous StartMarker!");
    }


    public synchronized void addBackupMarker()
    {
      addStackMarker(new RedoBackupMarker(future));
    }


    /**
     * The returned marker can be passed to _rollback(InternalRollBack) to undo back to exactly
     * this point. It is returned even when addStackMarker declined to record it.
     */
    public synchronized InternalRollBack _setInternalRollback()
    {
      final InternalRollBack marker = new InternalRollBack(future);
      addStackMarker(marker);
      return marker;
    }


    public synchronized void undo()
    {
      doOperationTillMarker(null, null, false);
    }


    public synchronized void redo()
    {
      doOperationTillMarker(null, null, true);
    }


    public synchronized void undo(final StackStartMarker target)
    {
      doOperationTillMarker(target, null, false);
    }


    public synchronized void redo(final StackStartMarker target)
    {
      doOperationTillMarker(target, null, true);
    }


    public synchronized void undoToBackUpMarker()
    {
      doOperationTillMarker(null, RedoBackupMarker.class, false);
    }


    public synchronized void _rollback()
    {
      doOperationTillMarker(null, InternalRollBack.class, false);
    }


    public synchronized void _rollback(final InternalRollBack marker)
    {
      doOperationTillMarker(marker, null, false);
    }


    /**
     * Moves entries one at a time from the end of past (undo) or future (redo) to the end of the
     * other list, running each Invocation. It stops after the entry equal to marker or, without a
     * marker, after the first entry of targetClass. Undoing a group pops its stop marker, then the
     * invocations, then its start marker; they land in future reversed, so a redo pops the start
     * marker first and runs on to the stop marker.
     */
    private void doOperationTillMarker(StackMarker marker,
        Class toClass, final boolean forward)
    {

      Object entry = null;

      if (!undoEnable) {
          return;
      }
      if(!UndoRedoStacks.undoRedoActionFilter.isUndoRedoActionEnabled()) {
          return;
      }

      // without an explicit target class, stop at the next stop (redo) or start (undo) marker
      if (toClass == null) {
          if (forward) {
              toClass = StackStopMarker.class;
          } else {
              toClass = StackStartMarker.class;
          }
      }
      final Class targetClass = toClass;

      if ((marker != null) && (marker instanceof StackCheckPoint)) {
        final StackCheckPoint startPoint = (StackCheckPoint) marker;
        // a redo runs up to the matching stop marker
        if (forward) {
          marker = startPoint.getSibling();
        }
      }

      // This must run before the source list is chosen, because it may empty future.
      checkFutureFlag();

      final LinkedList from = (forward) ? future : past;

      // Tells whether the caller's own target is an invisible marker, which lets a backup marker
      // reached as that target restore its saved redo stack.
      final boolean invisible = marker instanceof InvisibleMarker;

      try {
        long i = 0;
        // removeLast throws NoSuchElementException on an empty list. That exception is caught
        // below and ends the walk when no stopping entry is found, leaving the source list empty.
        for (; ((entry = from.removeLast()) != null); i++) {

          // Invisible markers are dropped instead of moved, so each one takes effect only once.
          if (!(entry instanceof InvisibleMarker)) {
            ((forward) ? past : future).add(entry);
          }

          if (entry instanceof StackMarker) {

            operateStackMarkerOperations((StackMarker) entry, forward,
                ((marker == entry) && invisible)
                || (InvisibleMarker.class.isAssignableFrom(targetClass)));

            if ((marker != null) && marker.equals(entry)) {
              break;
            } else if ((marker == null) && (targetClass.isInstance(entry))) {
              break;
            }
          } else if (entry instanceof Invocation) {

            //UNDO / REDO
            try {
              // A failing invocation is printed and skipped. Its entry has already been moved, so
              // the walk goes on.
              if ((forward)) {
                ((Invocation) entry).redo();
              } else {
                ((Invocation) entry).undo();
              }
            } catch (final Exception e) {
              e.printStackTrace();
            }
          }
        }
      } catch (final NoSuchElementException nsee) {
      } finally {
        // Runs even when the walk ends by emptying the list, so listeners hear of every attempted
        // action.
        for (int i = 0; i < UndoRedoStacks.listenerCount; ++i) {
          try {
            UndoRedoStacks.listener[i].undoRedoActionDone();
          } catch (final Exception ex) {
            ex.printStackTrace();
          }
          try {
            UndoRedoStacks.listener[i].guiUpdate();
          } catch (final Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }

    /**
     * Backup markers may only be met on undo, and reaching one on redo throws. On undo with an
     * invisible target, future is swapped for the redo stack the marker holds, discarding what
     * this undo moved into future on the way.
     */
    private void operateStackMarkerOperations(final StackMarker entry,
        final boolean forward, final boolean isInvisibleTarget)
    {

      if (entry instanceof BaseRedoBackupMarker) {
        if (forward) {
          throw new IllegalArgumentException(
              "RedoBackupMarker ist not allowed for REDO action!");
        } else if (isInvisibleTarget) {
          future = ((BaseRedoBackupMarker) entry).getBackupRedoStack();
        }
      }
    }


    /**
     * Clears future once after each new recording and returns whether it did. Example: record A,
     * undo it (A moves to future), record B; the next redo or hasRedoable empties future, so A can
     * no longer be redone.
     */
    private boolean checkFutureFlag()
    {
      if (pastAdded) {
        future.clear();
        pastAdded = false;

        return true;
      }

      return false;
    }


    public synchronized Collection getUndoable()
    {
      return getUndoable(-1);
    }


    public synchronized Collection getUndoable(final int counter)
    {
      return getNames(past, counter);
    }


    /**
     * Markers count as entries, so this can be true when past holds no invocation.
     */
    public synchronized boolean hasUndoable()
    {
      return UndoRedoStacks.undoRedoActionFilter.isUndoRedoActionEnabled()
          && (past.size() > 0);
    }


    public synchronized boolean hasRedoable()
    {
      // Called first, so even a query can discard stale redo entries.
      checkFutureFlag();
      return UndoRedoStacks.undoRedoActionFilter.isUndoRedoActionEnabled()
          && (future.size() > 0);
    }


    public synchronized Collection getRedoable()
    {
      return getRedoable(-1);
    }


    public synchronized Collection getRedoable(final int counter)
    {
      checkFutureFlag();

      return getNames(future, counter);
    }


    /**
     * Walks from the newest entry backward and collects visible start markers, which stand for the
     * groups; a negative counter means no limit. With counter 2 and three groups in past, the two
     * most recent are returned, newest first.
     */
    private Collection getNames(final LinkedList list, final int counter)
    {
      int number = 0;
      final Collection names = new LinkedList();

      ListIterator itr = list.listIterator(list.size());
      while (itr.hasPrevious() && ((counter < 0) || number < counter)) {
        final Object o = itr.previous();
        if (o instanceof StackStartMarker
            && !(o instanceof InvisibleMarker)) {
          number++;
          names.add(o);
        }
      }

      return names;
    }


    /**
     * Calls hasRedoable and getRedoable, so printing can clear future just as a redo would. Redo
     * names are listed in reverse of getRedoable's order, and any error yields a FAILED text
     * instead of an exception.
     */
    public synchronized String toString()
    {
      try {
        int count = 0;
        final StringBuffer sb = new StringBuffer(" ** Undo Redo Stack Debug Printout ** \n");

        sb.append(" hasUndoElements (").append(hasUndoable()).append(", ").append(
            past.size()).append("): ");
        Iterator iter = getUndoable().iterator();
        for (; iter.hasNext();) {
          sb.append(iter.next()).append((iter.hasNext()) ? ", " : "");
        }
        sb.append("\n");

        sb.append(" hasRedoElements (").append(hasRedoable()).append(", ").append(
            future.size()).append("): ");
        ListIterator iter1 = ((LinkedList) getRedoable()).listIterator(getRedoable().size());
        for (; iter1.hasPrevious();) {
          sb.append(iter1.previous()).append((iter1.hasPrevious()) ? ", " : "");
        }
        sb.append("\n");

        iter = past.iterator();
        for (; iter.hasNext();) {
          sb.append("\t").append(count++).append(". ").append(iter.next()).append(
              "\n");
        }

        sb.append("    --->  current position < ---\n");

        iter1 = future.listIterator(future.size());
        for (; iter1.hasPrevious();) {
          sb.append("\t").append(count++).append(". ").append(
              iter1.previous()).append("\n");
        }
        sb.append(" *********************************\n");
        return sb.toString();
      } catch (final Throwable ex) {
        ex.printStackTrace();
        return "FAILED! " + ex.getMessage();
      }
    }

    /**
     * Read-only view of the current list, taken without the lock, so it reflects later changes to
     * that list.
     */
    public Collection exportUndoStack() {
      return Collections.unmodifiableCollection(past);
    }

    public Collection exportRedoStack() {
      return  Collections.unmodifiableCollection(future);
    }


    /**
     * Drops the oldest entries until past fits stackSize, which matters after the limit shrinks.
     * With 10 entries and stackSize 6, it removes 4 from the front.
     */
    public synchronized void updateStackSize() {
      int size = 0;
      if((past.size() > stackSize)){
        size = past.size()- stackSize;
        for (int i = 0; i < size; i++) {
            past.remove(0);
        }
      }
    }
  }
