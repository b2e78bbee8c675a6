/*
 * Keeps a HashSet whose successful changes are recorded while the static flag undoEnable is true.
 * Each change goes on the UndoRedoStacks singleton as a pair of calls aimed at this set: one that
 * does the change and one that undoes it, each a function ID with its arguments. The flag comes
 * from updateProperty, which reads the "UndoRedoSupport" property that the static block registers
 * for with BeansProperties. invoke replays a recorded ID by calling the HashSet methods through
 * super, so a replay changes the set without putting anything new on the stacks.
 */
package org.apache.xmlbeans.impl.undo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.xmlbeans.property.BeansProperties;
import org.apache.xmlbeans.property.PropertyUpdate;

/**
 * Undoable wrapper of <b>HashSet</b>, in the way of ListUndo: while "UndoRedoSupport" is on, every
 * change is recorded on the UndoRedoStacks and replayed through invoke.
 */
public class HashSetUndo extends HashSet implements Invokable, Undoable
{
    private static final long serialVersionUID = 1L;

    /**
     * Function IDs stored with each recorded call and switched on in invoke. ADD and REMOVE undo
     * each other. ADD_ALL is undone by REMOVE_ALL, and CLEAR is undone by ADD_ALL of a copy of the
     * elements.
     */
    private static final int ADD = 0;
    private static final int REMOVE = 1;
    private static final int ADD_ALL = 2;
    private static final int REMOVE_ALL = 3;
    private static final int CLEAR = 4;

    /**
     * Shared by every instance and false at start, so nothing is recorded until an update switches
     * it on.
     */
    private static boolean undoEnable;

    static
    {
        // Asks BeansProperties for updates of "UndoRedoSupport"; updateProperty takes the flag's
        // value from such an update.
        BeansProperties.addUpdateNotification(HashSetUndo.class, "UndoRedoSupport");
    }

    public static void updateProperty(PropertyUpdate update)
    {
        // Updates for any other property leave the flag as it is.
        if ("UndoRedoSupport".equals(update.getProperty()))
        {
            undoEnable = update.getBoolean();
        }
    }

    /**
     * An element that is there already changes nothing and records nothing.
     */
    public boolean add(Object o)
    {
        // Returning early when super.add finds an equal element keeps a step off the stacks. That
        // step's undo would otherwise remove an element that was already there before the call.
        if (!super.add(o))
            return false;
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                this, ADD, new Object[] {o},
                REMOVE, new Object[] {o});
        return true;
    }

    public boolean remove(Object o)
    {
        // Likewise, a step for an absent element would have an undo that adds something that was
        // never in the set.
        if (!super.remove(o))
            return false;
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                this, REMOVE, new Object[] {o},
                ADD, new Object[] {o});
        return true;
    }

    /**
     * Only the elements that were new are recorded, as one step.
     */
    public boolean addAll(Collection c)
    {
        // Collects only the elements the set lacked. For example, with set {a}, addAll([a, b, b])
        // gives added [b], because the second b also fails. Undo then removes only b and leaves a.
        Collection added = new ArrayList();
        for (Iterator iter = c.iterator(); iter.hasNext();)
        {
            Object o = iter.next();
            // Calls super.add, not this.add, so the elements are not recorded one by one as
            // separate steps.
            if (super.add(o))
                added.add(o);
        }
        // With nothing new, the set is unchanged: return false and record nothing.
        if (added.isEmpty())
            return false;
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                this, ADD_ALL, new Object[] {added},
                REMOVE_ALL, new Object[] {added});
        return true;
    }

    public void clear()
    {
        // Records before super.clear, because the undo arguments need a copy of the elements. A
        // copy taken after clearing would be empty.
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                this, CLEAR, new Object[] {},
                ADD_ALL, new Object[] {new ArrayList(this)});
        super.clear();
    }

    /**
     * Replays a recorded change without recording it again.
     */
    public void invoke(int ID, Object[] parameter)
    {
        // Every case goes through super, so replaying records nothing again.
        switch (ID)
        {
            case ADD:
                super.add(parameter[0]);
                break;
            case REMOVE:
                super.remove(parameter[0]);
                break;
            // parameter[0] holds the collection recorded by addAll; the set itself skips elements
            // that are already present or already absent.
            case ADD_ALL:
                for (Iterator iter = ((Collection) parameter[0]).iterator(); iter.hasNext();)
                    super.add(iter.next());
                break;
            case REMOVE_ALL:
                for (Iterator iter = ((Collection) parameter[0]).iterator(); iter.hasNext();)
                    super.remove(iter.next());
                break;
            case CLEAR:
                super.clear();
                break;
            default:
                // Reached for any ID that is not one of the five constants.
                throw new IllegalArgumentException("Can not invoke function! Unknown ID: " + ID + " " + getClass().getName());
        }
    }
}
