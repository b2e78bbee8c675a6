/*
 * Holds one reversible operation as two calls on an Invokable target: a function ID with
 * parameters for redo and another for undo. undo() and redo() pass their ID and parameters to
 * origin.invoke or, when the ID is RUNNABLE, run the Runnable stored as the first parameter.
 * toString() builds a short label for the pair, resolving IDs to constant names by reflection and
 * rendering XmlObject parameters through an XmlCursor.
 */
package org.apache.xmlbeans.impl.undo;

import java.lang.reflect.Field;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class Invocation implements FunctionInvocation
{


    /**
     * Both parameter arrays are stored by reference, so later changes to them alter what undo and
     * redo replay.
     */
    public Invocation(Invokable origin,int redo, Object[] redoParameter, int undo, Object[] undoParameter)
    {
        super();
        this.origin = origin;
        this.redo = redo;
        this.undo = undo;
        this.redoParameter = redoParameter;
        this.undoParameter = undoParameter;
        

    }
    private Invokable origin;
    private int redo;
    private int undo;
    private Object[] undoParameter;
    private Object[] redoParameter;

    /* (non-Javadoc)
     * @see org.apache.xmlbeans.impl.undo.FunctionInvocation#undo()
     */
    public void undo()
    {
        // ID RUNNABLE means the single parameter is a Runnable to execute
        if (undo==RUNNABLE)
            ((Runnable)undoParameter[0]).run();
        else
            origin.invoke(undo, undoParameter);    
    }

    /* (non-Javadoc)
     * @see org.apache.xmlbeans.impl.undo.FunctionInvocation#redo()
     */
    public void redo()
    {
        // ID RUNNABLE means the single parameter is a Runnable to execute
        if (redo==RUNNABLE)
            ((Runnable)redoParameter[0]).run();
        else
        origin.invoke(redo,redoParameter);
        
    }
    
    /**
     * An append of "x" that leaves four elements shows as "ListUndo:____ADD
     * [x]____REMOVE_ON_POSITION [3]". Any throwable becomes a "To String failed" message instead
     * of escaping.
     */
    public String toString()
    {
        String[] classNameParts=null;Class clazz=null;
        try
        {
            StringBuffer res=new StringBuffer();
            if (origin!=null)
            {
                clazz=origin.getClass();
                // The class name is split on dots so the last piece serves as a short prefix; this
                // only runs when origin is set, which is why the return checks origin again before
                // indexing classNameParts.
                classNameParts=clazz.getName().split("[.]");
                res.append(getMethodName(clazz, redo)+" [");
            }
            else
                res.append("Runnable [");
            // The index is advanced inside the append, so the comma test already sees the next
            // index and no comma follows the last parameter.
            for (int i=0; i<redoParameter.length;)
            {
                // A failing parameter contributes its exception message, and the rest are still
                // listed.
                try { res.append(paramToString(redoParameter[i++]));} catch (Throwable e) {res.append(e.getMessage()+"");};
                res.append(i<redoParameter.length?",":"");
            }
            if (origin!=null)
                res.append("]____"+getMethodName(clazz, undo)+" [");
            else
                res.append("]____Runnable [");
            for (int i=0; i<undoParameter.length;)
            {
                try { res.append(paramToString(undoParameter[i++]));} catch (Throwable e) {res.append(e.getMessage()+"");};
                res.append(i<undoParameter.length?",":"");
            }

            res.append("]");
            String resStr = res.toString();
            // Only the body is cut to 100 characters; the class-name prefix is added afterwards
            // and is not counted.
            if (resStr.length()>100)
                resStr=resStr.substring(0,100)+"...";
            return (origin==null) ? resStr:classNameParts[classNameParts.length-1]+":____"+resStr;
            
        }catch (Throwable e)
        {
            return "To String failed: "+e.getMessage();
        }
    }
    /**
     * An XmlObject with a SHORT-NAME child shows as "SN:" plus that child's text, else as "Node:"
     * plus its node name. Other values use string concatenation, so null gives "null". The finally
     * block disposes the cursor on both return paths.
     */
    private String paramToString(Object object)
    {
        if (object instanceof XmlObject)
        {
            XmlCursor cursor=null;
            try {
                cursor = ((XmlObject)object).newCursor();
                if (cursor.toChild(XmlBeans.getQName("SHORT-NAME")))
                    return "SN:"+cursor.getTextValue();
            }
            finally{
                if (cursor!=null)
                    cursor.dispose();
            }
            return "Node:"+((XmlObject)object).getNodeName();
        }
         else
             return object+"";
    }
    /**
     * Walks from clazz up to, but not including, Object, checking each directly implemented
     * interface that extends Invokable for a public field whose int value equals the ID. For a
     * ListUndo, ID 2 yields "ADD"; with no match the result is like "5(NotFound)".
     */
    private String getMethodName(Class clazz,int invocationID)
    {
        Class actual=clazz;
        try{
        do
        {
            Class[] interfaces=actual.getInterfaces();
            for (int i=0; i<interfaces.length; i++)
            {
                Class interfaze = interfaces[i];
                if (Invokable.class.isAssignableFrom(interfaze))
                {
                    
                    Field[] fields = interfaze.getFields();
                    try {
                        for (int j=0; j<fields.length; j++)
                        {
                            // getInt(null) reads static fields; a non-int field throws here, which
                            // ends the scan of that interface after printing the trace.
                            if (fields[j].getInt(null)==invocationID)
                                return fields[j].getName();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
            }
        } while((actual=actual.getSuperclass())!=null && actual!=Object.class);
        }catch (Exception e){}
                
        return invocationID+"(NotFound)";
    }
	
}
