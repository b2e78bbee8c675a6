/*
 * Wraps the store's node mutations so that each one runs through the superclass, notifies
 * observers when observation is enabled, and pushes a redo/undo pair onto the UndoRedoStacks
 * singleton. A pair is either an XobjInvocation ID with an Object[] of arguments, later replayed
 * on this object through invoke, or a null target with two Runnable closures that assign a saved
 * field value. The private methods whose names end in Undo perform the change and notify without
 * adding a record of their own, and invoke dispatches to them. In every recorded pair the first ID
 * and arguments are the redo action and the second are the undo action.
 */
package org.apache.xmlbeans.impl.store;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.observer.BeansObserverUser;
import org.apache.xmlbeans.impl.observer.ChangeAction;
import org.apache.xmlbeans.impl.observer.ChangeEventType;
import org.apache.xmlbeans.impl.undo.FunctionInvocation;
import org.apache.xmlbeans.impl.undo.UndoRedoStacks;
import org.apache.xmlbeans.impl.values.TypeStore;
import org.apache.xmlbeans.impl.values.TypeStoreUser;

/**
 * Xml object that records its changes on the undo/redo stacks
 * and notifies observers about them.
 */

abstract class Xobj extends XobjRoot
        implements TypeStore, XobjInvocation, BeansObserverUser {

    //
    // Constructor
    //

    Xobj(Locale l, int k, int domType) {
        super(l, k, domType);
    }

    /**
     * The add runs first, so the recorded redo re-imports the attribute node with the user's flag
     * and store as they stand after the add; the undo removes the attribute by name.
     */
    public TypeStoreUser add_attribute_user(QName name) {
        TypeStoreUser addedUser = add_attribute_userUndo(name);
        UndoRedoStacks.getInstance().addInvocation(this, IMPORT_ATTRIBUTE,
                new Object[]{getAttr(name), addedUser, new Integer(addedUser.getFlag()),
                        addedUser.get_store(), name}, REMOVE_ATTRIBUTE, new Object[]{name});
        return addedUser;
    }

    /**
     * private for undo/redo
     */
    private TypeStoreUser add_attribute_userUndo(QName name) {
        // Replay path for ADD_ATTRIBUTE_USER: adds no record and only reports NODE_CHANGED when
        // observation is enabled.
        TypeStoreUser addedUser = super.add_attribute_user(name);
        if (BeansObserverUser.ObserverState.enabled) {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
        return addedUser;
    }

    /**
     * ChangeAction here
     */
    public void remove_attribute(QName name) {
        Xobj x = getAttr(name);
        // A missing attribute throws before anything is removed or recorded.
        if (x == null) {
            throw new IndexOutOfBoundsException();
        }

        TypeStoreUser attrUser = null;
        Integer flag = null;
        TypeStore st = null;

        // User, flag and store are captured before the removal so the undo can restore them. When
        // the attribute has no user, x is nulled as well, and invoke then handles the
        // IMPORT_ATTRIBUTE record as a removal by the name in slot 4.
        if ((attrUser = x.getUser()) != null)
        {
            flag = new Integer(attrUser.getFlag());
            st = attrUser.get_store();
        } else {
            attrUser = null;
            x = null;
        }

        remove_attributeUndo(name);

        // The undo arguments follow the slot order invoke reads for IMPORT_ATTRIBUTE: node, user,
        // flag, store, name.
        UndoRedoStacks.getInstance().addInvocation(this, REMOVE_ATTRIBUTE, new Object[]{name},
                IMPORT_ATTRIBUTE, new Object[]{x, attrUser, flag, st, name});
    }

    /**
     * ChangeAction here
     */
    private void remove_attributeUndo(QName name) {
        super.remove_attribute(name);
        if (BeansObserverUser.ObserverState.enabled) {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    private void import_attributeUndo(Xobj x, TypeStoreUser attrUser, int flag, TypeStore st) {
        // Reinserts the node, binds the user to the store object and resets the user to the saved
        // flag; st must be an Xobj because of the cast.
        super.importAttr(x);
        ((Xobj) st)._user = attrUser;
        attrUser.restoreStoreState(flag, st);
        if (BeansObserverUser.ObserverState.enabled) {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    protected TypeStoreUser insertElement(QName name, Xobj before, int flags) {
        TypeStoreUser n = insertElementUndo(name, before, flags);
        Xobj xObj = (Xobj) n.get_store();

        // The redo re-imports the same node with its position, flags, user, user flag and store,
        // in the slot order invoke reads; the undo removes that node.
        UndoRedoStacks.getInstance().addInvocation(this, IMPORT_ELEMENT, new Object[]{xObj,
                before, new Integer(flags), n, new Integer(n.getFlag()), n.get_store()},
                REMOVE_ELEMENT, new Object[]{xObj});

        return n;
    }

    private TypeStoreUser insertElementUndo(QName name, Xobj before, int flags) {
        TypeStoreUser n = null;
        try {
            n = super.insertElement(name, before, flags);
        } finally {
            if (BeansObserverUser.ObserverState.enabled) {
                super.setChanged();
                super.notifyObservers(new ChangeAction(ChangeEventType.NODE_INSERT,
                        n != null ? n.getXmlObject() : null));
            }
        }
        return n;
    }

    int setBitWithUndo(int flag) {
        // super returns the prior value and leaves the new bits in _bits; redo and undo both
        // replay through SET_BIT, each passing one of the two values to restoreBits.
        int oldValue = super.setBitWithUndo(flag);
        int newValue = _bits;

        UndoRedoStacks.getInstance().addInvocation(this, SET_BIT, new Object[]{new Integer(
                newValue)}, SET_BIT, new Object[]{new Integer(oldValue)});
        return oldValue;
    }

    int clearBitWithUndo(int flag) {
        int oldValue = super.clearBitWithUndo(flag);
        int newValue = _bits;

        UndoRedoStacks.getInstance().addInvocation(this, SET_BIT, new Object[]{new Integer(
                newValue)}, SET_BIT, new Object[]{new Integer(oldValue)});
        return oldValue;
    }

    void set_parentWithUndo(final Xobj param) {
        final Xobj oldValue = this._parent;
        // A null target with ID RUNNABLE marks a self-contained Runnable record; the oldValue
        // captured beforehand is what undo writes back.
        UndoRedoStacks.getInstance().addInvocation(null, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _parent = param;
            }
        }}, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _parent = oldValue;
            }
        }});
        // The record is added before the assignment, and both closures hold final locals, so later
        // writes to the field cannot alter what redo or undo assigns.
        _parent = param;
    }

    void set_nextSiblingWithUndo(final Xobj param) {
        // Same closure pattern for the next-sibling link; each link setter adds its own pair, so a
        // relink that touches several links adds several records.
        final Xobj oldValue = this._nextSibling;
        UndoRedoStacks.getInstance().addInvocation(null, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _nextSibling = param;
            }
        }}, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _nextSibling = oldValue;
            }
        }});
        _nextSibling = param;
    }

    void set_prevSiblingWithUndo(final Xobj param) {
        final Xobj oldValue = this._prevSibling;
        UndoRedoStacks.getInstance().addInvocation(null, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _prevSibling = param;
            }
        }}, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _prevSibling = oldValue;
            }
        }});
        _prevSibling = param;
    }

    void set_firstChildWithUndo(final Xobj param) {
        final Xobj oldValue = this._firstChild;
        UndoRedoStacks.getInstance().addInvocation(null, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _firstChild = param;
            }
        }}, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _firstChild = oldValue;
            }
        }});
        _firstChild = param;
    }

    void set_lastChildWithUndo(final Xobj param) {
        final Xobj oldValue = this._lastChild;
        UndoRedoStacks.getInstance().addInvocation(null, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _lastChild = param;
            }
        }}, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _lastChild = oldValue;
            }
        }});
        _lastChild = param;
    }

    void set_localeWithUndo(final Locale param) {
        // The locale swap is recorded like the link fields; the closures only assign the field and
        // do not enter either locale.
        final Locale oldValue = this._locale;
        UndoRedoStacks.getInstance().addInvocation(null, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _locale = param;
            }
        }}, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

            public void run() {
                _locale = oldValue;
            }
        }});
        _locale = param;
    }


