package org.apache.xmlbeans.impl.dbstore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlDocumentProperties;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.ext.LexicalHandler;

public class ZCursor implements XmlCursor {
    private static Logger log = Logger.getLogger(ZCursor.class);
    private DBHook myDBHook;
    private Stack myStack = null;

    private XmlCursor.TokenType myTokenType = null;
    private boolean isStartPos;
    private boolean isEndPos;
    private int myCharPos;
    private String myURI = "";
    private int[] myID;
    private String myIDString;
    private DBAccess dba;

    public ZCursor() {
    }

    public ZCursor(String myURI, int[] myID, DBHook theDBHook) throws Exception {
        // With a null URI or ID the constructor returns early. The cursor then has no hook, no dba
        // and no token type, and is not registered.
        if ((myURI == null) || (myID == null)) {
            return;
        }
        init(theDBHook);
        this.myURI = myURI;
        this.myID = myID;
        // ID {0} denotes the document root, so it is typed STARTDOC without a database lookup.
        // Every other ID takes its type from the store.
        if (myDBHook.getComparator().compare(this.myID,
                new int[]{0}) == 0) {
            myTokenType = XmlCursor.TokenType.STARTDOC;
        } else {
            myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
        }

        log.debug("ZCursor stands on: " + myTokenType.toString() + ", " +
                myURI + ", " + myID + ", Start? " + isStartPos + ", " + myCharPos);
        // Registering by ID makes the hook's in-memory object table aware of this cursor.
        myDBHook.getObjectsInMemory().register(myID, this);
    }

    public ZCursor(CursorPosition cursPos, DBHook theDBHook) throws Exception {
        init(theDBHook);
        // init runs before this check, so the hook and dba are already set when the exception is
        // thrown.
        if ((cursPos.getCURI() == null) || (cursPos.getCID() == null)) {
            throw new Exception("ZCursor needs Position");
        }
        myURI = cursPos.getCURI();
        myID = cursPos.getCID();
        //  NONE,START,TEXT,END,ATTR,NAMESPACE,COMMENT,PROCINST,STARTDOC,ENDDOC;
        myTokenType = cursPos.getCTokenType();
        isStartPos = cursPos.isCIsStartPos();
        isEndPos = cursPos.isCIsEndPos();
        myCharPos = cursPos.getCCharPos();

        log.debug("ZCursor stands on: " + myTokenType.toString() + ", " +
                myURI + ", " + myID + ", Start? " + isStartPos + ", " + myCharPos);
        myDBHook.getObjectsInMemory().register(myID, this);
    }

    ////////////////////////////////////////
    private void init(DBHook theDBHook) {
        // The saved-position stack is created lazily by push(). Until then it stays null.
        myStack = null;
        myTokenType = null;
        myDBHook = theDBHook;
        dba = myDBHook.getDba();
    }

    ////////////////////////////////////////////////

    public void getAllNamespaces(Map addToThis) {
    }

    public XmlCursor.ChangeStamp getDocChangeStamp() {
        return null;
    }

    public void insertAttribute(String Name) {
    }

    public void insertAttribute(String Name, String uri) {
    }

    public void insertAttribute(QName Name) {
    }

    public void insertAttributeWithValue(String Name, String value) {
    }

    public void insertAttributeWithValue(String Name, String uri, String value) {
    }

    public void insertAttributeWithValue(QName Name, String value) {
    }

    public void insertChars(String text) {
    }

    public void insertComment(String text) {
    }

    public void insertElementWithText(QName Name, String text) {
    }

    public void insertElementWithText(String Name, String text) {
    }

    public void insertElementWithText(String Name, String uri, String text) {
    }

    public void insertNamespace(String prefix, String namespace) {
    }

    public void insertProcInst(String target, String text) {
    }

    public int moveChars(int charCount, XmlCursor toHere) {
        return 0;
    }

    public boolean moveXml(XmlCursor toHere) {
        return false;
    }

    public boolean moveXmlContents(XmlCursor toHere) {
        return false;
    }

    public String namespaceForPrefix(String prefix) {
        return null;
    }

    public String prefixForNamespace(String namespaceURI) {
        return null;
    }

    public boolean removeAttribute(QName name) {
        return false;
    }

    public int removeChars(int charCount) {
        return 0;
    }

    public boolean removeXml() {
        return false;
    }

    public boolean removeXmlContents() {
        return false;
    }

    public boolean setAttributeText(QName name, String value) {
        return false;
    }

    ////////////////////////////////////////////////

    public XmlDocumentProperties documentProperties() {
        return null;
    }

    public void dump() {
        PrintStream out = System.out;
        out.print(this.toString());
        out.println();
    }

    public Node getDomNode() {
        return null;
    }

    public Node newDomNode() {
        return null;
    }

    public Node newDomNode(XmlOptions options) {
        return null;
    }

    public XMLStreamReader newXMLStreamReader() {
        return null;
    }

    // Do not implement;
    public XMLStreamReader newXMLStreamReader(XmlOptions options) {
        return null;
    }

    public void save(ContentHandler ch, LexicalHandler l)
            throws org.xml.sax.SAXException {
        throw new org.xml.sax.SAXException("NOT SUPPORTED");
    }

    public void save(File file) throws java.io.IOException {
        if (file.canWrite()) {
        }
    }

    public void save(OutputStream os) throws java.io.IOException {
    }

    public void save(Writer w) throws java.io.IOException {
    }

    public void save(ContentHandler ch, LexicalHandler l, XmlOptions options)
            throws org.xml.sax.SAXException {
    }

