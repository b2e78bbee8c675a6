// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.store;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.observer.BeansObservableImpl;
import org.apache.xmlbeans.impl.undo.FunctionInvocation;
import org.apache.xmlbeans.impl.undo.UndoRedoStacks;
import org.apache.xmlbeans.impl.values.TypeStore;
import org.apache.xmlbeans.impl.values.TypeStoreUser;
import org.apache.xmlbeans.impl.values.TypeStoreUserFactory;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

/**
 * A node of an in-memory document: the document itself, an element, an attribute (a namespace
 * declaration is an attribute in the xmlns namespace), a text, a comment or a processing
 * instruction. Attributes come first among the children of an element. The node hands out the
 * typed object of an element, attribute or document (its user) and keeps the observers of it.
 * Edits made here are plain, except copy_contents_from and the namespace declarations that
 * find_prefix_for_nsuri adds, which are recorded; Xobj records the edits on the undo stacks.
 */
public abstract class XobjRoot extends BeansObservableImpl {
    static final int ROOT = 1;
    static final int ELEM = 2;
    static final int ATTR = 3;
    /**
     * TEXT is a node kind only in this stub. XmlBeans keeps text as characters held inside element
     * and attribute nodes, and it has no text Xobj.
     */
    static final int TEXT = 4;
    static final int COMMENT = 5;
    static final int PROCINST = 6;
    static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
    static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    private static final QName XSI_NIL = new QName(XSI_NS, "nil", "xsi");

    private final int _kind;
    Locale _locale;
    QName _name;
    /** The value of an attribute, text, comment or processing instruction. */
    String _text = "";
    Xobj _parent;
    Xobj _nextSibling;
    Xobj _prevSibling;
    Xobj _firstChild;
    Xobj _lastChild;
    TypeStoreUser _user;
    int _bits;

    XobjRoot(Locale l, int kind, int domType) {
        _locale = l;
        // The domType argument is ignored here, and _bits starts at zero. XmlBeans packs the DOM
        // node type and the kind into _bits.
        _kind = kind;
    }

    static final class DocumentXobj extends Xobj {
        DocumentXobj(Locale l) {
            super(l, ROOT, 9);
        }
    }

    static final class ElementXobj extends Xobj {
        ElementXobj(Locale l, QName name) {
            super(l, ELEM, 1);
            _name = name;
        }
    }

    static final class AttrXobj extends Xobj {
        AttrXobj(Locale l, QName name, String value) {
            super(l, ATTR, 2);
            _name = name;
            _text = value;
        }
    }

    static final class TextXobj extends Xobj {
        TextXobj(Locale l, String text) {
            super(l, TEXT, 3);
            _text = text;
        }
    }

    static final class CommentXobj extends Xobj {
        CommentXobj(Locale l, String text) {
            super(l, COMMENT, 8);
            _text = text;
        }
    }

    /** Its target is no name: only nodes that have an object have one. */
    static final class ProcInstXobj extends Xobj {
        final String _target;

        ProcInstXobj(Locale l, String target, String text) {
            super(l, PROCINST, 7);
            _target = target;
            _text = text;
        }
    }

    private Xobj self() {
        return (Xobj) this;
    }

    boolean isRoot() { return _kind == ROOT; }
    boolean isElem() { return _kind == ELEM; }
    boolean isAttr() { return _kind == ATTR; }
    boolean isText() { return _kind == TEXT; }
    boolean isComment() { return _kind == COMMENT; }
    boolean isContainer() { return _kind == ROOT || _kind == ELEM; }

    boolean isNamespace() {
        return isAttr() && XMLNS_NS.equals(_name.getNamespaceURI());
    }

    /** True when an element, comment or processing instruction is below this node. */
    boolean hasChildren() {
        for (Xobj x = _firstChild; x != null; x = x._nextSibling)
            if (!x.isAttr() && !x.isText())
                return true;
        return false;
    }

    /** The first child that is no attribute. */
    Xobj firstContent() {
        Xobj x = _firstChild;
        while (x != null && x.isAttr())
            x = x._nextSibling;
        return x;
    }