// Type methods

    public TypeStoreUser change_typeWithUndo(final SchemaType targetType) {
        synchronized (_locale) {
            final Xobj object = this;
            // Old user, flags and type are read before setType, because the user fetched after it
            // is the one recorded for redo.
            final TypeStoreUser oldUser = getUser();
            final int oldUserFlags = oldUser.getFlag();
            final SchemaType oldType = oldUser.get_schema_type();
            boolean somethingChanged;
            _locale.enter();
            try {
                Cur c = tempCur();
                somethingChanged = c.setType(targetType, false);
                c.release();
            } finally {
                _locale.exit();
            }

            // When setType reports no change, nothing is recorded and the existing user is
            // returned.
            if (!somethingChanged) {
                return oldUser;
            }

            final TypeStoreUser newUser = getUser();
            final int newUserFlags = newUser.getFlag();

            // Redo writes targetType back as xsi:type and binds newUser with its flags; undo does
            // the same with oldType and oldUser, so both directions go through recoverXsiType.
            UndoRedoStacks.getInstance().addInvocation(null, FunctionInvocation.RUNNABLE,
                    new Object[]{new Runnable() {

                        public void run() {
                            recoverXsiType(true, targetType, object, newUser, newUserFlags);
                        }
                    }}, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {

                        public void run() {
                            recoverXsiType(false, oldType, object, oldUser, oldUserFlags);
                        }
                    }});

            return newUser;
        }

    }

    private void recoverXsiType(boolean redo, SchemaType targetType, Xobj object,
                                TypeStoreUser newUser, int newUserFlags) {
        // The xsi:type attribute is written first, then the user is bound to the store, and the
        // saved flags are applied last so they are the final flag value.
        object.setSimpleXsiType(targetType, object);
        newUser.attach_store(object);
        object.setUser(newUser);
        newUser.setFlag(newUserFlags);
    }

    void setSimpleXsiType(SchemaType sType, Xobj object) {
        // The locale is entered under its monitor before a temporary cursor is taken; finally
        // releases the cursor before exiting, and the type's QName becomes the xsi:type attribute
        // value.
        synchronized (object._locale) {
            object._locale.enter();

            Cur c = object.tempCur();
            try {
                c.setAttrValueAsQName(Locale._xsiType, sType.getName());
            } finally {
                c.release();
                object._locale.exit();
            }
        }

    }

