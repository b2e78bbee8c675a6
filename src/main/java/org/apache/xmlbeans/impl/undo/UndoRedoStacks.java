package org.apache.xmlbeans.impl.undo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.xmlbeans.impl.undo.marker.InternalRollBack;
import org.apache.xmlbeans.impl.undo.marker.StackStartMarker;
import org.apache.xmlbeans.impl.undo.marker.StackStopMarker;
import org.apache.xmlbeans.property.BeansProperties;
import org.apache.xmlbeans.property.PropertyUpdate;

public class UndoRedoStacks implements FunctionInvocation
{
    public static final boolean NOT_IMPLEMENTED_DOM_INTERFACE = true;

    private static boolean undoEnable;
    public static final boolean UNDO_ENABLED_GUI = true;

    /**
     * Reacts only to the UndoRedoSupport property. Any change of it, even to the same value, drops
     * every recorded stack and calls clear on all listeners.
     */
    public static void updateProperty( PropertyUpdate update )
    {
        if ( "UndoRedoSupport".equals( update.getProperty() ) )
        {
            undoEnable = update.getBoolean();
            UndoRedoStacks.getInstance().clear();
        }
    }
    private static UndoRedoStacks instance = null;
    private static final boolean DEBUG = false;

    private static final int BLOCK = 10;
    /**
     * Grows in steps of BLOCK, so the 11th listener resizes the array from 10 to 20 slots; only
     * the first listenerCount entries are live.
     */
    protected static UndoListener[] listener = new UndoListener[BLOCK];
    protected static int listenerCount = 0;
    protected static UndoRedoActionFilter undoRedoActionFilter = new UndoRedoActionFilterAdapter();

    // receive updates of the UndoRedoSupport property
    static
    {
        // Registers for the updates that reach updateProperty, so the enable flag follows the
        // shared property from class load on.
        BeansProperties.addUpdateNotification( UndoRedoStacks.class, "UndoRedoSupport" );
    }

    /** Use this to change your StackMarkerFilter which permits you
     * to determine if an Undo&reds stack marker should be used in the gui
     **/
    public synchronized static void setStackMarkerFilter( UndoRedoActionFilter undoRedoActionFilter )
    {
        if ( undoRedoActionFilter == null )
        {
            throw new IllegalArgumentException();
        }
        UndoRedoStacks.undoRedoActionFilter = undoRedoActionFilter;
    }

    public synchronized static void addUndoListener( UndoListener undoListener )
    {
        if ( undoListener == null )
        {
            throw new IllegalArgumentException();
        }
        // The array is full, so copy into one that is BLOCK slots larger before storing.
        if ( listenerCount == listener.length )
        {
            UndoListener[] temp = listener;
            listener = new UndoListener[listener.length + UndoRedoStacks.BLOCK];
            for ( int i = 0; i < temp.length; i++ )
            {
                listener[i] = temp[i];
            }

        }
        listener[listenerCount++] = undoListener;
    }

    /**
     * Removes only the first equal entry and returns it, or null if none matched. Null is rejected
     * rather than treated as absent.
     */
    public synchronized static UndoListener removeUndoListener( UndoListener undoListener )
    {
        boolean found = false;

        if ( undoListener == null )
        {
            throw new IllegalArgumentException();
        }
        for ( int i = 0; i < listenerCount; i++ )
        {
            if ( !found && undoListener.equals( listener[i] ) )
            {
                found = true;
            }
            // shift the following listeners down over the removed one
            if ( found )
            {
                // Shifts each later entry down one slot. With [A,B,C] and B removed, slot 1 gets C
                // and slot 2 gets slot 3, which is null, leaving a count of 2. On the last slot of
                // a full array there is no next slot, so null is stored.
                listener[i] = i + 1 < listener.length ? listener[i + 1] : null;
            }
        }
        if ( !found )
        {
            return null;
        }
        else
        {
            listenerCount--;
            return undoListener;
        }
    }

    private Map contextMap;
    private ContextStack standard;

