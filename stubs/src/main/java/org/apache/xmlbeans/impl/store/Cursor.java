// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.store;

import java.util.Stack;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * A cursor over an in-memory document. It stands on a token (see Cur for positions); inserts go
 * before the token it stands on and leave it there, except beginElement, which moves into the new
 * element. The edits are plain; CursorUndo records them.
 */
public class Cursor implements XmlCursor {
    /**
     * No locking in this stub; the library's cursor enters the monitor of the document's locale
     * around each call when synchronization is on.
     */
    private Cur _cur;
    private final Stack _stack = new Stack();

    public Cursor(Cur c) {
        _cur = new Cur(c._xobj, c._pos);
    }

    public Cursor(Xobj x, int p) {
        _cur = new Cur(x, p);
    }

    /** Null once the cursor is disposed. */
    public Cur getCur() {
        return _cur;
    }

    public void dispose() {
        _cur = null;
    }

    private Xobj x() {
        return _cur._xobj;
    }

    private void moveTo(Xobj x, int pos) {
        _cur._xobj = x;
        _cur._pos = pos;
    }

    // ---- tokens ----

    public TokenType currentTokenType() {
        Xobj x = x();
        if (x.isContainer()) {
            if (x.isRoot())
                return _cur._pos == 0 ? TokenType.STARTDOC : TokenType.ENDDOC;
            return _cur._pos == 0 ? TokenType.START : TokenType.END;
        }
        if (x.isAttr())
            return x.isNamespace() ? TokenType.NAMESPACE : TokenType.ATTR;
        return x.isText() ? TokenType.TEXT : x.isComment() ? TokenType.COMMENT : TokenType.PROCINST;
    }

    public boolean isEnddoc() { return currentTokenType() == TokenType.ENDDOC; }
    public boolean isStart() { return currentTokenType() == TokenType.START; }
    public boolean isEnd() { return currentTokenType() == TokenType.END; }
    public boolean isFinish() { return isEnd() || isEnddoc(); }

    private boolean atContainerStart() {
        return x().isContainer() && _cur._pos == 0;
    }

    /** Texts emptied by removeChars are no tokens: the moves pass them. */
    public TokenType toNextToken() {
        TokenType t;
        do
            t = nextToken();
        while (x().isText() && x()._text.length() == 0);
        return t;
    }

    public TokenType toPrevToken() {
        TokenType t;
        do
            t = prevToken();
        while (x().isText() && x()._text.length() == 0);
        return t;
    }

    private TokenType nextToken() {
        Xobj x = x();
        if (atContainerStart()) {
            if (x._firstChild != null)
                moveTo(x._firstChild, 0);
            else
                _cur._pos = -1;
        } else if (x.isRoot()) {
            return TokenType.NONE;
        } else if (x._nextSibling != null) {
            moveTo(x._nextSibling, 0);
        } else {
            moveTo(x._parent, -1);
        }
        return currentTokenType();
    }

    private TokenType prevToken() {
        Xobj x = x();
        if (x.isText() && _cur._pos > 0) {
            _cur._pos = 0;
        } else if (x.isContainer() && _cur._pos == -1) {
            if (x._lastChild == null)
                _cur._pos = 0;
            else
                moveTo(x._lastChild, x._lastChild.isContainer() ? -1 : 0);
        } else if (x.isRoot()) {
            return TokenType.NONE;
        } else if (x._prevSibling != null) {
            moveTo(x._prevSibling, x._prevSibling.isContainer() ? -1 : 0);
        } else {
            moveTo(x._parent, 0);
        }
        return currentTokenType();
    }

    public void push() {
        _stack.push(new Cur(_cur._xobj, _cur._pos));
    }

    public boolean pop() {
        if (_stack.isEmpty())
            return false;
        Cur c = (Cur) _stack.pop();
        moveTo(c._xobj, c._pos);
        return true;
    }

    // ---- moves ----

    private static Xobj nextElement(Xobj x) {
        while (x != null && !x.isElem())
            x = x._nextSibling;
        return x;
    }

    public boolean toFirstChild() {
        Xobj e = atContainerStart() ? nextElement(x()._firstChild) : null;
        if (e == null)
            return false;
        moveTo(e, 0);
        return true;
    }

    public boolean toChild(QName name) {
        if (!atContainerStart())
            return false;
        for (Xobj e = nextElement(x()._firstChild); e != null; e = nextElement(e._nextSibling))
            if (e._name.equals(name)) {
                moveTo(e, 0);
                return true;
            }
        return false;
    }

    public boolean toNextSibling() {
        Xobj x = x();
        Xobj e = x.isRoot() || x.isAttr() ? null : nextElement(x._nextSibling);
        if (e == null)
            return false;
        moveTo(e, 0);
        return true;
    }