    public void save(File file, XmlOptions options)
            throws java.io.IOException {
    }

    public void save(OutputStream os, XmlOptions options)
            throws java.io.IOException {
    }

    public void save(Writer w, XmlOptions options)
            throws java.io.IOException {
    }

    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    public void beginElement(String localName) {
    }

    public void setTextValue(String text) {
    }

    public void setTextValue(char[] sourceChars, int offset, int length) {
    }

    public void setName(QName name) {
        if (isStart() || isNamespace() || isAttr() || isProcinst()) {
        }
    }

    public int copyChars(int maxCharacterCount, XmlCursor toHere) {
        return 0;
    }

    public boolean copyXmlContents(XmlCursor toHere) {
        return false;
    }

    public boolean copyXml(XmlCursor toHere) {
        // Only reports whether the token could be copied. No copy is made.
        if (isStartdoc() || isEnddoc() || isEnd()) {
            return false;
        }
        return true;
    }

    public XmlObject getObject() {
        Zobj zObj = new Zobj(myDBHook);
        return zObj.getXmlObject();
    }

    public QName getName() {
        if (isStart() || isStartdoc() || isAttr() || isProcinst()) {
            // The QName carries only the local name taken from the store, with no namespace URI.
            return new QName(dba.getLocalName(myURI, getMyIDAsString()));
        }
        if (isNamespace()) {
        }
        return null;
    }

    public Object monitor() {
        return myDBHook;
    }

    public XmlCursor newCursor() {
        ZCursor zcur;
        try {
            // The returned cursor stands where this one stands, on an ID array of its own.
            zcur = new ZCursor(new CursorPosition(myURI, myID.clone(), isStartPos, isEndPos, myCharPos, myTokenType), myDBHook);
        } catch (Exception e) {
            return null;
        }
        return zcur;
    }

    public InputStream newInputStream() {
        if (isStart() || isStartdoc()) {
        } else {
            return null;
        }
        // The bytes come from String.getBytes(), which uses the platform default charset.
        return new ByteArrayInputStream(this.xmlText().getBytes());
    }

    // not implemented;
    public InputStream newInputStream(XmlOptions options) {
        return this.newInputStream();
    }

    public String xmlText() {
        if (isStart() || isStartdoc()) {
        } else {
            return "";
        }
        // The document gives its root element, an element gives itself.
        if (isStartdoc()) {
            return this.dba.getDescendantText(myURI, IDArrayToString(myID));
        }
        return this.dba.getStandard(myURI, IDArrayToString(myID));
    }

    // Do not implement;
    public String xmlText(XmlOptions options) {
        return xmlText();
    }

    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    public Reader newReader() {
        if (isStart() || isStartdoc()) {
        } else {
            return null;
        }
        return new StringReader(xmlText());
    }

    public Reader newReader(XmlOptions options) {
        return newReader();
    }

    public XMLInputStream newXMLInputStream() {
        return null;
    }

    public XMLInputStream newXMLInputStream(XmlOptions options) {
        return newXMLInputStream();
    }

    ////////////////////////////////////////////////

    public void insertElement(QName name) {
        this.beginElement(name);
    }

    public void insertElement(String localName) {
        beginElement(localName);
    }

    public void insertElement(String localName, String uri) {
        beginElement(localName, uri);
    }

    public void beginElement(QName name) {
        beginElement(name.getLocalPart(), name.getNamespaceURI());
    }

