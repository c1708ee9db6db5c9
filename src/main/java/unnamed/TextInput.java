package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text input field with multi-tap phone keypad input.
 * Repeated presses of a key cycle through its characters; the pending
 * character is committed by a timeout, another key or the fire key.
 * Supports backspace, caps toggling and a popup showing the key's characters.
 */
public final class TextInput extends Component {

    /** Currently committed text. */
    public String text;

    /** Cached text width for fast positioning. */
    public int textWidth;

    /** Pending character of the current multi-tap cycle. */
    public String pendingChar;

    /** Characters of the current key row before the pending one (popup). */
    public String charsBefore;

    /** Characters of the current key row after the pending one (popup). */
    public String charsAfter;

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
    public boolean alwaysShowCaret;

    /** Whether the character popup is always drawn. */
    public boolean alwaysShowPopup;

    /** Style of the character popup. */
    public ComponentStyle popupStyle;

    /** Whether the character popup is enabled. */
    public boolean popupEnabled;

    /** Timer task for multi-tap character cycling. */
    public Scheduler timerTask;

    /** Remaining ticks before auto-commit. */
    public int commitTicks;

    /** Mask text for password display. */
    public String maskText = "********************";

    /** Text length before the last deletion. */
    public int lengthBeforeDelete = 0;

    /** When set, key input is ignored. */
    public boolean inputLocked = false;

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
    public static final byte[][] keyDigits = {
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
        this.pendingChar = "";
        this.charsBefore = "";
        this.charsAfter = "";
        this.charIndex = 0;
        this.cursorPos = 0;

        this.popupEnabled = false;

        this.popupStyle = new ComponentStyle();
        this.textBounds = new Rect();

        this.maxLength = 0;
        this.capsLock = false;
        this.lastKey = 0;
        this.capsKey = 9;
        this.symbolKey = 10;
        this.spaceKey = 11;
        this.commitTicks = 0;

        // A per-instance timer is created only when the event loop has no timer of its own.
        // Without it, multi-tap characters are committed only by keys.
        if (!EventLoop.isTimerEnabled()) {
            this.timerId = nextTimerId++;
            // Ids cycle 1000-1004. A sixth instance reuses 1000, and onTimer filters by this id.
            if (nextTimerId > 1004) {
                nextTimerId = 1000;
            }
            this.timerTask = Scheduler.getInstance(this.timerId);
            this.timerTask.target = this;
            // Ticks every 500 ms. With commitTicks at 2, a pending character commits 500-1000 ms
            // after the last press.
            this.timerTask.schedule(500L, true);
        }
    }

