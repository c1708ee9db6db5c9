package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text input field with multi-tap phone keypad input.
 * Repeated presses of a key cycle through its characters; the pending
 * character is committed by a timeout, another key or the fire key.
 * Supports backspace, caps toggling and a popup showing the key's characters.
 */
public final class TextInput extends MenuLayout {

    /** Currently committed text. */
    public String text;

    /** Cached text width for fast positioning. */
    public int textWidth;

    /** Pending character of the current multi-tap cycle. */
    public String prefix;

    /** Characters of the current key row before the pending one (popup). */
    public String currentChars;

    /** Characters of the current key row after the pending one (popup). */
    public String suffix;

    /** Index of the pending character within the current key row. */
    public int charIndex;

    /** Number of committed characters (cursor position). */
    public int cursorPos;

    /** Scratch bounds for the pending character, caret and popup. */
    public Rect textBounds;

    /** Input mode; 2 uses the digit table. */
    public int keyMode;

    /** Maximum text length. */
    public int maxLength;

    /** Last key pressed (for repeat detection). */
    public int lastKey;

    /** Timer ID for multi-tap timeout. */
    public int timerId;

    /** Whether to mask input (password mode). */
    public boolean masked;

    /** Whether caps is engaged for the next character. */
    public boolean capsLock;

    /** Whether the caret is always drawn. */
    public boolean showPrefix;

    /** Whether the character popup is always drawn. */
    public boolean showSuffix;

    /** Style for the character popup. */
    public ComponentStyle charStyle;

    /** Whether the character popup is enabled. */
    public boolean editing;

    /** Timer task for multi-tap character cycling. */
    public Scheduler timerTask;

    /** Remaining ticks before auto-commit. */
    public int repeatCount;

    /** Mask text for password display. */
    public String maskText = "********************";

    /** Text length before the last deletion. */
    public int lastIndex = 0;

    /** When set, key input is ignored. */
    public boolean dirty = false;

    /** Next available timer ID for new instances. */
    public static int nextTimerId = 1000;

    /**
     * Key-to-character mapping table. Each row holds the characters
     * cycled by one key, terminated by 0. Row 9 toggles caps.
     */
    public static final byte[][] keyChars = {
            {'1', '.', '@', '?', '!', '-', ',', '&', ':', '\'', '_', '/', '\\', '"', '\0'},
            {'a', 'b', 'c', '2', '\0'},
            {'d', 'e', 'f', '3', '\0'},
            {'g', 'h', 'i', '4', '\0'},
            {'j', 'k', 'l', '5', '\0'},
            {'m', 'n', 'o', '6', '\0'},
            {'p', 'q', 'r', 's', '7', '\0'},
            {'t', 'u', 'v', '8', '\0'},
            {'w', 'x', 'y', 'z', '9', '\0'},
            {'\0'},
            {'0', '*', '(', ')', '$', '%', '#', '+', '^', '<', '>', ';', '=', '\0'},
            {' ', '\0'},
            {'0', '\0'},
            {'*', '(', ')', '$', '%', '#', '+', '^', '<', '>', ';', '=', '\0'},
            {'0', ' ', '\0'},
            {' ', '*', '(', ')', '$', '%', '#', '+', '^', '<', '>', ';', '=', '\0'},
    };

    /**
     * Digit table used in mode 2.
     */
    public static final byte[][] keyCharsShift = {
            {'1', '\0'},
            {'2', '\0'},
            {'3', '\0'},
            {'4', '\0'},
            {'5', '\0'},
            {'6', '\0'},
            {'7', '\0'},
            {'8', '\0'},
            {'9', '\0'},
            {'\0', '\0'},
            {'0', '\0'},
            {' ', '\0'},
            {'0', '\0'},
            {'\0', '\0'},
            {'0', '\0'},
            {' ', '\0'}
    };

    /** Key row used for key code 4096. */
    public byte capsKey;
    /** Key row used for key code 4194304. */
    public byte symbolKey;
    /** Key row used for key code 2048. */
    public byte spaceKey;

    /**
     * Constructor.
     */
    public TextInput(StackScreen screen) {
        super(screen);
        this.text = "";
        this.textWidth = 0;
        this.prefix = "";
        this.currentChars = "";
        this.suffix = "";
        this.charIndex = 0;
        this.cursorPos = 0;

        this.editing = false;

        this.charStyle = new ComponentStyle();
        this.textBounds = new Rect();

        this.maxLength = 0;
        this.capsLock = false;
        this.lastKey = 0;
        this.capsKey = 9;
        this.symbolKey = 10;
        this.spaceKey = 11;
        this.repeatCount = 0;

        if (!EventLoop.isTimerEnabled()) {
            this.timerId = nextTimerId++;
            if (nextTimerId > 1004) {
                nextTimerId = 1000;
            }
            this.timerTask = Scheduler.getInstance(this.timerId);
            this.timerTask.target = this;
            this.timerTask.schedule(500L, true);
        }
    }

