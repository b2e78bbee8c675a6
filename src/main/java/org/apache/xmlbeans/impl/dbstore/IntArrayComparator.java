package org.apache.xmlbeans.impl.dbstore;

import java.util.Comparator;

/**
 * Orders node IDs such as {1,4,2} level by level: the first differing level decides, and an ID
 * comes before the IDs below it ({1,4} before {1,4,2}). The maps of objects in memory are sorted
 * by it.
 */
public class IntArrayComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        int[] a = (int[]) o1;
        int[] b = (int[]) o2;
        for (int i = 0; i < a.length && i < b.length; i++)
        {
            if (a[i] != b[i])
                return a[i] < b[i] ? -1 : 1;
        }
        // Equal up to the shorter length means the shorter one sorts first: {1,4} against {1,4,2}
        // gives 2 - 3 = -1.
        return a.length - b.length;
    }
}
