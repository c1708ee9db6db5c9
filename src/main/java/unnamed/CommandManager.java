/*
 * Presents two soft-key menu items (a right one and a left one) in one of two modes: as native
 * MIDP Commands on the GameView, or as self-drawn MenuItems placed with preset bounds and styles.
 * All state is static and shared. setup must run first (on the instance from getInstance) to
 * choose the mode and size the item array. setItem then fills slots, and setSlots picks which
 * indices are shown. In native mode, commandAction turns the two command types into posted events;
 * otherwise paint draws the chosen items.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandManager extends Component implements CommandListener
{
    /**
     * Only stores the references; setItem copies from them later, so these must be set before any
     * self-drawn item is added.
     */
    public static void setStyles(Rect rightBounds, ComponentStyle rightStyle, Rect leftBounds, ComponentStyle leftStyle)
    {
        rightKeyBounds = rightBounds;
        leftKeyStyle = leftStyle;
        rightKeyStyle = rightStyle;
        leftKeyBounds = leftBounds;
    }

    /**
     * In native mode the item gets a Command whose type follows item.positive (OK or EXIT) and its
     * icon is cleared. Otherwise the right (positive) or left preset is copied into the item's own
     * style and bounds, so later preset changes do not affect it.
     */
    public static MenuItem setItem(MenuItem item, int i)
    {
        items[i] = item;
        if(useCommands)
        {
            item.icon = null;
            item.command = new Command(item.label, item.positive ? Command.OK : Command.EXIT, 1);
        } else
        if(item.positive)
        {
            item.style.copyFrom(rightKeyStyle);
            item.bounds.copyFrom(rightKeyBounds);
        } else
        {
            item.style.copyFrom(leftKeyStyle);
            item.bounds.copyFrom(leftKeyBounds);
        }
        return item;
    }

    public static void setItemImage(int i, Image image)
    {
        items[i].icon.setImage(image);
    }

    /**
     * Posts event type 8 carrying the same value in both parameters; these are the values
     * ExtrasMenu.handleKey switches on. Other command types are ignored.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command.getCommandType() == Command.OK)
        {
            EventLoop.post(8, 0x800000, 0x800000);
            return;
        }
        if(command.getCommandType() == Command.EXIT)
            EventLoop.post(8, 0x1000000, 0x1000000);
    }

    public final void setup(GameView _app, boolean nativeCommands, int itemCount)
    {
        app = _app;
        useCommands = nativeCommands;
        if(useCommands)
            app.setCommandListener(this);
        items = new MenuItem[itemCount];
    }

    public final void paint(Graphics graphics)
    {
        // Native commands are drawn by the platform, so nothing is painted here; -1 marks an empty
        // slot.
        if (useCommands) {
            return;
        }
        if (leftSlot != -1) {
            items[leftSlot].paint(graphics);
        }
        if (rightSlot != -1) {
            items[rightSlot].paint(graphics);
        }
    }

	/**
	 * Self-drawn mode just records the slot and repaints, which needs getInstance to have run
	 * first. Native mode removes the old command only when it changes and adds the new one only
	 * when it differs. For example, with leftSlot 2: slot 2 does nothing, and slot -1 removes
	 * items[2].command and adds nothing. Platform exceptions are swallowed, so the slot is updated
	 * regardless.
	 */
	private static final void setLeftSlot(int slot)
	{
		if(!useCommands)
		{
			leftSlot = slot;
			instance.requestRepaint();
			return;
		}
		boolean changed = leftSlot != -1 && leftSlot != slot;
		if(changed)
			try
			{
				app.removeCommand(items[leftSlot].command);
			}
			catch(Exception ex) { }
		if(slot != -1 && leftSlot != slot)
			try
			{
				app.addCommand(items[slot].command);
			}
			catch(Exception ex) { }
		leftSlot = slot;
	}

	/**
	 * Mirrors setLeftSlot for the right slot, with the same rules.
	 */
	private static final void setRightSlot(int slot)
	{
		if(!useCommands)
		{
			rightSlot = slot;
			instance.requestRepaint();
			return;
		}
		boolean changed = rightSlot != -1 && rightSlot != slot;
		if(changed)
			try
			{
				app.removeCommand(items[rightSlot].command);
			}
			catch(Exception ex) { }
		if(slot != -1 && rightSlot != slot)
			try
			{
				app.addCommand(items[slot].command);
			}
			catch(Exception ex) { }
		rightSlot = slot;
	}

    public static final void setSlots(int right, int left)
    {
        setRightSlot(right);
        setLeftSlot(left);
    }

    public static int getRightSlot()
    {
        return rightSlot;
    }

    public static int getLeftSlot()
    {
        return leftSlot;
    }

    /**
     * Slots start empty (-1), so paint and the slot setters do nothing until setSlots is called.
     */
    private CommandManager()
    {
        super(null);
        instance = this;
        leftSlot = -1;
        rightSlot = -1;
    }

    public static CommandManager getInstance()
    {
        if(instance == null)
            instance = new CommandManager();
        return instance;
    }

    public static GameView app;
    public static boolean useCommands;
    public static MenuItem items[];
    public static Rect rightKeyBounds;
    public static Rect leftKeyBounds;
    public static ComponentStyle rightKeyStyle;
    public static ComponentStyle leftKeyStyle;
    private static CommandManager instance;
    public static int leftSlot;
    public static int rightSlot;
}
