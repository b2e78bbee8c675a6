package org.apache.xmlbeans.impl.undo;

import java.util.HashMap;
import java.util.Map;

import org.apache.xmlbeans.property.BeansProperties;
import org.apache.xmlbeans.property.PropertyUpdate;

/**
 * Undoable wrapper of <b>HashMap</b>, in the way of ListUndo: while "UndoRedoSupport" is on, every
 * change is recorded on the UndoRedoStacks and replayed through invoke.
 */
public class MapUndo extends HashMap implements Invokable, Undoable
{
    private static final long serialVersionUID = 1L;

    private static final int PUT = 0;
    private static final int REMOVE = 1;
    private static final int PUT_ALL = 2;
    private static final int CLEAR = 3;
    private static final int RESTORE = 4;

    private static boolean undoEnable;

    static
    {
        BeansProperties.addUpdateNotification(MapUndo.class, "UndoRedoSupport");
    }

    public static void updateProperty(PropertyUpdate update)
    {
        if ("UndoRedoSupport".equals(update.getProperty()))
        {
            undoEnable = update.getBoolean();
        }
    }

    /**
     * Undo removes a new key again, or puts back the value the key had.
     */
    public Object put(Object key, Object value)
    {
        // Asked before the put, because a null old value cannot tell a missing key from one mapped
        // to null.
        boolean had = super.containsKey(key);
        Object old = super.put(key, value);
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                this, PUT, new Object[] {key, value},
                had ? PUT : REMOVE, had ? new Object[] {key, old} : new Object[] {key});
        return old;
    }

    /**
     * Removing a key that is not there changes nothing and records nothing.
     */
    public Object remove(Object key)
    {
        // containsKey decides, since a null from remove would also fit a key mapped to null.
        if (!super.containsKey(key))
            return null;
        Object old = super.remove(key);
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                this, REMOVE, new Object[] {key},
                PUT, new Object[] {key, old});
        return old;
    }

    /**
     * Undo gives back the whole map as it was before.
     */
    public void putAll(Map m)
    {
        if (!undoEnable)
        {
            super.putAll(m);
            return;
        }
        // Undo restores this copy whole, dropping keys that m added: {a=1} with {a=2, b=3} goes
        // back to {a=1}.
        Map before = new HashMap(this);
        super.putAll(m);
        UndoRedoStacks.getInstance().addInvocation(
            this, PUT_ALL, new Object[] {new HashMap(m)},
            RESTORE, new Object[] {before});
    }

    public void clear()
    {
        if (undoEnable)
            UndoRedoStacks.getInstance().addInvocation(
                this, CLEAR, new Object[] {},
                PUT_ALL, new Object[] {new HashMap(this)});
        super.clear();
    }

    /**
     * Replays a recorded change without recording it again.
     */
    public void invoke(int ID, Object[] parameter)
    {
        switch (ID)
        {
            case PUT:
                super.put(parameter[0], parameter[1]);
                break;
            case REMOVE:
                super.remove(parameter[0]);
                break;
            case RESTORE:
                // Cleared first, so keys added after the copy was made go away.
                super.clear();
                super.putAll((Map) parameter[0]);
                break;
            case PUT_ALL:
                super.putAll((Map) parameter[0]);
                break;
            case CLEAR:
                super.clear();
                break;
            default:
                throw new IllegalArgumentException("Can not invoke function! Unknown ID: " + ID + " " + getClass().getName());
        }
    }
}