    public void beginElement(String localName, String uri) {
        beginElement(localName);
    }

    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    // Returns true if the cursor is positioned on an attribute
    // or namespace node. Never throws.
    public boolean isAnyAttr() {
        if (isAttr() || isNamespace()) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned on an attribute
    // node. Never throws.
    public boolean isAttr() {
        if (myTokenType == XmlCursor.TokenType.ATTR) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned on a comment
    // node. Never throws.
    public boolean isComment() {
        if (myTokenType == XmlCursor.TokenType.COMMENT) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned on a container
    // node. Never throws.
    public boolean isContainer() {
        if (isStartdoc() || isStart()) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned on an end node.
    // Never throws.
    public boolean isEnd() {
        if (myTokenType == XmlCursor.TokenType.END) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned on an end document
    // node. Never throws.
    public boolean isEnddoc() {
        if (myTokenType == XmlCursor.TokenType.ENDDOC) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned on an end node or
    // end document node. Never throws.
    public boolean isFinish() {
        if (isEnddoc() || isEnd()) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned on a namespace
    // node. Never throws.
    public boolean isNamespace() {
        if (myTokenType == XmlCursor.TokenType.NAMESPACE) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned on a processing
    // instruction node. Never throws.
    public boolean isProcinst() {
        if (myTokenType == XmlCursor.TokenType.PROCINST) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned on a start node.
    // Never throws.
    public boolean isStart() {
        if (myTokenType == XmlCursor.TokenType.START) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned at the beginning
    // of the document. Never throws.
    public boolean isStartdoc() {
        if (myTokenType == XmlCursor.TokenType.STARTDOC) {
            return true;
        }
        return false;
    }

    // Returns true if the cursor is positioned on a text node.
    // Never throws.
    public boolean isText() {
        if (myTokenType == XmlCursor.TokenType.TEXT) {
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    public void selectPath(String p) {
        this.selectPath(p, null);
    }

    public void selectPath(String path, XmlOptions options) {
        if (options == null) {
            // The store resolves the path relative to this node. The result is appended to the
            // hook's shared selection list, and the cursor does not move.
            String id = dba.getIDforXPathExp(myURI, this.getMyIDAsString(), path);
            if (id.equals("")) {
                return;
            }
            XmlCursor.TokenType tt = dba.getNodeType(myURI, id);
            CursorPosition cp = new CursorPosition(this.myURI, this.IDStringToArray(id), true, false, 0, tt);
            myDBHook.getSelected().insertSelection(cp);
        }
    }

    ////////////////////////////////////////////////

    public void selectPathNamespace(String binds, XmlOptions options) {
        selectPath(binds, options);
    }

    public boolean toNextSelection() {
        if (!this.hasNextSelection()) {
            return false;
        } else {
            // The selection list is held by the hook, so every cursor on that hook shares the same
            // iteration state.
            this.setMeToCP(myDBHook.getSelected().getNextSelection());
            return true;
        }
    }

    public void addToSelection() {
        CursorPosition cp = this.saveMeInCP();
        myDBHook.getSelected().insertSelection(cp);
    }

    public boolean toSelection(int i) {
        // jumpToSelection is called twice, once to test for null and once to move.
        if (myDBHook.getSelected().jumpToSelection(i) == null) {
            return false;
        }
        this.setMeToCP(myDBHook.getSelected().jumpToSelection(i));
        return true;
    }

    public int getSelectionCount() {
        return myDBHook.getSelected().count();
    }

    public boolean hasNextSelection() {
        return myDBHook.getSelected().hasNextSelection();
    }

    public void clearSelections() {
        myDBHook.getSelected().clear();
    }
    ////////////////////////////////////////////////

    public XmlCursor.XmlBookmark toPrevBookmark(Object key) {
        return null;
    }

    public XmlCursor.XmlBookmark toNextBookmark(Object key) {
        return null;
    }

    public boolean toBookmark(XmlCursor.XmlBookmark bookmark) {
        return false;
    }

    public void clearBookmark(Object key) {
    }

    public void getAllBookmarkRefs(Collection listToFill) {
    }

    public XmlCursor.XmlBookmark getBookmark(Object key) {
        return null;
    }

    public void setBookmark(XmlCursor.XmlBookmark bookmark) {
    }

    ////////////////////////////////////////////////

    public XmlCursor execQuery(String querytext) {
        return execQuery(querytext, null);
    }

    public XmlCursor execQuery(String querytext, XmlOptions options) {
        // The query runs against the whole document, and a new cursor on the resulting ID is
        // returned. If that cursor cannot be built, null is returned.
        String id = dba.getSelectQueryID(myURI, querytext);
        if (id.equals("")) {
            return null;
        }
        try {
            return new ZCursor(myURI, this.IDStringToArray(id), myDBHook);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isAtSamePositionAs(XmlCursor cursor) {
        ZCursor zcur = (ZCursor) cursor;
        if (!this.isInSameDocument(cursor)) {
            return false;
        }
        // The ID arrays are compared by content.
        if (Arrays.equals(zcur.getID(), this.myID) &&
                (zcur.getTokenType() == this.myTokenType) &&
                (zcur.getCharPos() == this.myCharPos)) {
            return true;
        }
        return false;
    }

    public boolean isRightOf(XmlCursor cursor) {
        ZCursor zcur = (ZCursor) cursor;

        // The IDs are compared level by level, e.g. {1,3,2} after {1,3} and before {1,10}.
        int order = myDBHook.getComparator().compare(zcur.getID(), this.getID());
        if (order != 0) {
            return order > 0;
        }
        // When both stand on the same node, the character position inside the node decides.
        if (zcur.getCharPos() > this.myCharPos) {
            return true;
        }
        return false;
    }

    public boolean isLeftOf(XmlCursor cursor) {
        // Defined as the negation of isRightOf, so a cursor at the same position counts as left.
        return !(this.isRightOf(cursor));
    }

    public int comparePosition(XmlCursor cursor) {
        if (!isInSameDocument(cursor)) {
            throw new IllegalArgumentException("Cursor not in same doc.");
        }
        // The same-position check must come before the left test, because isLeftOf is also true
        // for equal positions.
        if (isAtSamePositionAs(cursor)) {
            return 0;
        }
        if (isLeftOf(cursor)) {
            return -1;
        }
        return 1;
    }

    public boolean isInSameDocument(XmlCursor cursor) {
        // The URI strings are compared by content.
        return myURI.equals(((ZCursor) cursor).getURI());
    }

    ////////////////////////////////////////////////
    // Move.
    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    // Moves the cursor to the end of the document, the latest position
    // it could reach. Never throws.
    public void toEndDoc() {
        // Uses ID {0}, the document, as the constructor does for STARTDOC.
        myID = new int[]{0};
        myTokenType = XmlCursor.TokenType.ENDDOC;
        this.toEndToken();
    }

    // Moves the cursor to the beginning of the document. Never throws.
    public void toStartDoc() {
        myID = new int[]{0};
        myTokenType = XmlCursor.TokenType.STARTDOC;
        this.toStartToken();
    }

    ////////////////////////////////////////////////

    public String getChars() {
        if (!this.isText()) {
            return null;
        }
        String result = dba.getData(myURI, myID);
        // Returns only the part of the text from the current character position onward.
        result = result.substring(myCharPos);
        return result;
    }

    public int getChars(char[] returnedChars, int offset, int maxCharacterCount) {
        if (!this.isText()) {
            return 0;
        }
        char[] result = this.getChars().toCharArray();
        if (result.length <= 0 || !this.isText()) {
            return 0;
        }
        // A negative count or one above the available length copies everything. The destination
        // array must hold offset plus the text length.
        if (maxCharacterCount < 0 || maxCharacterCount > result.length) {
            for (int i = 0; i < result.length; i++) {
                returnedChars[i + offset] = result[i];
            }
            return result.length;
        } else {
            for (int i = 0; i < maxCharacterCount; i++) {
                returnedChars[i + offset] = result[i];
            }
            return maxCharacterCount;
        }
    }

    ////////////////////////////////////////////////

    // Returns the stored data of the node on which the cursor is
    // positioned. Returns null on a NONE token and throws on an
    // END or ENDDOC token.
    public String getTextValue() {
        if (myTokenType == XmlCursor.TokenType.NONE) {
            return null;
        }
        if (this.isAnyAttr()) {
            return dba.getData(myURI, myID);
        }
        // Checked after the attribute branch, so END and ENDDOC never reach the store lookup.
        if (this.isEnd() || this.isEnddoc()) {
            throw new IllegalStateException("Cursor on an END-Element or at the END-Document");
        }
        if (this.isText()) {
        }
        // Attributes, text and element tokens all read the stored data by ID. Text returns the
        // whole value, whatever the character position.
        return dba.getData(myURI, myID);
    }

    public int getTextValue(char[] returnedChars, int offset, int maxCharacterCount) {
        char[] result = this.getTextValue().toCharArray();
        if (result.length <= 0) {
            return 0;
        }
        // A negative count or one above the text length copies the whole value, starting at offset
        // in the destination array.
        if (maxCharacterCount < 0 || maxCharacterCount > result.length) {
            for (int i = 0; i < result.length; i++) {
                returnedChars[i + offset] = result[i];
            }
            return result.length;
        } else {
            for (int i = 0; i < maxCharacterCount; i++) {
                returnedChars[i + offset] = result[i];
            }
            return maxCharacterCount;
        }
    }

    ////////////////////////////////////////////////
    // Move.
    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    // Returns the attribute text of the attr given with 'attrName'.
    // Returns null if this attr does not exist.
    public String getAttributeText(QName attrName) {
        if (isStart() || isStartdoc()) {
        } else {
            return null;
        }
        String result = dba.getAttrData(myURI, this.myID, attrName);
        // The attribute value is compared to "" by reference. An empty value that is a different
        // String instance is returned instead of null.
        if (result != "") {
            return result;
        }
        return null;
    }

    // Moves to the first attribute of the element. Returns true if
    // there is such an attribute, otherwise false.
    public boolean toFirstAttribute() {
        if (isStartdoc() || isStart()) {
        } else {
            return false;
        }

        // Attributes are stored as the leading children of an element, so only the first child is
        // checked.
        String id = this.computeFirstChildID();
        // Is that node an Attr?
        XmlCursor.TokenType tt = dba.getNodeType(myURI, id);

        if (tt == XmlCursor.TokenType.ATTR) {
        } else {
            return false;
        }
        myID = this.IDStringToArray(id);
        myTokenType = tt;
        this.toStartToken();
        return true;
    }

    // Moves to the last attribute of the element. Returns true if
    // there is such an attribute, otherwise false.
    public boolean toLastAttribute() {
        if (isStartdoc() || isStart()) {
        } else {
            return false;
        }

        // The attributes are the leading children, so the first child is the first candidate.
        String id = this.computeFirstChildID();
        String lastAttr = "";
        XmlCursor.TokenType tt;
        boolean isAttr = true;
        // Has that node any Children?
        if (dba.nodeExists(myURI, id)) {
        } else {
            return false;
        }

        // Which Children are Attrs?
        // Walks forward from the first child while the siblings are ATTR nodes and remembers the
        // last one seen. The scan stops at the first node that is not an attribute, and the
        // cursor goes back to the element until the result is known.
        this.push();
        while (isAttr) {
            tt = dba.getNodeType(myURI, id);
            if (tt == XmlCursor.TokenType.ATTR) {
                lastAttr = id;
                myID = this.IDStringToArray(id);
            } else {
                isAttr = false;
            }
            id = this.computeFollowingSibilingID();
        }
        this.pop();
        // Did this node exists?
        if (lastAttr != "") {
        } else {
            return false;
        }

        myID = this.IDStringToArray(lastAttr);
        myTokenType = XmlCursor.TokenType.ATTR;
        this.toStartToken();
        return true;
    }

    // Moves to the next attribute of the element. Returns true if
    // there is another attribute, otherwise false.
    public boolean toNextAttribute() {
        // Cursor Pos is on an Attr?
        if (this.isAttr()) {
            String id = this.computeFollowingSibilingID();
            // Have this Node an Following Siblings?
            if (dba.nodeExists(myURI, id)) {
            } else {
                return false;
            }
            // Is the Following Sibling an Attr?
            XmlCursor.TokenType tt = dba.getNodeType(myURI, id);
            if (tt == XmlCursor.TokenType.ATTR) {
            } else {
                return false;
            }
            myID = this.IDStringToArray(id);
            myTokenType = XmlCursor.TokenType.ATTR;
            this.toStartToken();
            return true;
        }
        return false;
    }

    // Moves to the prev attribute of the element. Returns true if
    // there is another attribute, otherwise false.
    public boolean toPrevAttribute() {
        // Cursor Pos is on an Attr?
        if (this.isAttr()) {
            String id = this.computePrecedingSibilingID();
            // Have this Node an Preceding Siblings?
            int siblingIndex = 0;

            // Parses the sibling index of the preceding-sibling ID. Index 0 means the current
            // attribute was the first child, so there is nothing before it.
            siblingIndex = Integer.parseInt(id.substring(id.lastIndexOf(".") + 1, id.length()));
            if ((siblingIndex > 0) && dba.nodeExists(myURI, id)) {
            } else {
                return false;
            }
            // Is the Preceding Sibling an Attr?
            XmlCursor.TokenType tt = dba.getNodeType(myURI, id);
            if (tt == XmlCursor.TokenType.ATTR) {
            } else {
                return false;
            }
            myID = this.IDStringToArray(id);
            myTokenType = XmlCursor.TokenType.ATTR;
            this.toStartToken();
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////
    // Move.
    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    // Moves to the last child of the current node.
    // Returns true if the node has children, false otherwise.
    public boolean toLastChild() {
        // Has this Node any Children?
        if (dba.hasChildren(myURI, IDArrayToString(myID))) {
        } else {
            return false;
        }
        myID = this.IDStringToArray(dba.getLastChildID(myURI, IDArrayToString(myID)));
        myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
        this.toStartToken();
        return true;
    }

    // Moves to the first child by name.
    // Returns true if the cursor moved.
    public boolean toChild(String name) {
        // Has this Node any Children?
        if (dba.hasChildren(myURI, IDArrayToString(myID))) {
        } else {
            return false;
        }

        String id = dba.getFirstChildByNameID(myURI, IDArrayToString(myID), name);
        if (id.equals("")) {
            return false;
        }
        myID = this.IDStringToArray(id);

        myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
        this.toStartToken();
        return true;
    }

    // Moves to the first child by name; the namespace is ignored.
    // Returns true if the cursor moved.
    public boolean toChild(String namespace, String name) {
        return toChild(name);
    }

    // Moves to the first child by name.
    // Returns true if the cursor moved.
    public boolean toChild(QName name) {
        return toChild(name.getNamespaceURI(), name.getLocalPart());
    }

    // Moves to the child with the given index. Returns false
    // if the current node has no children, otherwise true.
    public boolean toChild(int index) {
        // Has this Node any Children?
        if (dba.hasChildren(myURI, IDArrayToString(myID))) {
        } else {
            return false;
        }

        // The cursor counts children from 0, XPath from 1.
        myID = this.IDStringToArray(dba.getChildByIndexID(myURI, IDArrayToString(myID), index + 1));
        myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
        this.toStartToken();
        return true;
    }

    // Moves to the child with the given index; the name is ignored.
    // Returns true if the cursor moved.
    public boolean toChild(QName name, int index) {
        return toChild(index);
    }

    // Moves to the first child of the current node and returns true,
    // or returns false if the node has no children.
    public boolean toFirstChild() {

        // ID "0" is the document node, and its single child is always ID "1". That child is taken
        // without a hasChildren lookup.
        if (IDArrayToString(myID).equals("0")) {
            myID = this.IDStringToArray("1");
            myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
            this.toStartToken();
            return true;
        }

        // Has this Node any Children?
        if (dba.hasChildren(myURI, IDArrayToString(myID))) {
        } else {
            return false;
        }

        // The first child element, as toChild(0): the first child node may be an attribute.
        myID = this.IDStringToArray(dba.getChildByIndexID(myURI, IDArrayToString(myID), 1));
        myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
        this.toStartToken();
        return true;
    }

    ////////////////////////////////////////////////
    // Move.
    ////////////////////////////////////////////////
    ////////////////////////////////////////////////


    // Moves to the parent of this node and returns true, or returns
    // false if there is no parent.
    public boolean toParent() {
        // Cursor at StartDoc?
        if (this.isStartdoc()) {
            return false;
        }
        // Cursor at END?
        if ((myTokenType == XmlCursor.TokenType.END) || (myTokenType == XmlCursor.TokenType.ENDDOC)) {
            this.toStartToken();
            return true;
        }
        // The root element ("1") has the document ("0") as its parent, so the cursor is put on
        // ENDDOC and then moved to STARTDOC.
        if (myID.length < 2) {
            myID = new int[]{0};
            myTokenType = XmlCursor.TokenType.ENDDOC;
            this.toStartToken();
            return true;
        }
        // The parent ID is the current ID with its last component removed. For example, "1.3.2"
        // gives "1.3".
        myID = this.IDStringToArray(this.computeParentID());
        // Move to Start of Node
        myTokenType = XmlCursor.TokenType.START;
        return true;
    }

    // Moves to the previous sibling of this node and returns true, or returns
    // false if there is no such node.
    public boolean toPrevSibling() {
        String id = dba.getPrecedingSiblingID(myURI, IDArrayToString(myID));
        // The store's "no sibling" result is compared to "" by reference.
        if (id != "") {
        } else {
            return false;
        }
        myID = this.IDStringToArray(id);
        myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
        this.toStartToken();
        return true;
    }

    // Moves to the next sibling of this element and returns true, or returns
    // false if there is no such element.
    public boolean toNextSibling() {
        String id = dba.getFollowingSiblingID(myURI, IDArrayToString(myID));
        if (id != "") {
        } else {
            return false;
        }
        myID = this.IDStringToArray(id);
        myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
        this.toStartToken();
        return true;
    }

    // Moves to the next sibling element with the given name.
    // Returns true if the cursor moved.
    public boolean toNextSibling(String name) {
        String id = dba.getFollowingSiblingByNameID(myURI, IDArrayToString(myID), name);
        if (id != "") {
        } else {
            return false;
        }
        myID = this.IDStringToArray(id);
        myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
        this.toStartToken();
        return true;
    }

    // Moves to the next sibling element with the given name; the
    // namespace is ignored. Returns true if the cursor moved.
    public boolean toNextSibling(String namespace, String name) {
        return toNextSibling(name);
    }

    // Moves to the next sibling element with the given name.
    // Returns true if the cursor moved.
    public boolean toNextSibling(QName name) {
        return toNextSibling(name.getNamespaceURI(), name.getLocalPart());
    }

    ////////////////////////////////////////////////
    // Move.
    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    // Moves the cursor to the next token, and returns the type
    // of the token it moved to. If it is currently at the end of
    // the document, it stays there and returns TokenType.NONE.
    //
    // Inside a TEXT token the cursor advances one character at a time.
    // Otherwise it moves to the first child, else the following sibling,
    // else the end of the parent.
    public XmlCursor.TokenType toNextToken() {
        if (!this.hasNextToken()) {
            return XmlCursor.TokenType.NONE;
        }
        String id;
        // Inside a TEXT token the cursor stays on the same node and only advances myCharPos. It
        // leaves the node once the position reaches the data length.
        if (myTokenType == XmlCursor.TokenType.TEXT) {
            String result = dba.getData(myURI, myID);
            if (result.length() > myCharPos) {
                myCharPos++;
                return myTokenType;
            } else {
                // Once the text is exhausted, the cursor goes to the following sibling if it
                // exists. Otherwise it goes to the parent's END token.
                id = this.computeFollowingSibilingID();
                if (dba.nodeExists(myURI, id)) {
                    myID = this.IDStringToArray(id);
                    myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
                    this.toStartToken();
                    return myTokenType;
                } else {
                    myID = this.IDStringToArray(this.computeParentID());
                    myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
                    this.toEndToken();
                    return myTokenType;
                }
            }
        } // No TEXT at current Node
        else {
            // Document order is first child (last component ".1", not after an END), then
            // following sibling, then the end of the parent; the root element's is ENDDOC.
            id = this.computeFirstChildID();
            if (myTokenType != XmlCursor.TokenType.END && dba.nodeExists(myURI, id)) {
                myID = this.IDStringToArray(id);
                myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
                this.toStartToken();
                return myTokenType;
            } else {
                if (myID.length > 1 && dba.nodeExists(myURI, this.computeFollowingSibilingID())) {
                    id = this.computeFollowingSibilingID();
                    myID = this.IDStringToArray(id);
                    myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
                    this.toStartToken();
                    return myTokenType;
                } else {
                    if (dba.nodeExists(myURI, this.computeParentID())) {
                        id = this.computeParentID();
                        myID = this.IDStringToArray(id);
                        myTokenType = dba.getNodeType(myURI, IDArrayToString(myID));
                        this.toEndToken();
                        return myTokenType;
                    } else if (myID.length < 2) {
                        myID = new int[]{0};
                        myTokenType = XmlCursor.TokenType.STARTDOC;
                        this.toEndToken();
                        return myTokenType;
                    }
                }
            }
        }
        // Reached only when the first child, the following sibling and the parent are all missing
        // from the store.
        return null;
    }

    // Moves the cursor to the first token within the current element
    // that is not an attribute or namespace, and returns its type.
    // If the element has no children, the cursor moves to its end token.
    // Returns TokenType.NONE if the cursor is not on a START or STARTDOC token.
    public XmlCursor.TokenType toFirstContentToken() {
        if ((myTokenType == XmlCursor.TokenType.START) || (myTokenType == XmlCursor.TokenType.STARTDOC)) {
        } else {
            return XmlCursor.TokenType.NONE;
        }
        if (dba.hasChildren(myURI, IDArrayToString(myID))) {
        } else {
            // A childless element goes straight to its closing token: START maps to END, and
            // STARTDOC maps to ENDDOC.
            myTokenType = (myTokenType == XmlCursor.TokenType.START) ?
                    XmlCursor.TokenType.END :
                    XmlCursor.TokenType.ENDDOC;
            isStartPos = false;
            isEndPos = true;
            return myTokenType;
        }

        XmlCursor.TokenType tt = toNextToken();

        // Attribute and namespace tokens come first among an element's children, so they are
        // skipped until real content is reached.
        while (tt == XmlCursor.TokenType.ATTR ? true : tt ==
                XmlCursor.TokenType.NAMESPACE) {
            tt = toNextToken();
        }
        return tt;
    }

    public int toPrevChar(int maxCharacterCount) {
        if (myTokenType != XmlCursor.TokenType.TEXT) {
            return 0;
        }
        // A count of 0 moves to the previous token and reports the resulting character position.
        if (maxCharacterCount == 0) {
            this.toPrevToken();
            return myCharPos;
        } else {
            // If the move stays inside this text, only the position changes. For example, position
            // 5 moved back by 3 gives 2 and returns 3.
            if (myCharPos > maxCharacterCount) {
                myCharPos = myCharPos - maxCharacterCount;
                return maxCharacterCount;
            } else {
                // Otherwise the cursor leaves the text. The characters actually crossed, equal to
                // the old position, are returned.
                int lastCharPos = myCharPos;

                myCharPos = 0;
                this.toPrevToken();
                return lastCharPos;
            }
        }
    }

    public int toNextChar(int maxCharacterCount) {
        if (myTokenType != XmlCursor.TokenType.TEXT) {
            return 0;
        }
        String result = dba.getData(myURI, myID);
        // A count of 0 moves to the next token and returns the characters that remained. For
        // example, length 10 at position 4 returns 6.
        if (maxCharacterCount == 0) {
            this.toNextToken();
            return result.length() - myCharPos;
        } else {
            // If the move stays inside the text, the position advances. For example, length 10,
            // position 4, count 3 gives position 7.
            if (result.length() > maxCharacterCount + myCharPos) {
                myCharPos = myCharPos + maxCharacterCount;
                return maxCharacterCount;
            } else {
                // Otherwise the cursor leaves the text, and the returned count is the characters
                // left from the old position.
                int lastCharPos = myCharPos;

                myCharPos = 0;
                this.toNextToken();
                return (result.length() - lastCharPos);
            }
        }
    }

    // Moves the cursor from a START token to its END token, or from
    // STARTDOC to ENDDOC. On any other token the token type is kept
    // and TokenType.NONE is returned.
    //
    // This method never throws.
    public XmlCursor.TokenType toEndToken() {
        // The start and end flags and the character position are reset in every branch, including
        // the NONE case where the type stays the same.
        if (myTokenType == XmlCursor.TokenType.START) {
            isStartPos = false;
            isEndPos = true;
            myCharPos = 0;
            myTokenType = XmlCursor.TokenType.END;
            return myTokenType;
        } else if (myTokenType == XmlCursor.TokenType.STARTDOC) {
            isStartPos = false;
            isEndPos = true;
            myCharPos = 0;
            myTokenType = XmlCursor.TokenType.ENDDOC;
            return myTokenType;
        } else {
            isStartPos = false;
            isEndPos = true;
            myCharPos = 0;
            return TokenType.NONE;
        }
    }

    // Returns the type of the token that toPrevToken would move to.
    // If there is no previous token, it returns TokenType.NONE.
    //
    // It does not change the cursor position.
    public XmlCursor.TokenType prevTokenType() {
        if (!this.hasPrevToken()) {
            return XmlCursor.TokenType.NONE;
        }
        // Saves the position, probes one step back, and restores it, so the cursor ends where it
        // started.
        this.push();
        XmlCursor.TokenType result = this.toPrevToken();
        this.pop();
        return result;
    }

    // Moves the cursor backwards to the previous token and returns
    // the token type. If the cursor is at the beginning of the document,
    // it does not move and returns TokenType.NONE.
    public XmlCursor.TokenType toPrevToken() {

        if (!this.hasPrevToken()) {
            return XmlCursor.TokenType.NONE;
        }
        // If position of Text != 0 simple move back or...
        if ((myTokenType == XmlCursor.TokenType.TEXT) && (myCharPos > 0)) {
            myCharPos--;
            return XmlCursor.TokenType.TEXT;
        } else {
            // The last dot-separated component of the ID is this node's position among its
            // siblings. For example, "1.3.2" gives sibling index 2, and that index decides whether
            // a preceding sibling exists.
            String id = IDArrayToString(myID).substring(IDArrayToString(myID).lastIndexOf(".") + 1, IDArrayToString(myID).length());
            XmlCursor.TokenType resTT;
            int idInt = Integer.parseInt(id);
            // If we can simply move to the preceding Node.
            if (idInt > 1) {
                idInt--;
                id = IDArrayToString(myID).substring(0, IDArrayToString(myID).lastIndexOf(".") + 1) + idInt;
                resTT = dba.getNodeType(myURI, id);
                // Stepping back from one START onto a preceding element lands on that element's
                // END token, so the cursor stands after the sibling rather than at its start.
                if ((myTokenType == XmlCursor.TokenType.START) && (resTT == XmlCursor.TokenType.START)) {
                    myTokenType = XmlCursor.TokenType.END;
                } else {
                    myTokenType = resTT;
                }
                myID = this.IDStringToArray(id);
                myCharPos = 0;
                isEndPos = true;
                isStartPos = false;
                return myTokenType;
            }
            // ... we are at the first child at the parent Node.
            {
                // With index 1 there is no preceding sibling, so the cursor moves up to the parent
                // node.
                id = dba.getParentID(myURI, IDArrayToString(myID));
                resTT = dba.getNodeType(myURI, id);
                myTokenType = resTT;
                myID = this.IDStringToArray(id);
                myCharPos = 0;
                isEndPos = true;
                isStartPos = false;
            }
            return dba.getNodeType(myURI, id);
        }
    }

    public XmlCursor.TokenType currentTokenType() {
        return myTokenType;
    }

    // Returns true if there is a previous token. Equivalent
    // to !isStartDoc().
    public boolean hasPrevToken() {
        return (!this.isStartdoc());
    }

    // Returns true if there is a next token. Equivalent to
    // !isEndDoc().
    public boolean hasNextToken() {
        return (!this.isEnddoc());
    }

    ////////////////////////////////////////////////
    // Move.
    ////////////////////////////////////////////////
    ////////////////////////////////////////////////

    // Pops the last cursor position from the stack of saved
    // positions and restores the cursor to that position.
    public boolean pop() {
        // Before the first push() the stack, created lazily there, is still null.
        if (myStack == null || myStack.empty()) {
            return false;
        }
        CursorPosition cp = (CursorPosition) myStack.pop();
        myURI = cp.getCURI();
        myID = cp.getCID();
        myTokenType = cp.getCTokenType();
        isStartPos = cp.isCIsStartPos();
        isEndPos = cp.isCIsEndPos();
        myCharPos = cp.getCCharPos();
        return true;
    }

    // Pushes the current cursor position onto the stack of saved positions.
    // This lets you save a position temporarily, restoring it later with
    // pop().
    public void push() {
        CursorPosition cp = new CursorPosition(myURI,
                myID,
                isStartPos,
                isEndPos,
                myCharPos,
                myTokenType);
        // Created here on the first push, since init leaves the stack null.
        if (myStack == null) {
            myStack = new Stack();
        }
        myStack.push(cp);
    }

    ////////////////////////////////////////////////

    // Moves this cursor to point to the same location as moveTo.
    // Returns false if the two locations are not in the same document.
    // Returns true in all other cases.
    public boolean toCursor(XmlCursor moveTo) {
        ZCursor moveToZ = (ZCursor) moveTo;
        // Documents are compared by the content of their URIs.
        if (!myURI.equals(moveToZ.getURI())) {
            return false;
        }
        myID = moveToZ.getID();
        myTokenType = moveToZ.getTokenType();
        isStartPos = moveToZ.isStartPos;
        isEndPos = moveToZ.isEndPos;
        myCharPos = moveToZ.myCharPos;
        return true;
    }

    // Disposes a cursor. It is a good idea to do this to avoid leaking
    // cursor resources.
    public void dispose() {
        // Clears the position but does not remove the registration made in the constructor.
        dba = null;
        myURI = null;
        myID = null;
        isStartPos = false;
        isEndPos = false;
        myCharPos = 0;
        myTokenType = null;
    }

    ////////////////////////////////////////////////

    public String getURI() {
        return myURI;
    }

    public int[] getID() {
        return myID;
    }

    public XmlCursor.TokenType getTokenType() {
        return myTokenType;
    }

    public int getCharPos() {
        return myCharPos;
    }

    public String computeParentID() {
        String parentID = "";
        // Returns "" for the root element, whose parent is the document and no element; toParent
        // and toNextToken move to the document themselves there.
        if (myID.length < 2) {
            return parentID;
        }
        parentID = IDArrayToString(myID).substring(0, IDArrayToString(myID).lastIndexOf("."));
        System.out.println("CompParentID: " + parentID);
        return parentID;
    }

    public XmlCursor.TokenType toStartToken() {
        // Mirrors toEndToken. END turns into START and ENDDOC turns into STARTDOC, while other
        // types keep their type and return NONE.
        if (myTokenType == XmlCursor.TokenType.END) {
            myCharPos = 0;
            isStartPos = true;
            isEndPos = false;
            myTokenType = XmlCursor.TokenType.START;
            return myTokenType;
        } else if (myTokenType == XmlCursor.TokenType.ENDDOC) {
            isStartPos = true;
            isEndPos = false;
            myCharPos = 0;
            myTokenType = XmlCursor.TokenType.STARTDOC;
            return myTokenType;
        } else {
            myCharPos = 0;
            isStartPos = true;
            isEndPos = false;
            return XmlCursor.TokenType.NONE;
        }
    }

    public String computeFollowingSibilingID() {
        // Increments the last component only. For example, "1.3.2" gives "1.3.3". Whether that
        // node exists is decided by the caller.
        String id = IDArrayToString(myID).substring(IDArrayToString(myID).lastIndexOf(".") + 1, IDArrayToString(myID).length());
        int idInt = Integer.parseInt(id);
        idInt++;
        id = IDArrayToString(myID).substring(0, IDArrayToString(myID).lastIndexOf(".") + 1) + idInt;
        return id;
    }

    public String computePrecedingSibilingID() {
        // Decrements the last component. For example, "1.3.2" gives "1.3.1", and "1.3.1" gives
        // "1.3.0", which callers must reject.
        String id = IDArrayToString(myID).substring(IDArrayToString(myID).lastIndexOf(".") + 1, IDArrayToString(myID).length());
        int idInt = Integer.parseInt(id);
        idInt--;
        id = IDArrayToString(myID).substring(0, IDArrayToString(myID).lastIndexOf(".") + 1) + idInt;
        return id;
    }

    public String computeFirstChildID() {
        // Children are numbered from 1, so the first child of "1.3" is "1.3.1"; the document's is
        // the root element "1".
        return IDArrayToString(myID).equals("0") ? "1" : IDArrayToString(myID) + ".1";
    }

    CursorPosition saveMeInCP() {
        return new CursorPosition(myURI, myID,
                isStartPos,
                isEndPos,
                myCharPos,
                myTokenType);
    }

    void setMeToCP(CursorPosition cp) {
        myURI = cp.getCURI();
        myID = cp.getCID();
        isStartPos = cp.isCIsStartPos();
        isEndPos = cp.isCIsEndPos();
        myCharPos = cp.getCCharPos();
        myTokenType = cp.getCTokenType();
    }

    public String getMyIDAsString() {
        // Caches the string form in myIDString as a side effect.
        myIDString = IDArrayToString(myID);
        return myIDString;
    }

    public void setMyIDFromString(String myID) {
        this.myID = IDStringToArray(myID);
    }

    public String IDArrayToString(int[] id) {
        return DBHook.IDArrayToString(id);
    }

    public int[] IDStringToArray(String id) {
        return DBHook.IDStringToArray(id);
    }

    ////////////////////////////////////////////////
    public int[] getMyID() {
        return myID;
    }

    public DBHook getMyDBHook() {
        return myDBHook;
    }

    public void dumpState() {
    }

}