    // ---- links; with undo set each change is recorded through the *WithUndo setters of Xobj ----

    /** Puts x below this node before `before` (null: at the end); attributes stay before the content. */
    final void link(Xobj x, Xobj before, boolean undo) {
        if (x.isAttr() && (before == null || !before.isAttr()))
            before = firstContent();
        Xobj prev = before == null ? _lastChild : before._prevSibling;
        setParent(x, self(), undo);
        setNext(x, before, undo);
        setPrev(x, prev, undo);
        if (prev == null)
            setFirst(self(), x, undo);
        else
            setNext(prev, x, undo);
        if (before == null)
            setLast(self(), x, undo);
        else
            setPrev(before, x, undo);
    }

    /** Takes x from below its parent. */
    static void unlink(Xobj x, boolean undo) {
        Xobj p = x._parent;
        Xobj prev = x._prevSibling;
        Xobj next = x._nextSibling;
        if (prev == null)
            setFirst(p, next, undo);
        else
            setNext(prev, next, undo);
        if (next == null)
            setLast(p, prev, undo);
        else
            setPrev(next, prev, undo);
        setParent(x, null, undo);
        setNext(x, null, undo);
        setPrev(x, null, undo);
    }

    private static void setParent(Xobj x, Xobj v, boolean undo) {
        if (undo) x.set_parentWithUndo(v); else x._parent = v;
    }

    private static void setNext(Xobj x, Xobj v, boolean undo) {
        if (undo) x.set_nextSiblingWithUndo(v); else x._nextSibling = v;
    }

    private static void setPrev(Xobj x, Xobj v, boolean undo) {
        if (undo) x.set_prevSiblingWithUndo(v); else x._prevSibling = v;
    }

    private static void setFirst(Xobj x, Xobj v, boolean undo) {
        if (undo) x.set_firstChildWithUndo(v); else x._firstChild = v;
    }

    private static void setLast(Xobj x, Xobj v, boolean undo) {
        if (undo) x.set_lastChildWithUndo(v); else x._lastChild = v;
    }

    /** Takes the siblings first to last from below this node; they stay linked to each other. */
    void removeXobjs(Xobj first, Xobj last) {
        Xobj prev = first._prevSibling;
        Xobj next = last._nextSibling;
        if (prev == null) _firstChild = next; else prev._nextSibling = next;
        if (next == null) _lastChild = prev; else next._prevSibling = prev;
        first._prevSibling = null;
        last._nextSibling = null;
        for (Xobj x = first; x != null; x = x._nextSibling)
            x._parent = null;
    }

    /** Puts the linked siblings first to last at the end of this node. */
    void appendXobjs(Xobj first, Xobj last) {
        Xobj x = first;
        while (x != null) {
            Xobj next = x == last ? null : x._nextSibling;
            link(x, null, false);
            x = next;
        }
    }

    void importAttr(Xobj attr) {
        link(attr, null, false);
    }

    /**
     * Puts n back: with ref null at the end of this node; with flags 0 before its sibling ref;
     * otherwise at the end of ref, its parent.
     */
    void importElement(Xobj n, Xobj ref, int flags) {
        if (ref == null)
            link(n, null, false);
        else if (flags == 0)
            ref._parent.link(n, ref, false);
        else
            ref.link(n, null, false);
    }

    protected TypeStoreUser insertElement(QName name, Xobj before, int flags) {
        Xobj x = new ElementXobj(_locale, name);
        link(x, before, false);
        return x.getUser();
    }

    /** Takes what from below this node, recording the change. */
    public void removeElement(Xobj what) {
        removeElement(what, true);
    }

    void removeElement(Xobj what, boolean undo) {
        unlink(what, undo);
    }

    int setBitWithUndo(int flag) {
        int old = _bits;
        _bits |= flag;
        return old;
    }

    int clearBitWithUndo(int flag) {
        int old = _bits;
        _bits &= ~flag;
        return old;
    }

