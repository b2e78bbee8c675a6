package org.apache.xmlbeans.impl.dbstore;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The idea is to use a single static one individual for every DBHook.
 *
 */
public class ObjectsInMemory extends TreeMap {
    /**
     * Map keys are int[] ID paths ordered by the comparator given; values are WeakReferences, so
     * registering an object does not keep it alive.
     */
    static final long serialVersionUID = 0l;
    DBHook hook;
    Comparator comp;

    /** Creates a new instance of ObjectsInMemory */
    ObjectsInMemory(Comparator comp) {
        super(comp);
        this.comp = comp;
    }

    /** register things by their id as key. */
    void register(int[] idAsKey, Object objectToRegister) {
        // Objects reclaimed by the garbage collector leave null referents, which insert and delete
        // then drop from the map.
        WeakReference wRef = new WeakReference(objectToRegister);
        // A second registration with an equal ID replaces the earlier entry.
        put(idAsKey, wRef);
    }

    /**
     * Operation 0 is an insert and 1 a delete; any other code does nothing. The hook is kept for
     * the swap of the new map that follows.
     */
    void adjustDB(int[] id, int changeOperation, DBHook dbHook) {
        this.hook = dbHook;
        switch (changeOperation) {
        case 0 :
            insert(id);
            break;
        case 1 :
            delete(id);
            break;
        default:
        }
    }

    void insert(int[] id) {
        System.out.println("insert");
        ObjectsInMemory tm = new ObjectsInMemory(this.comp);
        tm.putAll(tailMap(id));  // all have to be changed

        // Copies the part of this map below id into the hook's new map.
        this.hook.getObjectsInMemoryNew().putAll(headMap(id));
        // Only the last level of the ID path is adjusted, the one at the changed node's depth, and
        // only for the changed node's later siblings and what lies below them.
        int position = id.length - 1;
        String parent = DBHook.IDArrayToString(id).substring(0, DBHook.IDArrayToString(id).lastIndexOf('.') + 1);
        for (Iterator i = tm.values().iterator(); i.hasNext();) {
            WeakReference wr = (WeakReference) i.next();
            Object o = wr == null ? null : wr.get();
            if (o != null) {
                if (o instanceof Zobj) {
                    Zobj zo = (Zobj) o;
                    if (DBHook.IDArrayToString(zo.getMyID()).startsWith(parent))
                        zo.getMyID()[position] = zo.getMyID()[position] + 1;
                    zo.getMyDBHook().getObjectsInMemoryNew().register(zo.getMyID(), zo);
                }
                else {
                    ZCursor zc = (ZCursor) o;
                    if (DBHook.IDArrayToString(zc.getMyID()).startsWith(parent))
                        zc.getMyID()[position] = zc.getMyID()[position] + 1;
                    zc.getMyDBHook().getObjectsInMemoryNew().register(zc.getID(), zc);
                }
            }
            else {
                // clean up, GC is already there!
                i.remove();
            }
        }
        hook.setObjectInMemory(hook.getObjectsInMemoryNew());     //Now we have just the right new objects
        hook.setObjectsInMemoryNew(new ObjectsInMemory(this.comp));
    }

    /**
     * Mirrors insert; entries with the deleted ID or one below it are removed, the others are
     * registered again.
     */
    void delete(int[] id) {
        System.out.println("delete");
        ObjectsInMemory tm = new ObjectsInMemory(this.comp);
        tm.putAll(tailMap(id));

        this.hook.getObjectsInMemoryNew().putAll(headMap(id));
        int position = id.length - 1;
        String parent = DBHook.IDArrayToString(id).substring(0, DBHook.IDArrayToString(id).lastIndexOf('.') + 1);
        for (Iterator i = tm.values().iterator(); i.hasNext();) {
            WeakReference wr = (WeakReference) i.next();
            Object o = wr == null ? null : wr.get();
            if (o != null) {
                if (o instanceof Zobj) {
                    Zobj zo = (Zobj) o;
                    // The dots keep "1.1" from matching "1.10".
                    if ((DBHook.IDArrayToString(zo.getMyID()) + ".").startsWith(DBHook.IDArrayToString(id) + ".")) {
                        i.remove();
                    }
                    else {
                        if (DBHook.IDArrayToString(zo.getMyID()).startsWith(parent))
                            zo.getMyID()[position] = zo.getMyID()[position] - 1;
                        zo.getMyDBHook().getObjectsInMemoryNew().register(zo.getMyID(), zo);
                    }
                }
                else {
                    ZCursor zc = (ZCursor) o;
                    if ((DBHook.IDArrayToString(zc.getMyID()) + ".").startsWith(DBHook.IDArrayToString(id) + ".")) {
                        i.remove();
                    }
                    else {
                        if (DBHook.IDArrayToString(zc.getMyID()).startsWith(parent))
                            zc.getMyID()[position] = zc.getMyID()[position] - 1;
                        zc.getMyDBHook().getObjectsInMemoryNew().register(zc.getID(), zc);
                    }
                }
            }
            else {
                // clean up, GC is already there!
                i.remove();
            }
        }
        hook.setObjectInMemory(hook.getObjectsInMemoryNew());     //Now we have just the right new objects
        hook.setObjectsInMemoryNew(new ObjectsInMemory(this.comp));
    }

}
