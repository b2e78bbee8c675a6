/*
 * Checks that ContainerFactory hands out undo-recording lists, maps and sets while undo recording
 * is on, and plain HashMap and HashSet otherwise, unless DynamicUndoRedo forces undo-recording
 * containers. It also checks that each mutating Map and Set call made on such a container is
 * reversed by one undo and reapplied by one redo. The properties are global, so each test starts
 * by switching DynamicUndoRedo off and UndoRedoSupport on.
 */
package org.apache.xmlbeans.impl.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.xmlbeans.property.BeansProperties;
import org.junit.Before;
import org.junit.Test;

public class ContainerFactoryTest
{
    private final UndoRedoStacks stacks = UndoRedoStacks.getInstance();

    @Before
    public void switchOn()
    {
        // With DynamicUndoRedo off, the container class depends only on UndoRedoSupport.
        BeansProperties.getInstance().setProperty("DynamicUndoRedo", "false");
        BeansProperties.getInstance().setProperty("UndoRedoSupport", "true");
    }

    /** One change as one undoable step. */
    private void undoRedo(Runnable change, Object before, Object container)
    {
        // Wrapping the change in one named group makes a single undo revert it even when it
        // touches several entries, as putAll and clear do.
        stacks.addStart("step");
        change.run();
        stacks.addStop("step");
        // The state after the change is captured before undo so that redo can be compared with it.
        String after = container.toString();
        stacks.undo();
        assertEquals(before.toString(), container.toString());
        stacks.redo();
        assertEquals(after, container.toString());
    }

    @Test
    public void theFactoryGivesUndoableContainersOnlyWhileUndoIsOn()
    {
        assertTrue(ContainerFactory.getList() instanceof ListUndo);
        assertTrue(ContainerFactory.getList(5) instanceof ListUndo);
        assertTrue(ContainerFactory.getMap() instanceof MapUndo);
        assertTrue(ContainerFactory.getHashSet() instanceof HashSetUndo);

        BeansProperties.getInstance().setProperty("UndoRedoSupport", "false");
        // With support off, getList returns a list that does not implement Undoable.
        assertFalse(ContainerFactory.getList() instanceof Undoable);
        assertEquals(HashMap.class, ContainerFactory.getMap().getClass());
        assertEquals(HashSet.class, ContainerFactory.getHashSet().getClass());

        // DynamicUndoRedo on makes getMap return a MapUndo even though UndoRedoSupport is still
        // off.
        BeansProperties.getInstance().setProperty("DynamicUndoRedo", "true");
        assertTrue(ContainerFactory.getMap() instanceof MapUndo);
    }

    @Test
    public void everyChangeOfAMapUndoesAndRedoes()
    {
        final Map map = ContainerFactory.getMap();
        map.put("a", "1");
        // Each expected "before" is the state left by the previous step's redo, for example {a=2}
        // after the first put.
        undoRedo(new Runnable() { public void run() { map.put("a", "2"); } }, "{a=1}", map);
        undoRedo(new Runnable() { public void run() { map.put("b", "3"); } }, "{a=2}", map);
        undoRedo(new Runnable() { public void run() { map.remove("a"); } }, "{a=2, b=3}", map);
        final Map more = new HashMap();
        more.put("b", "4");
        more.put("c", "5");
        // putAll overwrites b=3 with 4 and adds c=5; one undo brings back {b=3} alone.
        undoRedo(new Runnable() { public void run() { map.putAll(more); } }, "{b=3}", map);
        undoRedo(new Runnable() { public void run() { map.clear(); } }, "{b=4, c=5}", map);
    }

    @Test
    public void everyChangeOfASetUndoesAndRedoes()
    {
        final Collection set = ContainerFactory.getHashSet();
        undoRedo(new Runnable() { public void run() { set.add("a"); } }, "[]", set);
        undoRedo(new Runnable() { public void run() { set.remove("a"); } }, "[a]", set);
        undoRedo(new Runnable() { public void run() { set.addAll(Arrays.asList(new Object[] {"b", "c"})); } }, "[]", set);
        undoRedo(new Runnable() { public void run() { set.clear(); } }, "[b, c]", set);
        // Removing an element that is not in the set returns false.
        assertFalse(set.remove("absent"));
    }
}