    void restoreBits(int bits) {
        _bits = bits;
    }

    // ---- the object of the node ----

    /** The object of this element, attribute or document, made on first use by the parent's object. */
    TypeStoreUser getUser() {
        if (_user == null && (isRoot() || isElem() || isAttr())) {
            TypeStoreUser parentUser = _parent == null ? null : _parent.getUser();
            if (parentUser == null)
                setUser(((TypeStoreUserFactory) XmlBeans.NO_TYPE).createTypeStoreUser());
            else
                setUser(isAttr() ? parentUser.create_attribute_user(_name) : parentUser.create_element_user(_name, null));
        }
        return _user;
    }

    void setUser(TypeStoreUser user) {
        _user = user;
        if (user != null)
            user.attach_store(self());
    }

    TypeStoreUser clearUser() {
        TypeStoreUser old = _user;
        _user = null;
        return old;
    }

    void disconnectUser() {
        if (_user != null)
            _user.disconnect_store();
        _user = null;
    }

    XmlObject getObject() {
        TypeStoreUser u = getUser();
        return u == null ? null : u.getXmlObject();
    }

    public XmlObject getXmlObject() {
        return getObject();
    }

    /** A text belongs to its element: its changes are told to the observers of the element. */
    public void setChanged() {
        if (isText() && _parent != null)
            _parent.setChanged();
        else
            super.setChanged();
    }

    public void notifyObservers(Object arg) {
        if (isText() && _parent != null)
            _parent.notifyObservers(arg);
        else
            super.notifyObservers(arg);
    }

    Cur tempCur() {
        return new Cur(self(), 0);
    }

    public XmlCursor new_cursor() {
        return new CursorUndo(self(), 0);
    }

    // ---- text ----

    public String fetch_text(int whitespaceRule) {
        // The whitespaceRule argument is ignored in this stub, which returns the stored text
        // unchanged. XmlBeans applies the rule to the text it fetches.
        if (!isContainer())
            return _text;
        StringBuffer sb = new StringBuffer();
        for (Xobj x = _firstChild; x != null; x = x._nextSibling)
            if (x.isText() || x.isElem())
                sb.append(x.fetch_text(whitespaceRule));
        return sb.toString();
    }

    public void store_text(String text) {
        if (!isContainer()) {
            _text = text;
            return;
        }
        Xobj first = firstContent();
        if (first != null && first == _lastChild && first.isText() && text.length() > 0) {
            first._text = text;
            return;
        }
        if (first != null)
            removeXobjs(first, _lastChild);
        if (text.length() > 0)
            link(new TextXobj(_locale, text), null, false);
    }

    public String getNodeName() {
        return _name == null ? "" : _name.getLocalPart();
    }

    public String getNodeValue() {
        return fetch_text(0);
    }

    // ---- attributes ----

    Xobj getAttr(QName name) {
        for (Xobj x = _firstChild; x != null && x.isAttr(); x = x._nextSibling)
            if (x._name.equals(name))
                return x;
        return null;
    }

    /** Sets the attribute, adding it when it is not there. */
    void setAttr(QName name, String value) {
        Xobj a = getAttr(name);
        if (a == null)
            link(new AttrXobj(_locale, name, value), null, false);
        else
            a._text = value;
    }

    public TypeStoreUser find_attribute_user(QName attrName) {
        Xobj a = getAttr(attrName);
        return a == null ? null : a.getUser();
    }

    public TypeStoreUser add_attribute_user(QName attrName) {
        Xobj a = new AttrXobj(_locale, attrName, "");
        link(a, null, false);
        return a.getUser();
    }

    public void remove_attribute(QName attrName) {
        unlink(getAttr(attrName), false);
    }

    public boolean find_nil() {
        Xobj a = getAttr(XSI_NIL);
        return a != null && (a._text.trim().equals("true") || a._text.trim().equals("1"));
    }

