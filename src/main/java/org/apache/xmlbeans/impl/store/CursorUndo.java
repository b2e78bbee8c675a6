/*
 * Wraps the tree edits made through this cursor so they can be undone and redone. Each public
 * mutator runs the edit through the Cursor implementation and snapshots the nodes, text and
 * positions it needs. It then records a pair of invocations, redo first and undo second, on the
 * UndoRedoStacks singleton, and notifies observers of the changed Xobj. When an entry is replayed,
 * invoke uses the ID to pick a private helper that edits the stored Xobj directly, mostly through
 * a fresh CursorUndo calling the ...Undo methods. If recording with an inverse throws
 * IllegalArgumentException, the redo side is kept and the undo side becomes NOTHING.
 */
package org.apache.xmlbeans.impl.store;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.observer.BeansObserverUser;
import org.apache.xmlbeans.impl.observer.ChangeAction;
import org.apache.xmlbeans.impl.observer.ChangeEventType;
import org.apache.xmlbeans.impl.undo.UndoRedoStacks;
import org.apache.xmlbeans.impl.values.TypeStoreUser;

public final class CursorUndo extends Cursor implements CursorInvocation, BeansObserverUser {
    /**
     * Passed as the boolean argument of the Cursor _removeXml and _removeXmlContents overloads.
     */
    private static final boolean ACTIVE = true;

    public CursorUndo(Cur c) {
        super(c);
    }

    public CursorUndo(Xobj x, int p) {
        super(x, p);
    }

    /**
     * Cursors derived from this one are CursorUndo as well, so their edits also go through the
     * recording overrides below.
     */
    public XmlCursor _newCursor() {
        return new CursorUndo(getCur());
    }

    ///////////////////////////////////////////////////////////////////////////
    //Methods Invoked by Undo/Redo Invokable (duplicated from Cursor Class)
    ///////////////////////////////////////////////////////////////////////////
    protected void insertElementWithTextUndo(QName name, String text) {
        // The ...Undo helpers call the Cursor implementation directly and bypass this class's
        // recording overrides. The overrides use them to perform the real edit, and the replay
        // helpers use them on fresh cursors.
        super.insertElementWithText(name, text);
    }

    protected void insertElementWithTextUndo(String localName, String text) {
        super.insertElementWithText(localName, text);
    }

    protected void insertElementWithTextUndo(String localName, String uri, String text) {
        super.insertElementWithText(localName, uri, text);
    }

    protected void insertAttributeUndo(String localName) {
        super.insertAttribute(localName);
    }

    protected void insertAttributeUndo(String localName, String uri) {
        super.insertAttribute(localName, uri);
    }

    protected void insertAttributeUndo(QName name) {
        super.insertAttribute(name);
    }

    protected void insertAttributeWithValueUndo(String name, String value) {
        super.insertAttributeWithValue(name, value);
    }

    protected void insertAttributeWithValueUndo(String name, String uri, String value) {
        super.insertAttributeWithValue(name, uri, value);
    }

    protected void insertAttributeWithValueUndo(QName name, String value) {
        super.insertAttributeWithValue(name, value);
    }

    protected void insertNamespaceUndo(String prefix, String namespace) {
        super.insertNamespace(prefix, namespace);
    }

    protected void insertCommentUndo(String text) {
        super.insertComment(text);
    }

    protected void insertProcInstUndo(String target, String text) {
        super.insertProcInst(target, text);
    }

    protected void insertCharsUndo(String text) {
        super.insertChars(text);
    }

    protected void insertElementUndo(QName name) {
        super.insertElement(name);
    }

    protected void insertElementUndo(String localName) {
        super.insertElement(localName);
    }

    protected void insertElementUndo(String localName, String uri) {
        super.insertElement(localName, uri);
    }

    protected void setTextValueUndo(String text) {
        super.setTextValue(text);
    }

    protected void setTextValueUndo(char[] sourceChars, int offset, int length) {
        super.setTextValue(sourceChars, offset, length);
    }

    protected boolean setAttributeTextUndo(QName attrName, String value) {
        return super.setAttributeText(attrName, value);
    }

    protected void beginElementUndo(QName name) {
        super.beginElement(name);
    }

    protected void beginElementUndo(String localName) {
        super.beginElement(localName);
    }

    protected void beginElementUndo(String localName, String uri) {
        super.beginElement(localName, uri);
    }

    protected boolean removeXmlUndo() {
        return super.removeXml();
    }

    protected boolean removeXmlContentsUndo() {
        return super.removeXmlContents();
    }