    /**
     * Set the committed text string and recalculate width.
     */
    public final void setText(String value) {
        this.text = value;
        this.textWidth = this.style.theme.getStringWidth(this.text, this.style.style);
    }

    /**
     * Paint the text field: committed text, pending character, caret and popup.
     */
    public final void paint(Graphics graphics) {
        if (!visible) {
            return;
        }
        if (text.length() > 0) {
            if (masked) {
                int measure = text.length();
                TextPainter.drawInBoundsWithFlags(graphics,
                        maskText.substring(0, measure), bounds,
                        style.theme, style.style, style.backColor, style.textColor);

                textWidth = style.theme.getStringWidth(
                        maskText.substring(0, measure), style.style);
            } else {
                TextPainter.drawInBoundsWithFlags(graphics,
                        text, bounds,
                        style.theme, style.style, style.backColor, style.textColor);
            }
        }

        // Draw pending character to the right of committed text
        textBounds.copyFrom(bounds);
        textBounds.x += textWidth;

        if (prefix.length() > 0) {
            TextPainter.drawInBoundsWithFlags(graphics,
                    prefix, textBounds,
                    style.theme, style.style, style.offsetX, style.textColor);
        }


        boolean focused = parent != null && parent.getActiveScreen() == this;

        if (showPrefix || focused) {
            paintCaret(graphics);
        }

        if (showSuffix || focused) {
            paintPrefixSuffix(graphics);
        }
    }

    /**
     * Paint the popup with the current key's characters, the pending one highlighted.
     */
    private void paintPrefixSuffix(Graphics graphics) {
        if (editing && suffix.length() > 0 && !prefix.equals(" ")) {
            // Width of the characters before the pending one
            int xpos = charStyle.theme.getStringWidth(currentChars, 0);
            // Width of the pending character
            int cursorGap = charStyle.theme.getStringWidth(prefix, 16777216);
            // Width of the characters after the pending one
            int charSize = charStyle.theme.getStringWidth(suffix, 0);
            textBounds.width = xpos + cursorGap + charSize;
            textBounds.height = charStyle.theme.ascent;

            // Place above or below the field
            if ((this.charStyle.style & 2) > 0) {
                textBounds.y = bounds.y - charStyle.theme.ascent;
            } else {
                textBounds.y += 2;
            }

            // Align the pending character with the caret
            if ((this.charStyle.style & 4) > 0) {
                textBounds.x -= charStyle.theme.getStringWidth(currentChars, 0);
            }

            // Shift left if we're off-screen on the right side
            if ((textBounds.x + textBounds.width) >= (bounds.x + bounds.width)) {
                textBounds.x += bounds.x + bounds.width
                        - (textBounds.x + textBounds.width);
            }

            // Draw background of widget
            graphics.setColor(charStyle.textColor);
            graphics.fillRect(textBounds.x, textBounds.y,
                    textBounds.width, textBounds.height);

            // Draw border of widget
            graphics.setColor(charStyle.backColor);
            graphics.drawRect(textBounds.x, textBounds.y,
                    textBounds.width, textBounds.height);

            // Draw currentChars
            TextPainter.drawInBoundsWithFlags(graphics,
                    currentChars, textBounds, charStyle.theme,
                    0, charStyle.limit, charStyle.borderColor);

            // Move label to draw current highlight item
            textBounds.x += xpos;
            TextPainter.drawInBoundsWithFlags(graphics,
                    prefix, textBounds, charStyle.theme,
                    16777216, charStyle.offsetX, charStyle.borderColor);

            // Move label to draw suffix item
            textBounds.x += cursorGap;
            TextPainter.drawInBoundsWithFlags(graphics,
                    suffix, textBounds, charStyle.theme,
                    0, charStyle.limit, charStyle.borderColor);
        }
    }

    /**
     * Paint the cursor caret (short line below text).
     */
    private void paintCaret(Graphics graphics) {
        textBounds.y += style.theme.ascent;
        graphics.setColor(style.backColor);
        graphics.drawLine(textBounds.x, textBounds.y,
                textBounds.x + 5 - 1, textBounds.y);
    }

    /**
     * Enable or disable the character popup; when enabled, its style is copied
     * from this field's style.
     */
    public final void setEditing(boolean editing) {
        this.editing = editing;
        if (editing) {
            charStyle.copyFrom(this.style);
        }
    }