    public void invalidate_nil() {
        if (_user != null && (_user.getFlag() & XmlObjectBase.FLAG_NIL) != 0)
            setAttr(XSI_NIL, "true");
        else if (getAttr(XSI_NIL) != null)
            unlink(getAttr(XSI_NIL), false);
    }

    public String getNamespaceForPrefix(String prefix) {
        if (prefix.equals("xml"))
            return "http://www.w3.org/XML/1998/namespace";
        for (XobjRoot x = this; x != null; x = x._parent)
            for (Xobj a = x._firstChild; a != null && a.isAttr(); a = a._nextSibling)
                if (a.isNamespace() && prefixOf(a).equals(prefix))
                    return a._text;
        return null;
    }

    public String find_prefix_for_nsuri(String nsuri, String suggestedprefix) {
        for (XobjRoot x = this; x != null; x = x._parent)
            for (Xobj a = x._firstChild; a != null && a.isAttr(); a = a._nextSibling)
                if (a.isNamespace() && a._text.equals(nsuri) && prefixOf(a).length() > 0)
                    return prefixOf(a);
        XobjRoot owner = isAttr() ? _parent : this;
        String prefix = suggestedprefix == null || suggestedprefix.length() == 0 ? "ns" : suggestedprefix;
        for (int i = 1; owner.getNamespaceForPrefix(prefix) != null; i++)
            prefix = (suggestedprefix == null || suggestedprefix.length() == 0 ? "ns" : suggestedprefix) + i;
        owner.link(new AttrXobj(_locale, new QName(XMLNS_NS, prefix, "xmlns"), nsuri), null, true);
        return prefix;
    }

    /** The prefix a namespace declaration binds; "" for the default namespace. */
    static String prefixOf(Xobj ns) {
        return ns._name.getPrefix().length() == 0 ? "" : ns._name.getLocalPart();
    }

    // ---- elements ----

    private Xobj findElement(QName name, int i) {
        for (Xobj x = _firstChild; x != null; x = x._nextSibling)
            if (x.isElem() && x._name.equals(name) && i-- == 0)
                return x;
        return null;
    }

    public TypeStoreUser find_element_user(QName elementName, int i) {
        Xobj x = findElement(elementName, i);
        return x == null ? null : x.getUser();
    }

    public void find_all_element_users(QName elementName, List fillMeUp) {
        for (Xobj x = _firstChild; x != null; x = x._nextSibling)
            if (x.isElem() && x._name.equals(elementName))
                fillMeUp.add(x.getUser());
    }

    public int count_elements(QName elementName) {
        int n = 0;
        for (Xobj x = _firstChild; x != null; x = x._nextSibling)
            if (x.isElem() && x._name.equals(elementName))
                n++;
        return n;
    }

    /** The new element goes before the first child element that the type of this node orders after it. */
    public TypeStoreUser add_element_user(QName elementName) {
        SchemaProperty[] order = getUser().get_schema_type().getProperties();
        int at = indexOf(order, elementName);
        Xobj before = null;
        for (Xobj x = _firstChild; x != null && before == null && at >= 0; x = x._nextSibling)
            if (x.isElem() && indexOf(order, x._name) > at)
                before = x;
        return insertElement(elementName, before, 0);
    }

    private static int indexOf(SchemaProperty[] order, QName name) {
        for (int i = 0; i < order.length; i++)
            if (order[i].acceptedNames()[0].equals(name))
                return i;
        return -1;
    }

    public TypeStoreUser insert_element_user(QName elementName, int i) {
        Xobj before = findElement(elementName, i);
        if (before == null)
            throw new IndexOutOfBoundsException();
        return insertElement(elementName, before, 0);
    }

    public void remove_element(QName elementName, int i) {
        Xobj x = findElement(elementName, i);
        if (x == null)
            throw new IndexOutOfBoundsException();
        removeElement(x);
    }