    public boolean toParent() {
        Xobj x = x();
        if (x.isContainer() && _cur._pos == -1) {
            _cur._pos = 0;
            return true;
        }
        if (x._parent == null)
            return false;
        moveTo(x._parent, 0);
        return true;
    }

    public boolean toFirstAttribute() {
        if (!atContainerStart())
            return false;
        return toAttribute(x()._firstChild);
    }

    public boolean toNextAttribute() {
        return x().isAttr() && toAttribute(x()._nextSibling);
    }

    private boolean toAttribute(Xobj a) {
        while (a != null && a.isNamespace())
            a = a._nextSibling;
        if (a == null || !a.isAttr())
            return false;
        moveTo(a, 0);
        return true;
    }

    // ---- reading ----

    public XmlObject getObject() {
        Xobj x = x();
        return atContainerStart() || x.isAttr() && !x.isNamespace() ? x.getObject() : null;
    }

    /** The text from the cursor to the end of the text it stands on; null when not on a text. */
    public String getChars() {
        return x().isText() ? x()._text.substring(_cur._pos) : null;
    }

    public String getTextValue() {
        if (isFinish())
            throw new IllegalStateException("No text value at the end of a container");
        return x().isText() ? getChars() : x().fetch_text(0);
    }

    public QName getName() {
        return x()._name;
    }

    public String getAttributeText(QName attrName) {
        Xobj a = atContainerStart() ? x().getAttr(attrName) : null;
        return a == null ? null : a._text;
    }

    public String xmlText() {
        return x().isText() ? getChars() : x().xmlText();
    }

    // ---- inserts ----

    /** Inserts x before the token of the cursor; the cursor stays on that token. */
    private void insert(Xobj x) {
        Xobj here = x();
        int pos = _cur._pos;
        if (x.isAttr()) {
            // only on the attribute run, on the first content token, or at the end of an empty element
            Xobj owner = here.isAttr() || pos == 0 && here._parent != null && here == here._parent.firstContent() ? here._parent
                    : pos == -1 && here.firstContent() == null ? here : null;
            if (owner == null || !owner.isElem())
                throw new IllegalStateException("An attribute can only be inserted inside the start of an element");
            owner.link(x, here.isAttr() ? here : null, false);
            return;
        }
        if (here.isContainer() && pos == -1) {
            here.link(x, null, false);
        } else if (here.isText() && pos > 0) {
            Xobj rest = new XobjRoot.TextXobj(here._locale, here._text.substring(pos));
            here._text = here._text.substring(0, pos);
            here._parent.link(rest, here._nextSibling, false);
            here._parent.link(x, rest, false);
            moveTo(rest, 0);
        } else if (here.isRoot() || here.isAttr()) {
            throw new IllegalStateException("Can not insert here");
        } else {
            here._parent.link(x, here, false);
        }
    }

    private Locale locale() {
        return x()._locale;
    }

    private void insertElementImpl(QName name, String text, boolean begin) {
        Xobj e = new XobjRoot.ElementXobj(locale(), name);
        if (text != null)
            e.store_text(text);
        insert(e);
        if (begin)
            moveTo(e, -1);
    }

    private void insertAttributeImpl(QName name, String value) {
        insert(new XobjRoot.AttrXobj(locale(), name, value));
    }

    public void insertElement(QName name) {
        insertElementImpl(name, null, false);
    }

    public void insertElement(String localName) {
        insertElementImpl(new QName(localName), null, false);
    }

    public void insertElement(String localName, String uri) {
        insertElementImpl(new QName(uri, localName), null, false);
    }

    /** Inserts an empty element and moves into it, to its end. */
    public void beginElement(QName name) {
        insertElementImpl(name, null, true);
    }

    public void beginElement(String localName) {
        insertElementImpl(new QName(localName), null, true);
    }

    public void beginElement(String localName, String uri) {
        insertElementImpl(new QName(uri, localName), null, true);
    }

    public void insertElementWithText(QName name, String text) {
        insertElementImpl(name, text, false);
    }

    public void insertElementWithText(String localName, String text) {
        insertElementImpl(new QName(localName), text, false);
    }

    public void insertElementWithText(String localName, String uri, String text) {
        insertElementImpl(new QName(uri, localName), text, false);
    }

    public void insertAttribute(QName name) {
        insertAttributeImpl(name, "");
    }

    public void insertAttribute(String localName) {
        insertAttributeImpl(new QName(localName), "");
    }

    public void insertAttribute(String localName, String uri) {
        insertAttributeImpl(new QName(uri, localName), "");
    }

    public void insertAttributeWithValue(QName name, String value) {
        insertAttributeImpl(name, value);
    }

