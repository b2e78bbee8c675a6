package org.apache.xmlbeans.impl.dbstore;

import org.apache.xmlbeans.XmlCursor;

/**
 * <p/>
 * This class gives general information about the position of the XMLCursor object.
 *
 */

public class CursorPosition {
    /**
     * Fields are set only by the constructor and have no setters, so a position does not change
     * after it is created.
     */
    private String cURI;
    private int cID[];
    private XmlCursor.TokenType cTokenType;
    private boolean cIsStartPos;
    private boolean cIsEndPos;
    private int cCharPos;

    /**
     * This method is creates the cursorposition.
     *
     * @param myURI         the current processed uri (which files)
     * @param myID          the current processed id (which node)
     * @param cIsStartPos   processes current node
     * @param cIsEndPos     processes current node
     * @param cCharPos      the current position in a string
     * @param ttXMLBeansObj XML Token type
     */
    protected CursorPosition(String myURI,
                             int myID[],
                             boolean cIsStartPos,
                             boolean cIsEndPos,
                             int cCharPos,
                             XmlCursor.TokenType ttXMLBeansObj) {
        cURI = myURI;
        // The ID array is stored as passed and getCID hands back the same array, so any change the
        // caller makes to it shows up in this position too.
        cID = myID;
        this.cIsStartPos = cIsStartPos;
        this.cIsEndPos = cIsEndPos;
        this.cCharPos = cCharPos;
        cTokenType = ttXMLBeansObj;
    }

    /**
     * This method returns the current position in a string.
     *
     * @return the current position i a string
     */
    protected int getCCharPos() {
        // Character offset inside the current text token; the position itself does no range check.
        return cCharPos;
    }

    /**
     * This method returns the id of the current node.
     *
     * @return int id of current node
     */
    protected int[] getCID() {
        // Returns the stored array itself, so writing into it changes this position.
        return cID;
    }

    /**
     * This method returns true if the current node processes an ended node.
     *
     * @return TRUE if an ended node
     */
    protected boolean isCIsEndPos() {
        return cIsEndPos;
    }

    /**
     * This method returns TRUE if this node processes a starting position.
     *
     * @return TRUE if start position
     */
    protected boolean isCIsStartPos() {
        return cIsStartPos;
    }

    /**
     * This method returns the current uri.
     *
     * @return uri of current processed file
     */
    protected String getCURI() {
        return cURI;
    }

    /**
     * This method returns the token type of the current node.
     *
     * @return ttXMLBeansObj current token type
     */
    protected XmlCursor.TokenType getCTokenType() {
        // Token type recorded at creation; a later cursor move does not update it.
        return cTokenType;
    }


}
