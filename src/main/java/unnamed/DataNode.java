/*
 * Parses a byte array in a zero-terminated tree format into DataNode trees and finds children by
 * numeric type. parse skips a leading header, then sends each record, by its first byte, to
 * parseBranch or parseLeaf. These recurse, add nodes to the parent's child list and return the
 * index of the zero byte that closed the record, so the caller steps past it. Branches own a child
 * list; leaves hold a string value instead.
 */
package unnamed;

public final class DataNode
{
	private DataNode(byte type, boolean createList)
	{
        // Java bytes are signed, so a type byte of 0x81 arrives as -127 and is shifted to 129,
        // keeping types in 0..255 to match the int ids passed to findChild.
        int unsignedType = type;
        if( type < 0 )
        {
        	unsignedType = 256 + unsignedType; 
        }
        this.type = unsignedType;
        if( createList )
        {
        	this.children = new ObjectList();
        }
    }
    

	private int type;
    public String value;
    private ObjectList children;
    public final int getIntValue()
    {
    	// A missing or empty value reads as -1; any other text goes to Integer.parseInt, which
    	// throws on non-numeric text.
    	if( value == null || value.length() == 0 )
    	{
    		return -1;
    	}
    	return Integer.parseInt(value);
    }
    public final DataNode findChild(int id)
    {
        return findChildAfter(id, null);
    }
    public final DataNode findChildAfter(int id, DataNode after)
    {
        // if after is null then start from the start
        int i = 0;
        // Children up to and including after are skipped by identity; if after is not a child, i
        // reaches size and null is returned.
        if(after != null)
        {
            for (; i < children.size; i++)
            {
                // did we find 'after' yet?
                if ((DataNode)children.get(i) == after)
                {
                    // move to the next child and stop
                    i++;
                    break;
                }
            }
        }

        // search for the desired type
        for (; i < children.size; i++)
        {
            if (((DataNode)(children.get(i))).type == id)
                return ((DataNode)(children.get(i)));
        }
        
        return null;
    }
    public final String toString()
    {
    	return "";
    }
    private static final int findTerminator(byte[] data, int pos)
    {
        while (pos < data.length && data[pos] != 0)
            pos++;
        return pos;
    }
    public static final DataNode parse(byte[] data) throws Exception
    {
        try
        {
            // Root has no name or type so just make it up
            DataNode root = new DataNode((byte)0, true);
            // Everything up to and including the first zero byte is a header and is not parsed.
            int pos = findTerminator(data, 0) + 1;
            while (pos < data.length)
            {
            	if( data[pos] == 0 )
            	{
            		break;
            	}
                // A negative byte (high bit set) opens a branch, and a byte of 1..127 opens a
                // leaf.
                if (data[pos] > 127 || data[pos] <= 0)
                {
                    pos = parseBranch(root, data, pos);
                }
                else
                {
                    pos = parseLeaf(root, data, pos);
                }
                // Step past the zero byte that ended the record.
                pos++;
            }

            return root;
        }
        catch (Exception e)
        {
        	throw new Exception("Data not properly formatted!\n" + "Raw Data:\n" + new String(data));
        }
    }
    private static final int parseLeaf(DataNode parent, byte[] data, int pos)
    {
        // get the type of leaf
        byte type = data[pos++];

        // find the end
        int end = findTerminator(data, pos);
        int size = end - pos;
        byte[] valueBytes = new byte[size];
        System.arraycopy(data, pos, valueBytes, 0, end - pos);

        // associate with a leaf
        DataNode leaf = new DataNode(type, false);
        leaf.value = new String(valueBytes);

        // attach
        parent.children.add(leaf);

        return end;
    }
    /**
     * For the bytes 0x81 0x05 '4' '2' 0 0, a branch of type 129 gets a leaf of type 5 valued "42".
     * The leaf returns the index of its zero, the loop steps past it, and the second zero closes
     * the branch.
     */
    private static final int parseBranch(DataNode parent, byte[] data, int pos)
    {
        // Create a node
        DataNode node = new DataNode(data[pos], true);
        parent.children.add(node);
        // find the end
        pos++;
        while (pos < data.length)
        {
        	if( data[pos] == 0 )
        	{
        		return pos;
        	}
            if (data[pos] > 127 || data[pos] <= 0)
            {
                pos = parseBranch(node, data, pos);
            }
            else
            {
                pos = parseLeaf(node, data, pos);
            }
            pos++;
        }
        return data.length;
    }
}