    /**
     * Handle key press - either commit current char then start new input,
     * or cycle through the current key's character set.
     */
    public final void handleKey(int keyCode) {
        if (dirty) {
            return;
        }

        byte[] charBuf = new byte[2];
        byte keyIndex = -1; // row of keyChars for this key, or -1 for none


        if (parent != null) {
            parent.requestRepaint();
        }

        switch (keyCode) {
            case 2048:
                if ((keyIndex = spaceKey) == 9) {
                    this.commitChar();
                    capsLock = !capsLock;
                    return;
                }
                break;
            case 4096:
                if ((keyIndex = capsKey) == 9) {
                    this.commitChar();
                    capsLock = !capsLock;
                    return;
                }
                break;
            case 8192:
                keyIndex = 8;
                break;
            case 16384:
                keyIndex = 7;
                break;
            case 32768:
                keyIndex = 6;
                break;
            case 65536:
                keyIndex = 5;
                break;
            case 131072:
                keyIndex = 4;
                break;
            case 262144:
                keyIndex = 3;
                break;
            case 524288:
                keyIndex = 2;
                break;
            case 1048576:
                keyIndex = 1;
                break;
            case 2097152:
                keyIndex = 0;
                break;
            case 4194304:
                if ((keyIndex = symbolKey) == 9) {
                    this.commitChar();
                    capsLock = !capsLock;
                    return;
                }
                break;
            case 16777216:
                if (GameView.zeroKeyEnabled) {
                    return;
                }
                // falls through to delete
            case 33554432:
                lastIndex = length();
                if (prefix.length() > 0) {
                    prefix = "";
                    currentChars = "";
                    suffix = "";
                } else {
                    if (cursorPos > 0) {
                        cursorPos--;
                    }
                    if (text.length() > 0) {
                        text = text.substring(0, text.length() - 1);
                        textWidth = style.theme.getStringWidth(text, style.style);
                    }
                }
                capsLock = false;
                charIndex = 0;
                return;
            case 67108864:
                this.commitChar();
                return;
            default:
                break;
        }

        // Another key pressed (mode 2 always commits)
        if (lastKey != keyCode || keyMode == 2) {
            commitChar();
        }

        if (keyIndex == -1) {
            return;
        }

        // Don't accept more input if we're at max length
        if (text.length() >= maxLength) {
            return;
        }

        lastKey = keyCode;
        repeatCount = 2; // timer ticks before auto-commit

        if (keyMode == 2) {
            // Digit table: no popup
            if (keyCharsShift[keyIndex][charIndex] == '\0') {
                charIndex = 0;
            }
            charBuf[0] = keyCharsShift[keyIndex][charIndex];

            currentChars = "";
            suffix = "";
        } else {
            // Normal mode: cycle through character array
            if (keyChars[keyIndex][charIndex] == '\0') {
                charIndex = 0; // wrap around to start of array
            }
            charBuf[0] = keyChars[keyIndex][charIndex];

            byte[] arr = keyChars[keyIndex];
            int next;

            if (editing) {
                next = charIndex + 1;
                // Suffix = remaining chars after current index
                suffix = new String(arr, next, arr.length - next - 1);

                currentChars = charIndex != 0
                        ? new String(arr, 0, charIndex)
                        : "";
            }
        }
        charBuf[1] = '\0';

        prefix = new String(charBuf, 0, 1);

        // Apply case
        if (!capsLock || text.length() == 0 && keyMode == 4) {
            this.prefix = this.prefix.toLowerCase();
            this.currentChars = this.currentChars.toLowerCase();
            this.suffix = this.suffix.toLowerCase();
        }
        if (capsLock) {
            this.prefix = this.prefix.toUpperCase();
            this.currentChars = this.currentChars.toUpperCase();
            this.suffix = this.suffix.toUpperCase();
        }

        charIndex++;
    }

    /**
     * Commit the pending character into the text string.
     * Resets all pending state for the next character.
     */
    public final void commitChar() {
        if (prefix.length() > 0) {
            text = text + prefix;
            textWidth = style.theme.getStringWidth(text, style.style);

            prefix = "";
            currentChars = "";
            suffix = "";
            charIndex = 0;
            cursorPos++;


            capsLock = false;
        }
    }

    /**
     * Timer tick - commits a pending space at once, other characters after the delay.
     */
    public final void onTimer(int timerId) {
        if (this.timerId != timerId) {
            return;
        }
        if (prefix.equals(" ")) {
            this.commitChar();
            requestRepaint();
        }
        if (repeatCount > 0) {
            repeatCount--;
            if (repeatCount <= 0) {
                this.commitChar();
                requestRepaint();
            }
        }
    }

    /**
     * Cancel the multi-tap timer.
     */
    public final void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Flush (commit) the pending character.
     */
    public final void flush() {
        commitChar();
    }

    /**
     * Get the total length (committed text + pending character).
     */
    public final int length() {
        return text.length() + prefix.length();
    }
}
