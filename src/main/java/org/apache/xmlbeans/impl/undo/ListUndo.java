/*
 * Wraps ArrayList so that each mutating call records an Invocation pair on the shared
 * UndoRedoStacks instance while the class-wide undoEnable flag is set. invoke() replays the
 * recorded IDs through private helpers that call ArrayList directly, so replaying never records
 * anything new. Recording is switched by the UndoRedoSupport property, which the static
 * initializer registers and updateProperty applies.
 */
package org.apache.xmlbeans.impl.undo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.xmlbeans.property.BeansProperties;
import org.apache.xmlbeans.property.PropertyUpdate;

/**
 * Undoable wraper of <b>ArrayList()</b><br><br> 
 * UndoEnable static property is there to switch on and off undo/redo capability. When that that undo/redo support switch on/off
 * it will affect that class and any other change in this and other Undoable classes will be recorded/ignored respective.<br>
 * <br>
 */
public class ListUndo extends ArrayList implements List, ListUndoInvocation, Undoable
{
    /**
     * Registration runs once, at class initialisation; until an update arrives, undoEnable keeps
     * its default of false.
     */
    static 
    {
        BeansProperties.addUpdateNotification(
                ListUndo.class,
                "UndoRedoSupport");
    }
    /**
     * Other property names are ignored. Because the flag is static, the new value applies to every
     * ListUndo at once.
     */
    public static void updateProperty(PropertyUpdate update)
    {
        if ("UndoRedoSupport".equals(update.getProperty()))
        {
            undoEnable=update.getBoolean();
        }
    }
     /**
     * Controles undo functionalities
     */
    private static boolean undoEnable;
    
    private static final long serialVersionUID = -5670402945590230282L;
    

    public ListUndo()
    {
        super();
    }

  
    public ListUndo(int initialCapacity)
    {
        super(initialCapacity);
    }


    /**
     * add(1,"b") on [a,c] gives [a,b,c]; redo inserts "b" at index 1 again, and undo removes index
     * 1.
     */
    public void add(int position, Object element)
    {
        addUndo(position, element);
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                this, ADD_ON_POSITION, new Object[] {new Integer(position),element},
                REMOVE_ON_POSITION, new Object[] {new Integer(position)});
    }

    /**
     * Calling super directly keeps invoke() from recording again while it replays; the other *Undo
     * helpers below follow the same rule.
     */
    private void addUndo(int position, Object element)
    {
        super.add(position, element);
    }

    /**
     * The removed element is captured so that undo can put it back at the same index.
     */
    public Object remove(int position)
    {
        Object res = removeUndo(position);
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                    this,REMOVE_ON_POSITION, new Object[] {new Integer(position)},
                    ADD_ON_POSITION, new Object[] {new Integer(position),res});
        return res;
    }
    private Object removeUndo(int position)
    {
        return super.remove(position);
    }

    public boolean remove(Object o)
    {
        // Goes through remove(int) so the removal is recorded; a stored null element counts too.
        int idx=super.indexOf(o);
        if (idx!=-1) {
            remove(idx);
            return true;
        }
        else
            return false;
    }

    public boolean add(Object o)
    {
        if (!addUndo(o)) return false;
        // size()-1 is read after the append, so it is the new element's index: four elements after
        // the add give REMOVE_ON_POSITION 3.
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                    this,ADD, new Object[] { o },
                    REMOVE_ON_POSITION, new Object[] {new Integer(size()-1)});
        return true;
    }
    private boolean addUndo(Object o)
    {
        return super.add(o);
    }

    /**
     * Undo is another SET_ON_POSITION carrying the value that set returned, which is the one
     * replaced.
     */
    public Object set(int i, Object o)
    {
        Object res = setUndo(i, o);
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                    this,SET_ON_POSITION, new Object[] { new Integer(i), o },
                    SET_ON_POSITION, new Object[] {new Integer(i),res});
        return res;
    }
    private Object setUndo(int i, Object o)
    {
        return super.set(i, o);
    }

    /**
     * ArrayList.addAll returns false for an empty collection, so nothing is recorded then.
     * Otherwise undo removes [pos, pos+c.size()); pos 2 with three elements removes indexes 2 to
     * 4.
     */
    public boolean addAll(int pos, Collection c)
    {
        if (!addAllUndo(pos,c)) return false;
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                    this,ADD_ALL_POSITION, new Object[] { new Integer(pos), c },
                    REMOVE_RANGE, new Object[] { new Integer( pos ), new Integer(pos+c.size()) });
        return true;
    }

    private boolean addAllUndo(int pos, Collection c)
    {
        return super.addAll(pos, c);
    }
    
    public boolean addAll(Collection c)
    {
        if (!undoEnable)
            return super.addAll(c);
        // The size is taken before appending so the undo range covers exactly the new elements:
        // adding 2 to a list of 3 gives removeRange(3,5).
        int sizeBefore=super.size();
        if (!addAllUndo(c)) return false;
        UndoRedoStacks.getInstance().addInvocation(
            this,ADD_ALL, new Object[] {c},
            REMOVE_RANGE, new Object[] { new Integer(sizeBefore), new Integer(super.size()) });
        return true;
    }
    private boolean addAllUndo(Collection c)
    {
        return super.addAll(c);
    }

    /**
     * Recording comes first because clone() must snapshot the elements before clearUndo() empties
     * the list; undo re-appends that shallow copy through ADD_ALL. An already empty list is still
     * recorded.
     */
    public void clear()
    {
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                this, CLEAR, new Object[] {},
                ADD_ALL, new Object[] { clone() });
        clearUndo();
    }
    private void clearUndo()
    {
        super.clear();
    }

    /**
     * Casts parameters in the layouts the mutators above store. Any ID without a case, REMOVE
     * among them, throws IllegalArgumentException.
     */
    public void invoke(int ID, Object[] parameter)
    {
        switch (ID)
        {
            case ADD_ON_POSITION:
                addUndo(((Integer)parameter[0]).intValue(),parameter[1]);
                break;
            case REMOVE_ON_POSITION:
                removeUndo(((Integer)parameter[0]).intValue());
                break;
            case ADD:
                addUndo(parameter[0]);
                break;
            case SET_ON_POSITION:
                setUndo(((Integer)parameter[0]).intValue(),parameter[1]);
                break;
            case REMOVE_RANGE:
                // removeRange is protected in ArrayList and excludes its end index.
                super.removeRange(((Integer)parameter[0]).intValue(),((Integer)parameter[1]).intValue());
                break;
            case ADD_ALL:
                addAllUndo((Collection)parameter[0]);
                break;
            case ADD_ALL_POSITION:
                addAllUndo(((Integer)parameter[0]).intValue(),(Collection)parameter[1]);
                break;
            case CLEAR:
                clearUndo();
                break;
            default:
                throw new IllegalArgumentException("Can not invoke function! Unknown ID: "+ ID+" "+getClass().getName());
        }
    }

}