    /**
     * Set the committed text string and recalculate width.
     */
    public final void setText(String value) {
        this.text = value;
        // style.font must be set before setText is called.
        this.textWidth = this.style.font.getStringWidth(this.text, this.style.flags);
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
                // maskText has 20 characters, so masked text must stay at 20 or fewer, or
                // substring throws.
                int maskLength = text.length();
                TextPainter.drawInBoundsWithBackground(graphics,
                        maskText.substring(0, maskLength), bounds,
                        style.font, style.flags, style.fgColor, style.bgColor);

                // The width is taken from the mask, so the pending character and caret follow the
                // visible asterisks.
                textWidth = style.font.getStringWidth(
                        maskText.substring(0, maskLength), style.flags);
            } else {
                TextPainter.drawInBoundsWithBackground(graphics,
                        text, bounds,
                        style.font, style.flags, style.fgColor, style.bgColor);
            }
        }

        // Draw pending character to the right of committed text
        textBounds.copyFrom(bounds);
        // textBounds is scratch space. paintCaret moves y down by the ascent, and paintPopup's
        // below placement adds 2 to that, so the call order decides where the popup lands.
        textBounds.x += textWidth;

        if (pendingChar.length() > 0) {
            TextPainter.drawInBoundsWithBackground(graphics,
                    pendingChar, textBounds,
                    style.font, style.flags, style.selectedFgColor, style.bgColor);
        }


        boolean focused = parent != null && parent.getFocus() == this;

        if (alwaysShowCaret || focused) {
            paintCaret(graphics);
        }

        if (alwaysShowPopup || focused) {
            paintPopup(graphics);
        }
    }

    /**
     * Paint the popup with the current key's characters, the pending one highlighted.
     */
    private void paintPopup(Graphics graphics) {
        // No popup for a space, or when nothing follows the pending character: the last character
        // of a row, or digit mode, where charsAfter is always empty.
        if (popupEnabled && charsAfter.length() > 0 && !pendingChar.equals(" ")) {
            // Width of the characters before the pending one
            int beforeWidth = popupStyle.font.getStringWidth(charsBefore, 0);
            // Width of the pending character
            int pendingWidth = popupStyle.font.getStringWidth(pendingChar, 16777216);
            // Width of the characters after the pending one
            int afterWidth = popupStyle.font.getStringWidth(charsAfter, 0);
            // The pending character is measured with flag 16777216, the same flag used to draw it,
            // so the three widths add up to the drawn width.
            textBounds.width = beforeWidth + pendingWidth + afterWidth;
            textBounds.height = popupStyle.font.ascent;

            // Place above or below the field
            if ((this.popupStyle.flags & 2) > 0) {
                // Flag bit 2 places the popup one ascent above the field. Otherwise it goes 2
                // pixels below the current textBounds.y.
                textBounds.y = bounds.y - popupStyle.font.ascent;
            } else {
                textBounds.y += 2;
            }

            // Align the pending character with the caret
            if ((this.popupStyle.flags & 4) > 0) {
                // Flag bit 4 shifts the popup left by the width of charsBefore, so the pending
                // character sits at the caret x.
                textBounds.x -= popupStyle.font.getStringWidth(charsBefore, 0);
            }

            // Shift left if we're off-screen on the right side
            if ((textBounds.x + textBounds.width) >= (bounds.x + bounds.width)) {
                // Only the right edge is clamped. Example: x 100, width 30, field 0-128 gives 130
                // ≥ 128, so x becomes 98. The left edge may still go off-screen.
                textBounds.x += bounds.x + bounds.width
                        - (textBounds.x + textBounds.width);
            }

            // Draw background of widget
            graphics.setColor(popupStyle.bgColor);
            graphics.fillRect(textBounds.x, textBounds.y,
                    textBounds.width, textBounds.height);

            // Draw border of widget
            graphics.setColor(popupStyle.fgColor);
            // drawRect covers width + 1 by height + 1 pixels, so the border reaches one pixel past
            // the fill on the right and bottom.
            graphics.drawRect(textBounds.x, textBounds.y,
                    textBounds.width, textBounds.height);

            // Draw charsBefore
            TextPainter.drawInBoundsWithBackground(graphics,
                    charsBefore, textBounds, popupStyle.font,
                    0, popupStyle.disabledFgColor, popupStyle.selectedBgColor);

            // Move label to draw current highlight item
            textBounds.x += beforeWidth;
            TextPainter.drawInBoundsWithBackground(graphics,
                    pendingChar, textBounds, popupStyle.font,
                    16777216, popupStyle.selectedFgColor, popupStyle.selectedBgColor);

            // Move label to draw suffix item
            textBounds.x += pendingWidth;
            TextPainter.drawInBoundsWithBackground(graphics,
                    charsAfter, textBounds, popupStyle.font,
                    0, popupStyle.disabledFgColor, popupStyle.selectedBgColor);
        }
    }

    /**
     * Paint the cursor caret (short line below text).
     */
    private void paintCaret(Graphics graphics) {
        textBounds.y += style.font.ascent;
        graphics.setColor(style.fgColor);
        // The caret is 5 pixels long, from x to x + 4, on the baseline.
        graphics.drawLine(textBounds.x, textBounds.y,
                textBounds.x + 5 - 1, textBounds.y);
    }

    /**
     * Enable or disable the character popup; when enabled, its style is copied
     * from this field's style.
     */
    public final void setPopupEnabled(boolean enabled) {
        this.popupEnabled = enabled;
        if (enabled) {
            // The copy is taken once. Later changes to style do not reach the popup until it is
            // enabled again.
            popupStyle.copyFrom(this.style);
        }
    }

    /**
     * Handle key press - either commit current char then start new input,
     * or cycle through the current key's character set.
     */
    public final void handleKey(int keyCode) {
        if (inputLocked) {
            return;
        }

        byte[] charBuf = new byte[2];
        byte keyIndex = -1; // row of keyChars for this key, or -1 for none


        if (parent != null) {
            parent.requestRepaint();
        }

        switch (keyCode) {
            case 2048:
                // The space, caps and symbol keys toggle caps only when their row is 9, the empty
                // row. Otherwise they type from their row. The defaults send only 4096 to row 9.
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
                // While zeroKeyEnabled is set, this key is ignored; otherwise it deletes like
                // 33554432.
                if (GameView.zeroKeyEnabled) {
                    return;
                }
                // falls through to delete
            case 33554432:
                // The length is recorded before the delete and includes any pending character.
                lengthBeforeDelete = length();
                // A delete first discards the uncommitted character. Only when nothing is pending
                // does it remove the last committed one.
                if (pendingChar.length() > 0) {
                    pendingChar = "";
                    charsBefore = "";
                    charsAfter = "";
                } else {
                    if (cursorPos > 0) {
                        cursorPos--;
                    }
                    if (text.length() > 0) {
                        text = text.substring(0, text.length() - 1);
                        textWidth = style.font.getStringWidth(text, style.flags);
                    }
                }
                // After a delete the next press starts from the first character of its row, and
                // caps is off.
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
            // A different key commits the pending character before starting a new one. In mode 2
            // every press commits, so each press types exactly one digit.
            commitChar();
        }

        if (keyIndex == -1) {
            // Keys with no row stop here, after the commit above.
            return;
        }

        // Don't accept more input if we're at max length
        if (text.length() >= maxLength) {
            // Only committed text is counted, so cycling can still fill the last free slot.
            // maxLength starts at 0, which blocks all typing until it is set.
            return;
        }

        lastKey = keyCode;
        // Each press restarts the two-tick countdown, so rapid presses keep cycling.
        commitTicks = 2; // timer ticks before auto-commit

        if (keyMode == 2) {
            // Digit table: no popup
            if (keyDigits[keyIndex][charIndex] == '\0') {
                // In mode 2 the index is back at 0 after the commit above, so row 0 yields '1'.
                charIndex = 0;
            }
            charBuf[0] = keyDigits[keyIndex][charIndex];

            charsBefore = "";
            charsAfter = "";
        } else {
            // Normal mode: cycle through character array
            if (keyChars[keyIndex][charIndex] == '\0') {
                // Checked before reading. Row "abc2" gives a, b, c, 2 on successive presses, then
                // index 4 hits the terminator and wraps to 'a'.
                charIndex = 0; // wrap around to start of array
            }
            charBuf[0] = keyChars[keyIndex][charIndex];

            byte[] arr = keyChars[keyIndex];
            int next;

            if (popupEnabled) {
                // The length excludes the terminator. For "abc2\0" with charIndex 0: next is 1,
                // charsAfter is "bc2" and charsBefore is "". With charIndex 2, charsAfter is "2"
                // and charsBefore is "ab".
                next = charIndex + 1;
                // Suffix = remaining chars after current index
                charsAfter = new String(arr, next, arr.length - next - 1);

                charsBefore = charIndex != 0
                        ? new String(arr, 0, charIndex)
                        : "";
            }
        }
        charBuf[1] = '\0';

        pendingChar = new String(charBuf, 0, 1);

        // Apply case
        if (!capsLock || text.length() == 0 && keyMode == 4) {
            // The tables hold lowercase letters. Digits and symbols are unchanged by case
            // conversion.
            this.pendingChar = this.pendingChar.toLowerCase();
            this.charsBefore = this.charsBefore.toLowerCase();
            this.charsAfter = this.charsAfter.toLowerCase();
        }
        if (capsLock) {
            this.pendingChar = this.pendingChar.toUpperCase();
            this.charsBefore = this.charsBefore.toUpperCase();
            this.charsAfter = this.charsAfter.toUpperCase();
        }

        // Advanced after use, so the next press of the same key shows the following character.
        charIndex++;
    }

    /**
     * Commit the pending character into the text string.
     * Resets all pending state for the next character.
     */
    public final void commitChar() {
        if (pendingChar.length() > 0) {
            text = text + pendingChar;
            textWidth = style.font.getStringWidth(text, style.flags);

            pendingChar = "";
            charsBefore = "";
            charsAfter = "";
            charIndex = 0;
            cursorPos++;


            // Caps applies to one character only and is cleared by each commit.
            capsLock = false;
        }
    }

    /**
     * Timer tick - commits a pending space at once, other characters after the delay.
     */
    public final void onTimer(int timerId) {
        // All instances may share a dispatcher, so ticks for other ids are ignored.
        if (this.timerId != timerId) {
            return;
        }
        if (pendingChar.equals(" ")) {
            // A pending space commits on the next tick without waiting for commitTicks. The
            // countdown below then finds nothing pending.
            this.commitChar();
            requestRepaint();
        }
        if (commitTicks > 0) {
            commitTicks--;
            if (commitTicks <= 0) {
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
        // The pending part adds 0 or 1.
        return text.length() + pendingChar.length();
    }
}