    protected int removeCharsUndo(int cch) {
        return super.removeChars(cch);
    }

    protected boolean removeAttributeUndo(QName attrName) {
        return super.removeAttribute(attrName);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Overridden Cursor Methods for Undo/Redo Invocations
    ///////////////////////////////////////////////////////////////////////////
    public boolean _removeXml() {
        // Delegates to the Cursor overload, passing ACTIVE as its flag.
        return super._removeXml(ACTIVE);
    }

    public boolean removeXml() {
        // The parent and the removed node's XmlObject are read before the removal, because both
        // the notification and the recorded entry refer to them afterwards.
        Xobj xobj = getCur()._xobj._parent;
        XmlObject object = getObject();

        boolean ret = super.removeXml();

        // Both the notification and the undo entry sit behind ObserverState.enabled, so with
        // observers off, or when nothing was removed, no entry is recorded.
        if (ret && ObserverState.enabled) {
            notifyObservers(xobj, ChangeEventType.NODE_REMOVE);
            // The parent Xobj's FIRE_CHANGED_EVENT: redo tells of the removal, undo of the insert.
            UndoRedoStacks.getInstance().addInvocation(xobj, XobjInvocation.FIRE_CHANGED_EVENT, new Object[]{new Integer(ChangeEventType.NODE_REMOVE), object}, XobjInvocation.FIRE_CHANGED_EVENT, new Object[]{new Integer(ChangeEventType.NODE_INSERT), object}); //redo undo
        }

        return ret;
    }

    public boolean _removeXmlContents() {
        return super._removeXmlContents(ACTIVE);
    }

    public boolean removeXmlContents() {
        // Unlike removeXml, the entry here is keyed to the cursor's own Xobj, whose contents are
        // removed, not to its parent.
        Xobj xObj = getCur()._xobj;
        XmlObject object = getObject();

        boolean ret = super.removeXmlContents();

        if (ret && ObserverState.enabled) {
            // The int overload notifies the Xobj the cursor is on after the removal, and does
            // nothing if the cursor is disposed.
            notifyObservers(ChangeEventType.NODE_REMOVE);
            UndoRedoStacks.getInstance().addInvocation(xObj, XobjInvocation.FIRE_CHANGED_EVENT, new Object[]{new Integer(ChangeEventType.NODE_REMOVE), object}, XobjInvocation.FIRE_CHANGED_EVENT, new Object[]{new Integer(ChangeEventType.NODE_INSERT), object}); //redo undo
        }

        return ret;
    }

    public int removeChars(int cch) {
        Xobj x = getCur()._xobj;
        // Text, node and position are read before removal; the undo entry reinserts the removed
        // chars where the cursor stands after the removal.
        String chars = super.getChars();
        int p = getCur()._pos;

        // ret is the number of characters actually removed, which can be less than cch.
        int ret = removeCharsUndo(cch);

        // The cursor's node and offset after the removal are where the undo entry will reinsert
        // the text.
        Xobj insert = getCur()._xobj;
        int posAfter = getCur()._pos;

        // When nothing was removed, no entry is recorded and observers are not told.
        if (ret > 0) {
            if (ObserverState.enabled) {
                notifyObservers(ChangeEventType.NONE);
            }
            //Remember, we received position information about start of remove
            //then we do a getChars from current position to marker. The position though
            //doesn't change, allowing us to reinsert back at right position. When we remove
            //on an attribute, if we append a text-node with text chars, then when we reinsert
            //back at the right position, it is impossible to target individual text nodes founds
            //within an attribute, so we get confusion on the insert. If we get called with
            //invalid inputs such as above, then we just throw them away.
            try {
                // Redo repeats the removal of the requested cch at node x and offset p. Undo
                // reinserts only the first ret characters that were read before removal. For
                // example, if chars was "abcdef" and ret is 3, "abc" is reinserted at posAfter in
                // insert.
                UndoRedoStacks.getInstance().addInvocation(this, REMOVE_CHARS,
                        new Object[]{x, new Integer(cch), new Integer(p)},
                        INSERT_CHARS_XOBJ, new Object[]{insert, chars.substring(0, ret), new Integer(posAfter)});
            } catch (IllegalArgumentException outof) {
                // Same redo entry, but the undo side is NOTHING, so undoing this removal leaves
                // the tree unchanged.
                UndoRedoStacks.getInstance().addInvocation(this, REMOVE_CHARS,
                        new Object[]{x, new Integer(cch), new Integer(p)}, NOTHING, new Object[]{});
            }
        }

        return ret;
    }

    public boolean removeAttribute(QName attrName) {
        Xobj xObj = getCur()._xobj;
        // The attribute Xobj is looked up before removal so that the same object can later be
        // re-imported by undo and removed again by redo.
        Xobj attr = xObj.getAttr(attrName);

        boolean ret = removeAttributeUndo(attrName);
        if (ret) {
            if (ObserverState.enabled) {
                // Attributes are skipped when notifying, so the owning node or a following
                // non-attribute node receives the event.
                notifyObservers(xObj, ChangeEventType.NODE_REMOVE);
            }

            try {
                // Undo re-imports attr into xObj, and redo removes that attr Xobj again.
                UndoRedoStacks.getInstance().addInvocation(this, REMOVE_XOBJ, new Object[]{attr},
                        INSERT_ATTRIBUTE_XOBJ, new Object[]{xObj, attr});
            } catch (IllegalArgumentException outof) {
                UndoRedoStacks.getInstance().addInvocation(this, REMOVE_XOBJ, new Object[]{attr}, NOTHING, new Object[]{});
            }

        }
        return ret;
    }

    public void setTextValue(String text) {
        // The current first content and last child are captured before the edit, so undo can put
        // those same child Xobjs back.
        Xobj xObj = getCur()._xobj;
        Xobj firstChild = xObj.firstContent();
        Xobj lastChild = xObj._lastChild;

        String textValue = "";

        // The old text is read only when the cursor is not at a finish and the node has no
        // children. Otherwise textValue stays as initialised, and undo relies on reattaching
        // firstChild to lastChild.
        if (!isFinish() && !xObj.hasChildren()) {
            textValue = super.getTextValue();
        }

        setTextValueUndo(text);
        try {
            // Redo passes null children so it only sets text. Undo restores textValue and then
            // reattaches the saved children (see setTextValueXObj).
            UndoRedoStacks.getInstance().addInvocation(this, SET_TEXT_VALUE,
                    new Object[]{xObj, text, null, null},
                    SET_TEXT_VALUE, new Object[]{xObj, textValue,
                        firstChild, lastChild});
        } catch (IllegalArgumentException outof) {
            UndoRedoStacks.getInstance().addInvocation(this, SET_TEXT_VALUE,
                    new Object[]{xObj, text, null, null},
                    NOTHING, new Object[]{});
        }

        // Notification comes after recording and targets the Xobj the cursor is on after the edit.
        if (ObserverState.enabled) {
            notifyObservers(ChangeEventType.NODE_CHANGED);
        }
    }

    public void setTextValue(char[] sourceChars, int offset, int length) {
        Xobj xObj = getCur()._xobj;
        Xobj firstChild = xObj.firstContent();
        Xobj lastChild = xObj._lastChild;
        String textValue = "";

        // Same snapshot rule as the String overload: the old text is captured only for a childless
        // node that the cursor is not finishing.
        if (!isFinish() && !xObj.hasChildren()) {
            textValue = super.getTextValue();
        }

        setTextValueUndo(sourceChars, offset, length);

        //This might not be accurate. Say we set sourceChars's Xobj's first and
        //last children to be the one's passed into the one we are replacing with
        //sourceChars. Now, we undo with that Xobj, but then we redo. Now our XObj's first
        //child is not the one we started out with.

        //The problem is also in the case where the XObj is a text node and when
        //Undo is called first child and last child replace the data, and the
        //setTextValue Xobj for redo doesn't have the same firstChild and lastChild.
        //This is because it is a text node in both cases, which doesn't have children
        //so always null is passed in as first and last parms.

        try {
            // Redo replays the char-array form with offset and length. Undo uses the String form
            // with the old text and children, so both overloads share one inverse.
            UndoRedoStacks.getInstance().addInvocation(this, SET_TEXT_VALUE_CHARS,
                    new Object[]{xObj, sourceChars, new Integer(offset),
                        new Integer(length), null, null},
                    SET_TEXT_VALUE, new Object[]{xObj, textValue,
                        firstChild, lastChild});
        } catch (IllegalArgumentException outof) {
            UndoRedoStacks.getInstance().addInvocation(this, SET_TEXT_VALUE_CHARS, new Object[]{xObj, sourceChars, new Integer(offset),
                new Integer(length), null, null}, NOTHING, new Object[]{});
        }

        if (ObserverState.enabled) {
            // Unlike the String overload, this notifies the Xobj captured before the edit rather
            // than the one the cursor is on afterwards.
            notifyObservers(xObj, ChangeEventType.NODE_CHANGED);
        }
    }

    public boolean setAttributeText(QName attrName, String value) {
        Xobj xObj = getCur()._xobj;

        // A null result means the attribute did not exist before this call; that choice drives
        // which pair of entries is recorded.
        String attrText = super.getAttributeText(attrName);
        boolean ret = setAttributeTextUndo(attrName, value);

        // Looked up after the set, so a newly created attribute is found here.
        Xobj attr = xObj.getAttr(attrName);

        // Nothing is recorded or notified when the set reports false.
        if (ret) {
            if (ObserverState.enabled) {
                notifyObservers(ChangeEventType.NODE_CHANGED);
            }

            try {
                if (attrText == null) { //this attribute wasn't previously set, undo is to remove it.
                    // For a new attribute, redo re-imports the same Xobj instead of setting text
                    // again, and undo removes it.
                    UndoRedoStacks.getInstance().addInvocation(this, INSERT_ATTRIBUTE_XOBJ, new Object[]{xObj, attr},
                            REMOVE_XOBJ, new Object[]{attr});
                } else {
                    // For an existing attribute, both sides are SET_ATTRIBUTE_TEXT and differ only
                    // in the value: the new value for redo and the old one for undo.
                    UndoRedoStacks.getInstance().addInvocation(this, SET_ATTRIBUTE_TEXT,
                            new Object[]{xObj, attrName, value},
                            SET_ATTRIBUTE_TEXT, new Object[]{xObj, attrName, attrText});
                }
            } catch (IllegalArgumentException outof) {
                UndoRedoStacks.getInstance().addInvocation(this, SET_ATTRIBUTE_TEXT, new Object[]{xObj, attrName, value},
                        NOTHING, new Object[]{});
            }
        }

        return ret;
    }

    public void insertElementWithText(QName name, String text) {
        insertElementWithTextUndo(name, text);
        // The inserted node is located relative to the cursor's position after the insert, so this
        // must run immediately after the insertion.
        addInsertElementInvocation();
    }

    public void insertElementWithText(String localName, String text) {
        insertElementWithTextUndo(localName, text);
        addInsertElementInvocation();
    }

    public void insertElementWithText(String localName, String uri, String text) {
        insertElementWithTextUndo(localName, uri, text);
        addInsertElementInvocation();
    }

    public void insertAttribute(String localName) {
        insertAttributeUndo(localName);
        // The QName is rebuilt from the same arguments so that the attribute just inserted can be
        // found on its owner.
        addAttributeInvocation(new QName(localName));
    }

    public void insertAttribute(String localName, String uri) {
        insertAttributeUndo(localName, uri);
        // QName takes the namespace first, so the argument order is reversed relative to this
        // method.
        addAttributeInvocation(new QName(uri, localName));
    }

    public void insertAttribute(QName name) {
        insertAttributeUndo(name);
        addAttributeInvocation(name);
    }

    public void insertAttributeWithValue(String name, String value) {
        insertAttributeWithValueUndo(name, value);
        addAttributeInvocation(new QName(name));
    }

    public void insertAttributeWithValue(String name, String uri, String value) {
        insertAttributeWithValueUndo(name, uri, value);
        addAttributeInvocation(new QName(uri, name));
    }

    public void insertAttributeWithValue(QName name, String value) {
        insertAttributeWithValueUndo(name, value);
        addAttributeInvocation(name);
    }

    public void insertNamespace(String prefix, String namespace) {
        insertNamespaceUndo(prefix, namespace);
        // Namespace declarations, comments and processing instructions share the element recording
        // path, which records the node just before the cursor.
        addInsertElementInvocation();
    }

    public void insertComment(String text) {
        insertCommentUndo(text);
        addInsertElementInvocation();
    }

    public void insertProcInst(String target, String text) {
        insertProcInstUndo(target, text);
        addInsertElementInvocation();
    }

    public void insertChars(String text) {
        Xobj x = getCur()._xobj;
        // The node and offset before the insert become the redo target, where redo inserts text
        // again.
        int posBefore = getCur()._pos;

        insertCharsUndo(text);

        // push/pop saves the cursor. In a text the chars went in at the cursor; elsewhere it steps
        // back one token onto the text that took them at its end, then steps forward and is restored.
        push();
        if (!x.isText()) {
            toPrevToken();
        }

        Xobj inserted = getCur()._xobj;
        // Inside a text node, the chars start at posBefore. Elsewhere they were appended to the
        // previous token's text, so they start at its length minus text.length(). For example, a
        // 7-character _text after inserting "xyz" gives 4.
        int p = x.isText() ? posBefore : inserted._text.length() - text.length();

        try {
            // Redo inserts text at x and posBefore. Undo removes text.length() characters from
            // inserted, starting at p.
            UndoRedoStacks.getInstance().addInvocation(this, INSERT_CHARS_XOBJ, new Object[]{x, text,
                        new Integer(posBefore)}, REMOVE_CHARS, new Object[]{inserted, new Integer(text.length()),
                        new Integer(p)});
        } catch (IllegalArgumentException outof) {
            UndoRedoStacks.getInstance().addInvocation(this, INSERT_CHARS_XOBJ, new Object[]{x, text,
                        new Integer(posBefore)}, NOTHING, new Object[]{});
        }

        toNextToken();
        pop();
        if (ObserverState.enabled) {
            notifyObservers(ChangeEventType.NODE_INSERT);
        }
    }

    public void insertElement(QName name) {
        insertElementUndo(name);
        addInsertElementInvocation();
    }

    public void insertElement(String localName) {
        insertElementUndo(localName);
        addInsertElementInvocation();
    }

    public void insertElement(String localName, String uri) {
        insertElementUndo(localName, uri);
        addInsertElementInvocation();
    }

    public void beginElement(QName name) {
        Xobj observed = getCur()._xobj;
        // When the cursor sits at the start of an element, the notification goes to that element's
        // parent.
        if (isStart()) {
            observed = observed._parent;
        }

        // XmlCursor.beginElement leaves the cursor inside the new element, so the Xobj read next
        // is the element just created.
        beginElementUndo(name);

        Xobj x = getCur()._xobj;
        // pos and its anchor tell redo where to reattach x: before its next sibling when pos is 0,
        // otherwise under its parent.
        final int pos = getPos(x);
        final Xobj siblingOrParent = getSiblingOrParent(x, pos);

        Integer userFlag;
        TypeStoreUser storeUser;

        // For a named node, the store user and its flag are kept so that redo can restore that
        // user's state on the reinserted Xobj. An unnamed node records both as null.
        if (x._name != null) {
            storeUser = x.getUser();
            userFlag = new Integer(storeUser.getFlag());
        } else {
            storeUser = null;
            userFlag = null;
        }
        try {
            // Redo re-imports x at its anchor with the saved user, and undo removes x.
            UndoRedoStacks.getInstance().addInvocation(this, INSERT_ELEMENT_XOBJ,
                    new Object[]{x, siblingOrParent,
                        new Integer(pos), userFlag, storeUser},
                    REMOVE_XOBJ, new Object[]{x});
        } catch (IllegalArgumentException outof) {
            UndoRedoStacks.getInstance().addInvocation(this, INSERT_ELEMENT_XOBJ,
                    new Object[]{x, siblingOrParent,
                        new Integer(pos), userFlag, storeUser},
                    NOTHING, new Object[]{});
        }

        if (ObserverState.enabled) {
            notifyObservers(observed, ChangeEventType.NODE_INSERT);
        }
    }

    public void beginElement(String localName) {
        // Same steps as beginElement(QName), differing only in how the name is given.
        Xobj observed = getCur()._xobj;
        if (isStart()) {
            observed = observed._parent;
        }

        beginElementUndo(localName);

        Xobj x = getCur()._xobj;
        final int pos = getPos(x);
        final Xobj siblingOrParent = getSiblingOrParent(x, pos);

        Integer userFlag;
        TypeStoreUser storeUser;

        if (x._name != null) {
            storeUser = x.getUser();
            userFlag = new Integer(storeUser.getFlag());
        } else {
            storeUser = null;
            userFlag = null;
        }

        try {
            UndoRedoStacks.getInstance().addInvocation(this, INSERT_ELEMENT_XOBJ,
                    new Object[]{x, siblingOrParent,
                        new Integer(pos), userFlag, storeUser},
                    REMOVE_XOBJ, new Object[]{x});
        } catch (IllegalArgumentException outof) {
            UndoRedoStacks.getInstance().addInvocation(this, INSERT_ELEMENT_XOBJ,
                    new Object[]{x, siblingOrParent,
                        new Integer(pos), userFlag, storeUser},
                    NOTHING, new Object[]{});
        }

        if (ObserverState.enabled) {
            notifyObservers(observed, ChangeEventType.NODE_INSERT);
        }
    }

    public void beginElement(String localName, String uri) {
        // Same steps as beginElement(QName), with a local name and namespace URI.
        Xobj observed = getCur()._xobj;
        if (isStart()) {
            observed = observed._parent;
        }

        beginElementUndo(localName, uri);

        Xobj x = getCur()._xobj;
        final int pos = getPos(x);
        final Xobj siblingOrParent = getSiblingOrParent(x, pos);

        Integer userFlag;
        TypeStoreUser storeUser;

        if (x._name != null) {
            storeUser = x.getUser();
            userFlag = new Integer(storeUser.getFlag());
        } else {
            storeUser = null;
            userFlag = null;
        }

        try {
            UndoRedoStacks.getInstance().addInvocation(this, INSERT_ELEMENT_XOBJ,
                    new Object[]{x, siblingOrParent,
                        new Integer(pos), userFlag, storeUser},
                    REMOVE_XOBJ, new Object[]{x});
        } catch (IllegalArgumentException outof) {
            UndoRedoStacks.getInstance().addInvocation(this, INSERT_ELEMENT_XOBJ,
                    new Object[]{x, siblingOrParent,
                        new Integer(pos), userFlag, storeUser},
                    NOTHING, new Object[]{});
        }
        if (ObserverState.enabled) {
            notifyObservers(observed, ChangeEventType.NODE_INSERT);
        }
    }

    private void notifyObservers(Xobj xObj, int action) {
        Xobj toObserve = xObj;

        // Attributes are never notified directly: the walk moves to the next sibling, or to the
        // parent when there is none, until it reaches a non-attribute node. For example, an
        // element's last attribute with no next sibling resolves to the element.
        while (toObserve != null && toObserve.isAttr()) {
            toObserve = (toObserve._nextSibling != null ? toObserve._nextSibling :
            toObserve._parent);
        }

        // A null node, or a walk that runs off the top, produces no notification.
        if (toObserve != null) {
            toObserve.setChanged();
            toObserve.notifyObservers(new ChangeAction(action, toObserve.getObject()));
        }
    }

    private void notifyObservers(int action) {
        // A disposed cursor has no Cur to read a node from, so nothing is notified.
        if (!isDisposed())
            notifyObservers(getCur()._xobj, action);
    }

    public void invoke(int ID, Object[] parameter) {
        // NOTHING marks a side that could not be recorded with parameters; replaying it is a
        // no-op.
        if (ID == NOTHING) {
            return;
        }

        switch (ID) {
            case INSERT_ATTRIBUTE_XOBJ:
                insertAttributeXObj((Xobj) parameter[0], (Xobj) parameter[1]);
                break;
            case INSERT_CHARS_XOBJ:
                insertCharsInXobj((Xobj) parameter[0], (String) parameter[1], ((Integer) parameter[2]).intValue());
                break;
            case INSERT_ELEMENT_XOBJ:
                // parameter[3] is null when no user was stored, so it is unboxed only when user is
                // non-null. Otherwise -1 is passed, and insertElementXobj ignores it.
                TypeStoreUser user = (TypeStoreUser) parameter[4];
                insertElementXobj((Xobj) parameter[0], (Xobj) parameter[1], ((Integer) parameter[2]).intValue(),
                        (user != null ? ((Integer) parameter[3]).intValue() : -1), user);
                break;
            case INSERT_CONTAINER_ELEMENTS:
                insertContainerElements((Xobj) parameter[0], (Xobj) parameter[1], (Xobj) parameter[2]);
                break;
            case REMOVE_XOBJ:
                removeXobj((Xobj) parameter[0]);
                break;
            case REMOVE_XML_CONTENTS:
                removeXobjs((Xobj) parameter[0]);
                break;
            case REMOVE_CHARS:
                // The Integer parameters are unboxed into the int arguments of removeCharsInXobj.
                removeCharsInXobj((Xobj) parameter[0], (Integer) parameter[1], (Integer) parameter[2]);
                break;
            case SET_ATTRIBUTE_TEXT:
                setAttributeTextXobj((Xobj) parameter[0], (QName) parameter[1], (String) parameter[2]);
                break;
            case SET_TEXT_VALUE_CHARS:
                setTextValueXObj((Xobj) parameter[0], (char[]) parameter[1], ((Integer) parameter[2]).intValue(),
                        ((Integer) parameter[3]).intValue(), (Xobj) parameter[4], (Xobj) parameter[5]);
                break;
            case SET_TEXT_VALUE:
                setTextValueXObj((Xobj) parameter[0], (String) parameter[1], (Xobj) parameter[2], (Xobj) parameter[3]);
                break;
            default:
        }
    }

    private void insertElementXobj(Xobj xobj, Xobj nextSibling, int pos, int flags, TypeStoreUser user) {
        // nextSibling is the anchor produced by getSiblingOrParent: the real next sibling when pos
        // is 0, the parent otherwise.
        xobj.importElement(xobj, nextSibling, pos);

        if (user != null) {
            // Reattaching the saved user and restoring its flag state keeps the reinserted node
            // tied to the same typed object.
            xobj._user = user;
            user.restoreStoreState(flags, xobj);
        }

        if (ObserverState.enabled) {
            // Both branches reach the parent: when pos is 0 through xobj._parent, otherwise
            // through the anchor, which is the parent.
            notifyObservers(pos == 0 ? xobj._parent : nextSibling, ChangeEventType.NODE_INSERT);
        }
    }

    private boolean isDisposed() {
        if (super.getCur() == null) {
            return true;
        }
        return false;
    }

    private void addAttributeInvocation(QName qName) {
        // push/pop keeps the caller's cursor position. toParent moves to the container whose
        // attributes are searched.
        push();
        toParent();
        Xobj xObj = getCur()._xobj;

        Xobj attr = xObj.getAttr(qName);
        // If no attribute with that name is found, nothing is recorded, but the cursor is still
        // restored.
        if (attr != null) {
            try {
                UndoRedoStacks.getInstance().addInvocation(this, INSERT_ATTRIBUTE_XOBJ,
                        new Object[]{xObj, attr},
                        REMOVE_XOBJ, new Object[]{attr});
            } catch (IllegalArgumentException outof) {
                UndoRedoStacks.getInstance().addInvocation(this, INSERT_ATTRIBUTE_XOBJ, new Object[]{xObj, attr}, NOTHING, new Object[]{});
            } finally {
                // The finally block restores the cursor even if the fallback recording throws.
                pop();
            }

            if (ObserverState.enabled) {
                notifyObservers(xObj, ChangeEventType.NODE_CHANGED);
            }
        } else {
            pop();
        }
    }

    private void addInsertElementInvocation() {
        Xobj toObserve = getCur()._xobj;
        Xobj x;

        x = toObserve;
        // At the start of an element, observers of the parent are told; otherwise the cursor's own
        // node is notified.
        if (isStart()) {
            toObserve = toObserve._parent;
        }

        // At a finish, the node just inserted is the container's last child. Elsewhere the cursor
        // sits before the following node, so the inserted node is its previous sibling. With no
        // previous sibling, x stays the cursor's node.
        if (isFinish()) {
            x = x._lastChild;
        } else if (x._prevSibling != null) {
            x = x._prevSibling;
        }

        if (ObserverState.enabled) {
            notifyObservers(toObserve, ChangeEventType.NODE_INSERT);
        }

        // From here recording matches beginElement: redo re-imports x at its anchor with its user,
        // and undo removes x.
        final int pos = getPos(x);
        final Xobj siblingOrParent = getSiblingOrParent(x, pos);

        Integer userFlag;
        TypeStoreUser storeUser;

        if (x._name != null) {
            storeUser = x.getUser();
            userFlag = new Integer(storeUser.getFlag());
        } else {
            storeUser = null;
            userFlag = null;
        }

        try {
            UndoRedoStacks.getInstance().addInvocation(this, INSERT_ELEMENT_XOBJ,
                    new Object[]{x, siblingOrParent,
                        new Integer(pos), userFlag, storeUser},
                    REMOVE_XOBJ, new Object[]{x});
        } catch (IllegalArgumentException outof) {
            UndoRedoStacks.getInstance().addInvocation(this, INSERT_ELEMENT_XOBJ,
                    new Object[]{x, siblingOrParent, new Integer(pos),
                        userFlag, storeUser}, NOTHING, new Object[]{});
        }

    }

    // 0: has a next sibling, -1: only a previous sibling, 1: no siblings
    private int getPos(Xobj x) {
        // Examples: a middle child gives 0 and is anchored to its next sibling. The last of
        // several children gives -1, and an only child gives 1; both are anchored to the parent.
        int pos = 1;

        if (x._nextSibling != null) {
            pos = 0;
        } else if (x._prevSibling != null) {
            pos = -1;
        }
        return pos;
    }

    private void insertCharsInXobj(Xobj xObj, String chars, int pos) {
        // A fresh cursor is used so this cursor's position is unchanged. Its offset is set to the
        // recorded one before inserting through the Cursor version, and it is disposed afterwards.
        CursorUndo cursor = (CursorUndo) xObj.new_cursor();
        cursor.getCur()._pos = pos;
        cursor.insertCharsUndo(chars);
        cursor.dispose();
        if (ObserverState.enabled) {
            notifyObservers(xObj, ChangeEventType.NODE_INSERT);
        }
    }

    private Xobj getSiblingOrParent(Xobj xObj, int pos) {
        Xobj x = xObj;

        // Any pos other than 1 or -1 (that is, 0) uses the next sibling as the anchor; both other
        // values fall back to the parent.
        if (pos != 1 && pos != -1) {
            x = x._nextSibling;
        } else {
            x = x._parent;
        }
        return x;
    }

    private void insertContainerElements(Xobj toInsert, Xobj first, Xobj last) {
        // Appends the chain from first to last into toInsert, then notifies toInsert.
        toInsert.appendXobjs(first, last);

        if (ObserverState.enabled) {
            notifyObservers(toInsert, ChangeEventType.NODE_INSERT);
        }
    }

    private void removeXobjs(Xobj remove) {
        // Removes the whole child chain, first to last, of the given node.
        remove.removeXobjs(remove._firstChild, remove._lastChild);

        if (ObserverState.enabled) {
            notifyObservers(remove, ChangeEventType.NODE_REMOVE);
        }
    }

    private void removeXobj(Xobj xObj) {
        Xobj toObserve = xObj;

        // The XmlObject and the parent are taken before removeElement detaches the node, so the
        // notification can still carry them.
        XmlObject xmlObject = xObj.getObject();

        toObserve = xObj._parent;
        toObserve.removeElement(xObj, false);

        if (ObserverState.enabled) {
            toObserve.setChanged();
            toObserve.notifyObservers(new ChangeAction(ChangeEventType.NODE_REMOVE, xmlObject));
        }
    }

    private void removeCharsInXobj(Xobj xObj, int cch, int pos) {
        // Replays a character removal at the recorded offset on a fresh cursor. The cursor's node
        // is read after the removal, because that is the node notified once the cursor is
        // disposed.
        CursorUndo cursor = (CursorUndo) xObj.new_cursor();
        cursor.getCur()._pos = pos;
        cursor.removeCharsUndo(cch);
        Xobj toObserve = cursor.getCur()._xobj;
        cursor.dispose();

        if (ObserverState.enabled) {
            notifyObservers(toObserve, ChangeEventType.NONE);
        }
    }

    private void insertAttributeXObj(Xobj obj, Xobj attr) {
        // Puts the recorded attribute Xobj back on obj through importAttr, then notifies the
        // owner.
        obj.importAttr(attr);

        if (ObserverState.enabled) {
            notifyObservers(obj, ChangeEventType.NODE_CHANGED);
        }
    }

    private void setTextValueXObj(Xobj xObj, char[] data, int offset, int length, Xobj first, Xobj last) {
        CursorUndo cursor = (CursorUndo) xObj.new_cursor();
        // Sets the text through the Cursor version on a fresh cursor. Then, only if both ends were
        // saved, appends the recorded children; the redo side always passes nulls.
        cursor.setTextValueUndo(data, offset, length);
        cursor.dispose();

        if (first != null && last != null) {
            xObj.appendXobjs(first, last);
        }

        if (ObserverState.enabled) {
            notifyObservers(xObj, ChangeEventType.NODE_CHANGED);
        }
    }

    private void setTextValueXObj(Xobj xObj, String text, Xobj first, Xobj last) {
        CursorUndo cursor = (CursorUndo) xObj.new_cursor();
        if (cursor == null) {
            // When no cursor is obtained, the node's name, state and user are printed to standard
            // output.
            System.out.println("****** Received Broken Cursor - Dump Printout: " + xObj.getNodeName() + "***********");
            xObj.dumpState(System.out);
            System.out.println(xObj.getUser() + "");
            System.out.println("********************************************************");
        }
        cursor.setTextValueUndo(text);
        cursor.dispose();

        // Children are reattached only when they are not already the first content, so a repeat
        // undo does not append them twice.
        if (first != null && last != null && !first.equals(xObj.firstContent())) {
            xObj.appendXobjs(first, last);
        }

        if (ObserverState.enabled) {
            notifyObservers(xObj, ChangeEventType.NODE_CHANGED);
        }
    }

    private void setAttributeTextXobj(Xobj xObj, QName attrName, String value) {
        // A fresh cursor on xObj sets the attribute through the Cursor version. The value is the
        // new text on redo and the old text on undo.
        CursorUndo cursor = (CursorUndo) xObj.new_cursor();
        cursor.setAttributeTextUndo(attrName, value);
        cursor.dispose();

        if (ObserverState.enabled) {
            notifyObservers(xObj, ChangeEventType.NODE_CHANGED);
        }
    }
}
