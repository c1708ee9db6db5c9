/*
 * A growable array that starts with 8 slots and doubles when full, so the ninth add grows it to
 * 16. Callers read size and elements directly; only the slots below size hold entries.
 */
package unnamed;

/**
 * A growable array of objects with a public size and elements.
 */
public final class ObjectList
{
    public Object[] elements = new Object[8];
    public int size;

    public final void add(Object o)
    {
        if(size == elements.length)
        {
            Object[] grown = new Object[size * 2];
            System.arraycopy(elements, 0, grown, 0, size);
            elements = grown;
        }
        elements[size++] = o;
    }

    public final Object get(int i)
    {
        return elements[i];
    }

    public final void clear()
    {
        // clear nulls the used slots so their objects can be collected; the grown capacity is
        // kept.
        for(int i = 0; i < size; i++)
            elements[i] = null;
        size = 0;
    }
}