    public void insertAttributeWithValue(String name, String value) {
        insertAttributeImpl(new QName(name), value);
    }

    public void insertAttributeWithValue(String name, String uri, String value) {
        insertAttributeImpl(new QName(uri, name), value);
    }

    public void insertNamespace(String prefix, String namespace) {
        QName name = prefix.length() == 0 ? new QName(XobjRoot.XMLNS_NS, "xmlns") : new QName(XobjRoot.XMLNS_NS, prefix, "xmlns");
        insertAttributeImpl(name, namespace);
    }

    public void insertComment(String text) {
        insert(new XobjRoot.CommentXobj(locale(), text));
    }

    public void insertProcInst(String target, String text) {
        insert(new XobjRoot.ProcInstXobj(locale(), target, text));
    }

    /**
     * On a text the chars go in at the cursor, which stays behind them; elsewhere a text right
     * before the cursor takes them at its end. So the text nodes a later undo or redo refers to
     * stay the same; a text emptied by removeChars stays for that too.
     */
    public void insertChars(String text) {
        Xobj here = x();
        if (here.isText()) {
            here._text = here._text.substring(0, _cur._pos) + text + here._text.substring(_cur._pos);
            _cur._pos += text.length();
            return;
        }
        Xobj before = here.isContainer() && _cur._pos == -1 ? here._lastChild : here.isRoot() ? null : here._prevSibling;
        if (before != null && before.isText())
            before._text += text;
        else if (text.length() > 0)
            insert(new XobjRoot.TextXobj(locale(), text));
    }

    // ---- changes ----

    public void setTextValue(String text) {
        setText(text);
    }

    public void setTextValue(char[] sourceChars, int offset, int length) {
        setText(new String(sourceChars, offset, length));
    }

    private void setText(String text) {
        if (x().isText() || isFinish())
            throw new IllegalStateException("No text value here");
        x().store_text(text);
    }

    public boolean setAttributeText(QName attrName, String value) {
        if (!isStart())
            return false;
        x().setAttr(attrName, value);
        return true;
    }

    public boolean removeAttribute(QName attrName) {
        Xobj a = atContainerStart() ? x().getAttr(attrName) : null;
        if (a == null)
            return false;
        XobjRoot.unlink(a, false);
        return true;
    }

    /** Removes up to cch characters from the cursor on; the cursor stays behind the removed text. */
    public int removeChars(int cch) {
        Xobj t = x();
        if (!t.isText())
            return 0;
        int pos = _cur._pos;
        int n = Math.min(cch, t._text.length() - pos);
        t._text = t._text.substring(0, pos) + t._text.substring(pos + n);
        if (pos == t._text.length())
            toNextToken();
        return n;
    }

    public boolean removeXml() {
        return _removeXml();
    }

    public boolean _removeXml() {
        return _removeXml(false);
    }

    /** Removes the node the cursor stands on and moves to the token after it; undo records it. */
    public boolean _removeXml(boolean undo) {
        Xobj x = x();
        if (x.isRoot() || isFinish())
            return false;
        _cur._pos = 0;
        if (x._nextSibling != null)
            moveTo(x._nextSibling, 0);
        else
            moveTo(x._parent, -1);
        x._parent.removeElement(x, undo);
        return true;
    }

    public boolean removeXmlContents() {
        return _removeXmlContents();
    }

    public boolean _removeXmlContents() {
        return _removeXmlContents(false);
    }

    /** Removes all but the attributes below the container the cursor starts; undo records it. */
    public boolean _removeXmlContents(boolean undo) {
        if (!atContainerStart() || x().firstContent() == null)
            return false;
        while (x().firstContent() != null)
            x().removeElement(x().firstContent(), undo);
        return true;
    }

    /** Moves the node the cursor stands on to before the token of toHere; the cursor stays on it. */
    public boolean moveXml(XmlCursor toHere) {
        if (x().isRoot() || isFinish())
            return false;
        // No check that toHere lies inside the moved node; the library refuses to move XML into
        // itself and throws instead.
        moveBefore(x(), ((Cursor) toHere).getCur());
        return true;
    }

    /** Moves the contents of the container the cursor starts to before the token of toHere. */
    public boolean moveXmlContents(XmlCursor toHere) {
        if (!atContainerStart() || x().firstContent() == null)
            return false;
        while (x().firstContent() != null)
            moveBefore(x().firstContent(), ((Cursor) toHere).getCur());
        return true;
    }

    private static void moveBefore(Xobj c, Cur to) {
        XobjRoot.unlink(c, true);
        if (to._xobj.isContainer() && to._pos == -1)
            to._xobj.link(c, null, true);
        else
            to._xobj._parent.link(c, to._xobj, true);
    }
}