    /**
     * Drops the standard stack and all context stacks; getContextStack rebuilds them empty on next
     * use. An open action is released with them.
     */
    public synchronized void clear()
    {
        contextMap = null;
        standard = null;
        clearLastContext();

        for ( int i = 0; i < listenerCount; i++ )
        {
            // Each listener is called in its own try, so one failing listener does not keep the
            // rest from being notified.
            try
            {
                listener[i].clear();
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
        }
    }

    public synchronized void clearRedoStack()
    {
        clearRedoStackContext( this );
    }

    /**
     * Looking up the stack creates it when absent, so listeners are told to refresh even if there
     * was nothing to clear.
     */
    public synchronized void clearRedoStackContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = getContextStack( context ) ) != null )
        {
            stack.clearRedoStack();
        }

        for ( int i = 0; i < listenerCount; i++ )
        {
            try
            {
                listener[i].guiUpdate();
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes all Undo Redo Data from the require stack context
     * @param context the require context stack
     * @throws IllegalArgumentException - if context is null
     */
    public synchronized void clearContext( Object context )
    {
        if ( context == null )
        {
            throw new IllegalArgumentException( "context must not be null" );
        }
        // Removing a context never creates the map; a context that was never used is simply
        // ignored.
        if ( contextMap != null )
        {
            contextMap.remove( context );
        }
        for ( int i = 0; i < listenerCount; i++ )
        {
            try
            {
                listener[i].guiUpdate();
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Never returns null: passing this selects the standard stack, and any other object gets its
     * own stack, created on first use. Null is rejected. The null checks in the callers therefore
     * always pass.
     */
    private ContextStack getContextStack( Object context )
    {
        ContextStack stack;

        if ( context == null )
        {
            throw new IllegalArgumentException( "ContextObject must not be null!" );
        }
        if ( context == this )
        {
            if ( standard == null )
            {
                standard = stack = new ContextStack();
            }
            else
            {
                stack = standard;
            }
            return stack;
        }
        else
        {
            if ( contextMap == null )
            {
                contextMap = new HashMap();
            }
            if ( ( stack = (ContextStack) contextMap.get( context ) ) == null )
            {
                contextMap.put( context, stack = new ContextStack() );
            }
            // Only non-standard contexts are checked against the open action. The standard stack
            // is returned even while another context holds the lock.
            this.lockToContext( stack );
            return stack;
        }

    }

    /**
     * Set by addStartContext and cleared only in addStopContext. While it is set, addInvocation
     * records into this stack, and any other non-standard context is refused.
     */
    private ContextStack currentContext;

    /**
     * Checks that no other context than the given one is currently active.
     *
     * @param stack The context to check.
     * @throws IllegalArgumentException if another context is set.
     */
    private synchronized void lockToContext( ContextStack stack )
    {
        // A different stack while an action is open means start and stop would land in different
        // contexts, so the call fails instead.
        if ( currentContext != null && currentContext != stack )
        {
            throw new IllegalArgumentException( "" );
        }
    }

    private synchronized void clearLastContext()
    {
        currentContext = null;
    }

    // singleton part
    /**
     * Getting the stack instance and is thread safe.
     * @return the unique instance of the stack
     */
    public static synchronized UndoRedoStacks getInstance()
    {
        // Created lazily under the class lock, so concurrent first calls still get the same
        // instance.
        if ( instance == null )
        {
            instance = new UndoRedoStacks();
        }
        return instance;
    }

    /**
     * Returns the part after the last dot, so "a.b.Name" gives "Name". A string without a dot is
     * returned whole, since lastIndexOf gives -1 and the substring starts at 0.
     */
    public static String getClassName( String className )
    {
        return className.substring( className.lastIndexOf( "." ) + 1 );
    }

    /**
     * A method to type a function and it's arguments. Used from the type system
     * to save the invocation. No validation is done, but it must be make sure
     * that this method will only called by the type system, exactly after a call
     * of a set function.
     *
     * @param origin The object, for that the setIntermediate was called
     * @param commandID The command of the set call.
     * @param redoParameter Stores the new values in a array instance
     * @param undoID The set function to call for restoring the previous value
     * @param undoParameter The paremeters for the set function
     *
     */
    public synchronized Object addInvocation( Invokable origin, int commandID, Object[] redoParameter, int undoID,
            Object[] undoParameter )
    {
        ContextStack stack;

        // When disabled, nothing is recorded and the first undo parameter is handed back as is, or
        // null if the array is empty. The array itself must not be null.
        if ( !undoEnable )
        {
            return undoParameter.length > 0 ? undoParameter[0] : null;
        }

        // Calls made between a start and a stop marker go to the stack of that start, not to the
        // standard one.
        if ( currentContext == null )
        {
            stack = getContextStack( this );
        }
        else
        {
            stack = currentContext;
        }

        if ( stack != null )
        {
            return stack.addInvocation( origin, commandID, redoParameter, undoID, undoParameter );
        }
        else
        {
            return undoParameter.length > 0 ? undoParameter[0] : null;
        }
    }

    /**
     * Public method to signal the beginning of a undoable action
     * @param name A string to describing the following undoable action(s).
     * @return Returns the freshly generated StackStartMarker, which identifies this start marker
     * and the elements between this two markers as one undoable action.
     */
    public synchronized StackStartMarker addStart( String name )
    {
        return this.addStartContext( name, this );
    }


    public synchronized StackStartMarker addStartContext( String name, Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            // Opens the action once the start marker was added. From here, addInvocation uses this
            // stack until a stop clears it.
            StackStartMarker marker = stack.addStart( name );
            if ( marker != null )
            {
                currentContext = stack;
            }
            return marker;
        }
        return null;
    }

    /**
     * Public method to signal the ending of a undoable action
     * @param name A string to describing the before started undoable action(s).
     * @return Returns the freshly generated StackStopMarker, which identifies this stop marker
     * and the elements between this two markers as one undoable action. If a undoRedoActionFilter
     * is set and hides this marker, the method return the standard return code null and does not add it to the stack.
     */
    public synchronized StackStopMarker addStop( String name )
    {
        return this.addStopContext( name, this );
    }

    public synchronized StackStopMarker addStopContext( String name, Object context )
    {
        try
        {
            // A stop that adds nothing still releases the context in the finally below.
            if ( !undoEnable || undoRedoActionFilter.isHideIncomingMarker() )
            {
                return null;
            }
            ContextStack stack;

            if ( ( stack = this.getContextStack( context ) ) != null )
            {
                return stack.addStop( name );
            }
            else
            {
                return null;
            }
        }
        finally
        {
            // Runs even if the stack throws, so a failed stop still releases the context lock.
            clearLastContext();
        }

    }

    /**
     * Add a backup marker for internal usage to the stacks.
     */
    public synchronized void addBackupMarker()
    {
        this.addBackupMarkerContext( this );
    }

    public synchronized void addBackupMarkerContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            stack.addBackupMarker();
        }
    }

    /**
     * Add an internal rollback marker for internal usage to the undo stack.
     */
    public synchronized InternalRollBack _setInternalRollback()
    {
        return this._setInternalRollbackContext( this );
    }

    public synchronized InternalRollBack _setInternalRollbackContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            return stack._setInternalRollback();
        }
        return null;
    }

    /** Undo the last logged function/starmarker
     **/
    public synchronized void undo()
    {
        undoContext( this );
    }

    /** Undo the last logged function/starmarker
     **/
    public synchronized void undoContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            stack.undo();
        }
    }

    /** redo the last function/starmarker
     **/
    public synchronized void redo()
    {
        redoContext( this );
    }

    /** redo the last function/starmarker
     **/
    public synchronized void redoContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            stack.redo();
        }
    }

    /**
     * Will undo until the required StackStartMarker was reached.
     * The required StackStartMarker was not removed from the undo stack.
     * @param target The StackStartMarker until that the undo have to be done
     */
    public synchronized void undo( StackStartMarker target )
    {
        this.undoContext( target, this );
    }

    /**
     * Will undo until the required StackStartMarker was reached.
     * The required StackStartMarker was not removed from the undo stack.
     * @param target The StackStartMarker until that the undo have to be done
     */
    public synchronized void undoContext( StackStartMarker target, Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            stack.undo( target );
        }
    }

    /** RedoContext will redo until the required StackStartMarker was reached.
     * The required StackStartMarker was not removed from the stack
     * @see #undo(StackStartMarker)
     * @param target The StackStartMarker until that the redo have to be done
     */
    public synchronized void redo( StackStartMarker target )
    {
        this.redoContext( target, this );
    }

    /** RedoContext will  redo until the required StackStartMarker was reached.
     * The required StackStartMarker was not removed from the stack
     * @see #undo(StackStartMarker)
     * @param target The StackStartMarker until that the redo have to be done
     */
    public synchronized void redoContext( StackStartMarker target, Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            stack.redo( target );
        }
    }

    /**
     * This method was used for internal reasons from the type system, to unwrap
     * the function/marker for the last backup marker. It was not allowed to use
     * this method from the surface for external reasons.
     */
    public synchronized void undoToBackUpMarker()
    {
        this.undoToBackUpMarkerContext( this );
    }

    public synchronized void undoToBackUpMarkerContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            stack.undoToBackUpMarker();
        }
    }

    /**
     * This method was used for internal reasons from the type system, to unwrap
     * the function/marker for the last InternalRollback marker. It was not allowed
     * to use this method from the surface for external reasons.
     */
    public synchronized void _rollback()
    {
        this._rollbackContext( this );
    }

    public synchronized void _rollbackContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            stack._rollback();
        }
    }

    /** Rollback until the given InternalRollBack was reached.
     * @see #undo(StackStartMarker)
     * @param marker the InternalRollBack until that the rollback have to be done
     */
    public synchronized void _rollback( InternalRollBack marker )
    {
        this._rollbackContext( marker, this );
    }

    public synchronized void _rollbackContext( InternalRollBack marker, Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            stack._rollback( marker );
        }
    }

    /** Returns the elements of the undo stack (without removing).
     * @return Returns a Collection with the elements
     * which was deliverd by the addFunction and/or the addXXXMarker calls.
     */
    public synchronized Collection getUndoable()
    {
        return this.getUndoableContext( this );
    }

    public synchronized Collection getUndoableContext( Object context )
    {
        // The variants without a count pass -1 as the counter, and ContextStack decides what that
        // limit means.
        return this.getUndoableContext( -1, context );
    }

    /** Returns the n elements of the undo stack (without removing).
     * @param counter The parameter counter of type int, represents the maximal count of
     * element which should be delivered.
     * @return Returns a Collection with max. n elements
     * which was deliverd by the addFunction and/or the addXXXMarker calls.
     */
    public synchronized Collection getUndoable( int counter )
    {
        return this.getUndoableContext( counter, this );
    }

    public synchronized Collection getUndoableContext( int counter, Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            return stack.getUndoable( counter );
        }
        return null;
    }

    /** Returns the true if it was one or more undoable element on the stack.
     * @return Returns a true if it was one or more undoable element on the undo stack, else false.
     */
    public synchronized boolean hasUndoable()
    {
        return this.hasUndoableContext( this );
    }

    public synchronized boolean hasUndoableContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            return stack.hasUndoable();
        }
        return false;
    }

    /** Returns the true if it was one or more redoable element on the stack.
     * @return Returns a true if it was one or more redoable element on the redo stack, else false.
     */
    public synchronized boolean hasRedoable()
    {
        return this.hasRedoableContext( this );
    }

    public synchronized boolean hasRedoableContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            return stack.hasRedoable();
        }
        return false;
    }

    /**
     * Returns the elements of the redo stack (without removing).
     * @return Returns a Collection with the elements of the redo stack.
     */
    public synchronized Collection getRedoable()
    {
        return this.getRedoableContext( this );
    }

    public synchronized Collection getRedoableContext( Object context )
    {
        return this.getRedoableContext( -1, context );
    }

    /** Returns the n elements of the redo stack (without removing).
     * @param counter The parameter counter of type int, represents the maximal count of
     * element which should be delivered.
     * @return Returns a Collection with max. n elements of the redo stack.
     */
    public synchronized Collection getRedoable( int counter )
    {
        return this.getRedoableContext( counter, this );
    }

    public synchronized Collection getRedoableContext( int counter, Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            return stack.getRedoable( counter );
        }
        return null;
    }

    // used only for debugging
    /**
     * Returns a string representation of the stacks of all contexts
     * and of the standard stack.
     */
    public synchronized String toString()
    {
        // Any Throwable is turned into a "FAILED!" text, so printing the stacks cannot propagate
        // an error to the caller.
        try
        {
            StringBuffer sb = new StringBuffer();
            Iterator iterator;

            if ( contextMap == null )
            {
                sb.append( "<No Entries available>\n" );
            }
            else
            {
                for ( iterator = contextMap.entrySet().iterator(); iterator.hasNext(); )
                {
                    Map.Entry entry = (Map.Entry) iterator.next();

                    // Contexts are shown by class name only, so two contexts of the same class
                    // appear under the same heading.
                    sb.append( "Context " + entry.getKey().getClass().getName() + ":\n" );
                    sb.append( entry.getValue().toString() );
                }
            }

            if ( standard != null )
            {
                sb.append( "Standard:\n" );
                sb.append( standard.toString() );
            }

            return sb.toString();
        }
        catch ( Throwable ex )
        {
            ex.printStackTrace();
            return "FAILED! " + ex.getMessage();
        }


    }

    public Collection exportUndoStack()
    {
        return this.exportUndoStackContext( this );
    }

    /**
     * Like the other lookups, this creates an empty stack for an unknown context before exporting
     * it.
     */
    public synchronized Collection exportUndoStackContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            return stack.exportUndoStack();
        }
        return null;
    }

    public Collection exportRedoStack()
    {
        return this.exportRedoStackContext( this );
    }

    public synchronized Collection exportRedoStackContext( Object context )
    {
        ContextStack stack;

        if ( ( stack = this.getContextStack( context ) ) != null )
        {
            return stack.exportRedoStack();
        }
        return null;
    }

    /**
     * @return Returns the important value if the undo&redo is enable
     */
    public boolean isEnabled()
    {
        return undoEnable;
    }

    /** Sets the enable state of the undo&redo function via the UndoRedoSupport property.
     * @param state The new value of the enable state.
     */
    public void setEnabled( boolean state )
    {
        // Goes through the shared property rather than the flag, so updateProperty runs and all
        // stacks are cleared as a side effect.
        BeansProperties.getInstance().setProperty( "UndoRedoSupport", state + "" );
    }

    /**
     * Changes the flag directly: no property update, no clearing of stacks and no listener calls,
     * so recorded entries survive the switch.
     */
    public synchronized void _setEnabledWithoutClearUpdate_IKnowWhatIDo( boolean state )
    {
        undoEnable = state;
    }
}