    /** Replaces the contents by a copy of those of source; the change is recorded. */
    public TypeStoreUser copy_contents_from(TypeStore source) {
        XobjRoot src = (XobjRoot) source;
        if (!isContainer()) {
            final String old = _text;
            final String text = src.fetch_text(0);
            UndoRedoStacks.getInstance().addInvocation(null, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {
                public void run() { _text = text; }
            }}, FunctionInvocation.RUNNABLE, new Object[]{new Runnable() {
                public void run() { _text = old; }
            }});
            _text = text;
            return getUser();
        }
        while (_firstChild != null)
            unlink(_firstChild, true);
        for (Xobj x = src._firstChild; x != null; x = x._nextSibling)
            link(x.copy(_locale), null, true);
        return getUser();
    }

    Xobj copy(Locale l) {
        Xobj c;
        switch (_kind) {
            case ROOT: c = new DocumentXobj(l); break;
            case ELEM: c = new ElementXobj(l, _name); break;
            case ATTR: c = new AttrXobj(l, _name, _text); break;
            case TEXT: c = new TextXobj(l, _text); break;
            case COMMENT: c = new CommentXobj(l, _text); break;
            default: c = new ProcInstXobj(l, ((ProcInstXobj) this)._target, _text);
        }
        for (Xobj x = _firstChild; x != null; x = x._nextSibling)
            c.link(x.copy(l), null, false);
        return c;
    }

    // ---- text form ----

    /** This node as XML text; namespaces that its names use are declared where needed. */
    String xmlText() {
        StringBuffer sb = new StringBuffer();
        save(sb, new HashMap());
        return sb.toString();
    }

    void dumpState(PrintStream out) {
        out.println(xmlText());
    }

    void save(StringBuffer sb, Map scope) {
        switch (_kind) {
            case ROOT:
                for (Xobj x = _firstChild; x != null; x = x._nextSibling)
                    x.save(sb, scope);
                return;
            case ATTR:
            case TEXT:
                sb.append(escape(_text));
                return;
            case COMMENT:
                sb.append("<!--").append(_text).append("-->");
                return;
            case PROCINST:
                sb.append("<?").append(((ProcInstXobj) this)._target).append(_text.length() == 0 ? "" : " " + _text).append("?>");
                return;
        }
        Map inner = new HashMap(scope);
        StringBuffer attrs = new StringBuffer();
        for (Xobj a = _firstChild; a != null && a.isAttr(); a = a._nextSibling)
            if (a.isNamespace()) {
                inner.put(prefixOf(a), a._text);
                attrs.append(prefixOf(a).length() == 0 ? " xmlns" : " xmlns:" + prefixOf(a)).append("=\"").append(escape(a._text)).append('"');
            }
        String tag = name(_name, inner, attrs, true);
        for (Xobj a = _firstChild; a != null && a.isAttr(); a = a._nextSibling)
            if (!a.isNamespace()) {
                String attrName = name(a._name, inner, attrs, false);
                attrs.append(' ').append(attrName).append("=\"").append(escape(a._text)).append('"');
            }
        sb.append('<').append(tag).append(attrs);
        Xobj content = firstContent();
        if (fetch_text(0).length() == 0 && !hasChildren()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        for (Xobj x = content; x != null; x = x._nextSibling)
            x.save(sb, inner);
        sb.append("</").append(tag).append('>');
    }

    /** The name as written here, declaring its namespace when the scope lacks it. */
    private static String name(QName n, Map scope, StringBuffer decls, boolean element) {
        String ns = n.getNamespaceURI();
        String prefix = n.getPrefix();
        if (ns.length() == 0) {
            if (element && scope.get("") != null && ((String) scope.get("")).length() > 0) {
                scope.put("", "");
                decls.append(" xmlns=\"\"");
            }
            return n.getLocalPart();
        }
        if (prefix.length() == 0 && !element)
            prefix = "ns";
        if (!ns.equals(scope.get(prefix))) {
            scope.put(prefix, ns);
            decls.append(prefix.length() == 0 ? " xmlns" : " xmlns:" + prefix).append("=\"").append(escape(ns)).append('"');
        }
        return prefix.length() == 0 ? n.getLocalPart() : prefix + ":" + n.getLocalPart();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
