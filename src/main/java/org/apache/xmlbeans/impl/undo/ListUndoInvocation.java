package org.apache.xmlbeans.impl.undo;

/**
 * Function IDs for ListUndo. Invocation looks up these names by value, so each must stay unique
 * and none may equal RUNNABLE (65535), which Invocation treats as a Runnable.
 */
public interface ListUndoInvocation extends Invokable
{
    final static int ADD_ON_POSITION=0;
    final static int REMOVE_ON_POSITION=1;
    final static int ADD=2;
    final static int REMOVE=3;
    final static int SET_ON_POSITION=4;
    final static int REMOVE_RANGE=5;
    final static int ADD_ALL=6;
    final static int ADD_ALL_POSITION=7;
    final static int CLEAR=8;

}
