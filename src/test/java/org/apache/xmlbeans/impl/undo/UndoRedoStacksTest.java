/*
 * Tests UndoRedoStacks through a ListUndo whose changes are recorded: groups between start and
 * stop markers, undo and redo to a given start marker, per-context stacks, backup markers and
 * internal rollbacks, listeners, filters, the stack size limit, the disabled state and the
 * argument checks. Before each test the size limit is 100, recording is on and the stacks are
 * cleared. The marker filter is static, so it is reset to a plain adapter after each test to keep
 * one test's filter from reaching the next.
 */
package org.apache.xmlbeans.impl.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.xmlbeans.impl.undo.marker.InternalRollBack;
import org.apache.xmlbeans.impl.undo.marker.StackStartMarker;
import org.apache.xmlbeans.property.BeansProperties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UndoRedoStacksTest
{
    private final UndoRedoStacks stacks = UndoRedoStacks.getInstance();
    private ListUndo list;

    @Before
    public void switchOn()
    {
        BeansProperties.getInstance().setProperty("UndoStackSize", "100");
        BeansProperties.getInstance().setProperty("UndoRedoSupport", "true");
        stacks.clear();
        // A fresh undo-recording list per test, so edits from an earlier test cannot reappear.
        list = new ListUndo();
    }

    @After
    public void resetFilter()
    {
        UndoRedoStacks.setStackMarkerFilter(new UndoRedoActionFilterAdapter());
    }

    /**
     * Records one add as a group of its own under the given name.
     */
    private void step(String name, Object element)
    {
        stacks.addStart(name);
        list.add(element);
        stacks.addStop(name);
    }

    @Test
    public void stepsAndGroupsUndoAndRedoOneByOne()
    {
        step("a", "x");
        // Group b holds an add and a set; set(1, "z") replaces the "y" just added, and both are
        // undone by one undo.
        stacks.addStart("b");
        list.add("y");
        list.set(1, "z");
        stacks.addStop("b");
        assertEquals(Arrays.asList(new Object[] {"x", "z"}), list);

        stacks.undo();
        assertEquals(Arrays.asList(new Object[] {"x"}), list);
        stacks.undo();
        assertTrue(list.isEmpty());
        stacks.redo();
        assertEquals(Arrays.asList(new Object[] {"x"}), list);
        stacks.redo();
        assertEquals(Arrays.asList(new Object[] {"x", "z"}), list);
    }

    @Test
    public void undoAndRedoToAStartMarker()
    {
        // The returned start marker serves below as the target of undo and redo.
        StackStartMarker first = stacks.addStart("first");
        list.add("x");
        stacks.addStop("first");
        step("second", "y");
        step("third", "z");

        // Undoing to first reverts third, second and first, so the list is empty.
        stacks.undo(first);
        assertTrue(list.isEmpty());
        // Redoing to first reapplies only first; the later groups remain on the redo stack in
        // their original order, as the next assertion shows.
        stacks.redo(first);
        assertEquals(Arrays.asList(new Object[] {"x"}), list);
        assertEquals("[START: second, START: third]", stacks.getRedoable().toString());
        assertEquals("[START: first]", stacks.getUndoable().toString());
    }

    @Test
    public void aContextKeepsItsOwnStack()
    {
        Object context = new Object();
        // Edits between context markers go to the context's own stack, so the main stack has
        // nothing to undo.
        stacks.addStartContext("c", context);
        list.add("x");
        stacks.addStopContext("c", context);

        assertFalse(stacks.hasUndoable());
        stacks.undoContext(context);
        assertTrue(list.isEmpty());
        stacks.redoContext(context);
        assertEquals(1, list.size());

        // clearContext empties the undo stack of that context.
        stacks.clearContext(context);
        assertTrue(stacks.getUndoableContext(context).isEmpty());
    }

    @Test
    public void backupMarkerAndInternalRollbackRestoreTheRedoStack()
    {
        step("a", "x");
        // After this undo the add of x sits on the redo stack.
        stacks.undo();
        stacks.addBackupMarker();
        list.add("tmp");
        // Undoing to the backup marker removes "tmp" but keeps the earlier redo entry, so the redo
        // below brings x back.
        stacks.undoToBackUpMarker();
        assertTrue(list.isEmpty());
        stacks.redo();
        assertEquals(Arrays.asList(new Object[] {"x"}), list);

        // The returned marker is the point that _rollback reverts to; here both adds after it are
        // reverted.
        InternalRollBack rollback = stacks._setInternalRollback();
        list.add("y");
        list.add("z");
        stacks._rollback(rollback);
        assertEquals(Arrays.asList(new Object[] {"x"}), list);
        stacks._setInternalRollback();
        list.clear();
        // Without an argument, _rollback reverts to the latest internal rollback point, so the
        // clear is undone and [x] returns.
        stacks._rollback();
        assertEquals(Arrays.asList(new Object[] {"x"}), list);
    }

    @Test
    public void listenersHearEveryKindOfChange()
    {
        final List heard = new ArrayList();
        UndoListener listener = new UndoListener()
        {
            public void clear() { heard.add("clear"); }
            public void guiUpdate() { heard.add("guiUpdate"); }
            public void stackChanged() { heard.add("stackChanged"); }
            public void undoRedoActionDone() { heard.add("done"); }
        };
        // Listeners are registered statically, so the listener is removed in finally even if the
        // calls fail.
        UndoRedoStacks.addUndoListener(listener);
        try
        {
            step("a", "x");
            stacks.undo();
            stacks.setEnabled(true);
        }
        finally
        {
            // removeUndoListener returns the listener it removed; a second removal returns null,
            // as checked after the block.
            assertEquals(listener, UndoRedoStacks.removeUndoListener(listener));
        }
        // The one step, the undo and setEnabled(true) together produce exactly these five
        // notifications, ending with clear.
        assertEquals("[stackChanged, guiUpdate, done, guiUpdate, clear]", heard.toString());
        assertEquals(null, UndoRedoStacks.removeUndoListener(listener));
    }

    @Test
    public void aFilterCanStopUndoAndHideMarkers()
    {
        step("a", "x");
        UndoRedoStacks.setStackMarkerFilter(new UndoRedoActionFilterAdapter()
        {
            public boolean isUndoRedoActionEnabled()
            {
                return false;
            }
        });
        // With undo disabled by the filter, undo leaves x in the list and hasUndoable reports
        // nothing to undo.
        stacks.undo();
        assertEquals(1, list.size());
        assertFalse(stacks.hasUndoable());

        UndoRedoStacks.setStackMarkerFilter(new UndoRedoActionFilterAdapter()
        {
            public boolean isHideIncomingMarker()
            {
                return true;
            }
        });
        // A filter that hides incoming markers makes addStart and addStop return null.
        assertEquals(null, stacks.addStart("hidden"));
        assertEquals(null, stacks.addStop("hidden"));
    }

    @Test
    public void aStartThatAddsNothingOpensNoContext()
    {
        BeansProperties.getInstance().setProperty("UndoRedoSupport", "false");
        // With recording off, start and stop return no marker.
        assertEquals(null, stacks.addStart("off"));
        assertEquals(null, stacks.addStop("off"));
        BeansProperties.getInstance().setProperty("UndoRedoSupport", "true");
        // An add made outside any group is still recorded, and one undo removes it.
        list.add("q");
        assertTrue(stacks.hasUndoable());
        stacks.undo();
        assertTrue(list.isEmpty());

        Object other = new Object();
        UndoRedoStacks.setStackMarkerFilter(new UndoRedoActionFilterAdapter()
        {
            public boolean isHideIncomingMarker()
            {
                return true;
            }
        });
        assertEquals(null, stacks.addStart("hidden"));
        assertEquals(null, stacks.addStop("hidden"));
        // undoContext on a context that never recorded anything returns without error.
        stacks.undoContext(other);

        try
        {
            // A null name is refused with IllegalArgumentException even while the filter hides
            // markers.
            stacks.addStart(null);
            fail("a start needs a name");
        }
        catch (IllegalArgumentException expected)
        {
        }
        stacks.undoContext(other);
    }

    @Test
    public void theStackSizeDropsTheOldestChange()
    {
        // With a limit of two entries, three ungrouped adds leave two entries, and one undo then
        // leaves only x.
        BeansProperties.getInstance().setProperty("UndoStackSize", "2");
        list.add("x");
        list.add("y");
        list.add("z");
        assertEquals(2, stacks.exportUndoStack().size());
        stacks.undo();
        assertEquals(Arrays.asList(new Object[] {"x"}), list);
    }

    @Test
    public void switchedOffNothingIsRecorded()
    {
        // Disabled stacks record nothing, return no start marker and leave the list unchanged on
        // undo.
        stacks.setEnabled(false);
        list.add("x");
        assertEquals(null, stacks.addStart("a"));
        assertTrue(stacks.exportUndoStack().isEmpty());
        stacks.undo();
        assertEquals(1, list.size());
    }

    @Test
    public void wrongCallsAreRefused()
    {
        try
        {
            // A stop whose name was never started is refused.
            stacks.addStop("never started");
            fail("a stop needs its start");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            UndoRedoStacks.addUndoListener(null);
            fail("null listener");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            UndoRedoStacks.setStackMarkerFilter(null);
            fail("null filter");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            stacks.undoContext(null);
            fail("null context");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }
}
