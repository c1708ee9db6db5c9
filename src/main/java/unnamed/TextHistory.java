package unnamed;

public final class TextHistory
{
    public final void add(String text)
    {
        history.add(text);
    }

    public final String current()
    {
        return (String)history.get(index);
    }

    public final String next()
    {
        if(history.size == 0)
            return null;
        index = (index + 1) % history.size;
        return (String)history.get(index);
    }

    public final String previous()
    {
        if(history.size == 0)
            return null;
        index--;
        if(index < 0)
            index = history.size - 1;
        return (String)history.get(index);
    }

    public ComponentStyle colors;
    public ObjectList history;
    public boolean enabled;
    public int pageSize;
    public int index;

    public TextHistory()
    {
        colors = new ComponentStyle();
        colors.textColor = 0xFFFF00FF;
        colors.borderColor = 0xFFFF00FF;
        history = new ObjectList();
        enabled = true;
        index = 0;
    }
}