// UNDOABLE ELEMENT UNDOS:
    private void importElementUndo(Xobj n, Xobj before, int flags, TypeStoreUser n_user,
                                   int flag, TypeStore st) {
        // Replay path for IMPORT_ELEMENT: reinserts n before the given sibling, sets its saved
        // user, restores that user's flag and store, then reports NODE_INSERT.
        super.importElement(n, before, flags);
        n._user = n_user;
        n_user.restoreStoreState(flag, st);

        if (BeansObserverUser.ObserverState.enabled) {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_INSERT, n.getXmlObject()));
        }

    }

    private void removeElementWithoutUndo(Xobj what) {
        // The user is read before the removal so the NODE_REMOVE event carries the object the
        // element had.
        TypeStoreUser u = what._user;

        super.removeElement(what, false);
        if (BeansObserverUser.ObserverState.enabled) {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_REMOVE, (XmlObject) u));
        }
    }
//
// UNDOABLE ELEMENT UNDOS
//

    TypeStoreUser clearUserWithUndo() {
        // Redo clears the user again; undo puts the returned user back through SET_USER.
        TypeStoreUser old = clearUserUndo();
        UndoRedoStacks.getInstance().addInvocation(this, CLEAR_USER, new Object[0], SET_USER,
                new Object[]{old});
        return old;
    }

    TypeStoreUser clearUserUndo() {
        return super.clearUser();
    }

    public void removeElement(Xobj what) {
        // The XmlObject is taken before removal because both recorded events carry it.
        XmlObject xo = what.getXmlObject();
        try {


            if (BeansObserverUser.ObserverState.enabled) {
                // With observation enabled, a record whose undo fires NODE_INSERT is added before
                // the removal and, in finally, one whose redo fires NODE_REMOVE, so the two events
                // bracket whatever the removal itself records.
                UndoRedoStacks.getInstance().addInvocation(this, NOTHING, new Object[0],
                        FIRE_CHANGED_EVENT, new Object[]{new Integer(ChangeEventType.NODE_INSERT),
                                xo});
            }

            removeElementUndo(what);


        } finally {
            if (BeansObserverUser.ObserverState.enabled) {
                UndoRedoStacks.getInstance().addInvocation(this, FIRE_CHANGED_EVENT,
                        new Object[]{new Integer(ChangeEventType.NODE_REMOVE), xo}, NOTHING,
                        new Object[0]);
            }
        }


    }

    protected void removeElementUndo(Xobj what) {
        XmlObject xo = what.getXmlObject();
        try {
            super.removeElement(what);
        } finally {

            // In finally, so observers get NODE_REMOVE even when the removal throws.
            if (BeansObserverUser.ObserverState.enabled) {
                super.setChanged();
                super.notifyObservers(new ChangeAction(ChangeEventType.NODE_REMOVE, xo));
            }
        }


    }

    protected void fireChangedEvent(int type, XmlObject xo) {
        // Replay target of FIRE_CHANGED_EVENT; it does nothing if observation is disabled when the
        // record is replayed.
        if (BeansObserverUser.ObserverState.enabled) {
            super.setChanged();
            super.notifyObservers(new ChangeAction(type, xo));
        }

    }

    //
    // Undoable Method Invocations:
    //

    public void invoke(int ID, Object[] parameter) {
        // Replays one record by ID, reading the Object[] in the slot order the recording method
        // used and unboxing Integer slots to int; a wrong type or a short array fails with a cast
        // or index exception.
        switch (ID) {
            case IMPORT_ATTRIBUTE:
                Xobj xobj = (Xobj) parameter[0];
                // A null node in slot 0 makes this record remove the attribute named in slot 4
                // instead of importing one.
                if (xobj == null)
                {
                    remove_attributeUndo((QName) parameter[4]);
                } else {
                    import_attributeUndo(xobj, (TypeStoreUser) parameter[1], ((Integer) parameter[2]).intValue(), (TypeStore) parameter[3]);
                }
                break;
            case IMPORT_ELEMENT:
                importElementUndo((Xobj) parameter[0], (Xobj) parameter[1],
                        ((Integer) parameter[2]).intValue(), (TypeStoreUser) parameter[3],
                        ((Integer) parameter[4]).intValue(), (TypeStore) parameter[5]);
                break;
            case REMOVE_ATTRIBUTE:
                remove_attributeUndo((QName) parameter[0]);
                break;
            case ADD_ATTRIBUTE_USER:
                add_attribute_userUndo((QName) parameter[0]);
                break;
            case REMOVE_ELEMENT:
                removeElementWithoutUndo((Xobj) parameter[0]);
                break;
            case SET_BIT:
                // The stored value replaces the bits as a whole: the value from before the change
                // for undo, the value after it for redo.
                super.restoreBits(((Integer) parameter[0]).intValue());
                break;
            case NOTHING:
                break;
            case CLEAR_USER:
                clearUserUndo();
                break;
            case SET_USER:
                // Direct assignment; unlike the import paths, the user's store state is not
                // restored.
                _user = (TypeStoreUser) parameter[0];
                break;
            case FIRE_CHANGED_EVENT:
                fireChangedEvent(((Integer) parameter[0]).intValue(), (XmlObject) parameter[1]);
                break;
            default:
                // Any ID not in XobjInvocation, including RUNNABLE, is rejected here.
                throw new IllegalArgumentException(
                        "Can not invoke function! Unknown ID: " + ID + " " + getClass().getName());
        }

    }
}
