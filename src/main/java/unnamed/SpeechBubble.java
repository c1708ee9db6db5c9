/*
 * Draws a text bubble with rounded corners and a tail sprite pointing out from one side.
 * setPosition stores the requested bounds and places the tail according to pointerSide. layout
 * then fits the text, widening the bubble by 30 when lines overflow, and shrinks its height to the
 * text. setText lays out, shows the bubble and, for timed bubbles, restarts a 1-second repeating
 * timer whose ticks count down from 4 before hiding it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpeechBubble extends TextArea implements GameConstants
{
  public Rect bubbleBounds;
  public Rect tailBounds;
  
  public byte pointerSide;
  public int timerId;
  public boolean timed;
  public int onscreenCountdown;
  public int pointerOffset = 0;
  public Rect savedBounds;
  
  public Scheduler timer;
  /**
   * Timed bubbles draw ids 5201 to 5226 from this shared counter, 26 in all, so the 27th timed
   * bubble reuses 5201.
   */
  public static int nextTimerId = 5201;
  
  public SpeechBubble(StackScreen screen, BitmapFont font, boolean timed)
  {
    super(screen);
    
    style.bgColor = 0xFFFFFFFF;
    style.fgColor = 0xFF000000;
    style.selectedFgColor = style.fgColor;
    style.selectedBgColor = style.bgColor;
    style.flags = 196612;
    style.transparent = false;
    
    style.font = font;
    // This writes -1 into the font object itself, and layout reads it back as the bubble's line
    // spacing.
    style.font.lineSpacing = 0xFFFFFFFF;
    padding = 2;
    
    bubbleBounds = new Rect();
    
    savedBounds = new Rect();
    tailBounds = new Rect();
    
    this.timed = timed;
    onscreenCountdown = 0;
    
    if (this.timed)
    {
      // Each timed bubble takes its own timer id from the shared counter, which wraps around.
      this.timerId = nextTimerId++;
      if (nextTimerId > 5226)
	nextTimerId = 5201;
      this.timer = Scheduler.getInstance(timerId);
      this.timer.target = this;
    }
  }
  
  public final void setPosition(Rect r, SpriteSheet s, byte pointerSide)
  {
    if(s != null)
      icon = s;
    if (r != null)
    {
      savedBounds.copyFrom(r);
      super.setBounds(r);
    }
    // The tail sprite is split into 4 frames, one for each pointerSide 0 to 3, which paint draws
    // by index.
    icon.setFrames(4);
    this.pointerSide = pointerSide;
    // The tail starts from the bubble box of the previous layout, and layout later replaces only
    // the tail's y.
    tailBounds.x = bubbleBounds.x;
    tailBounds.y = bubbleBounds.y;
    
    tailBounds.width = icon.frameWidth;
    tailBounds.height = icon.frameHeight;
    
    switch (this.pointerSide)
    {
    default:
        tailBounds.x += 17;
        tailBounds.y += 30;
      break;
      
    case 1:
      tailBounds.x -= 9;
      // Side 1 puts the tail 9 pixels left of the bubble, centred on its height plus
      // pointerOffset: a height of 40 and a tail of 10 give y + 20 - 5 = y + 15.
      tailBounds.y += (pointerOffset + (bounds.height >> 1)) - (tailBounds.height>>1);
      break;
      
    case 2:
      tailBounds.x += bounds.width;
      tailBounds.y += (pointerOffset + (bounds.height >> 1)) - (tailBounds.height>>1);
      break;
      
    case 3:
      tailBounds.x += bounds.width;
      tailBounds.x -= 4;
      tailBounds.y += bubbleBounds.height - tailBounds.height;
      break;
    }
  }
  
  public final void countDown()
  {
    if(onscreenCountdown > 0)
    {
      onscreenCountdown--;
      // The bubble hides on the fourth tick after setText, about 4 seconds with 1-second ticks,
      // and its timer stops with it.
      if(onscreenCountdown <= 0)
      {
        visible = false;
        if (timed)
	        stopTimer();
      }
    }
  }
  
  public final void setText(String s)
  {
    this.text = s;
    layout();
    visible = true;
    onscreenCountdown = 4;
    
    //If we already have a timer going for it, cancel that timer.
    stopTimer();
    startTimer();
  }
  
  private void stopTimer()
  {
    if (timed)
    {
      timer.cancel();
    }
  }
  
  private void startTimer()
  {
    if (timed)
    {
      timer.schedule(1000, true);
    }
  }
  
  private void layoutText()
  {
    textRect.x = (bounds.x + padding);
    textRect.y = (bounds.y + padding);
    textRect.width = (bounds.width - (padding<<1));
    textRect.height = (bounds.height - (padding<<1));
    
    lines = TextLayout.layout(text, style.font, textRect.width, style.flags);
    // lines[0].length is the number of laid-out lines; clamping visibleLines keeps rendering from
    // asking for more lines than exist.
    lineCount = lines[0].length;
    if (visibleLines > lineCount)
      visibleLines = lineCount;
  }
  
  public final void layout()
  {
    // Start again from the original bounds, which may have been widened by an earlier layout.
    bounds.copyFrom(savedBounds);
    
    lineSpacing = style.font.lineSpacing;
    visibleLines = getVisibleLines();
    layoutText();
    
    //If the text does not fit, widen the bubble and redo the layout
    if (lineCount > visibleLines)
    {
      bounds.width += 30;
      // A right-side tail keeps the bubble's right edge fixed, because x moves left by the same
      // 30.
      if (pointerSide == 2)
        bounds.x -= 30;
      
      layoutText();
    }
    
    bubbleBounds.copyFrom(bounds);
    
    // Two visible lines with ascent 10 and spacing -1 use 2 * 9 = 18 pixels.
    int heightUsedByText = (visibleLines * (style.font.ascent + lineSpacing));
    // Sides 0 and 3 pin the text to the bottom of the area and shrink the bubble around it with a
    // 2-pixel margin; sides 1 and 2 centre the text only when it is shorter than the area.
    switch (pointerSide)
    {
    case 0:
        textRect.y = textRect.y + textRect.height - heightUsedByText;
        textRect.height = heightUsedByText;
        
        bubbleBounds.y = textRect.y - 2;
        bubbleBounds.height = textRect.height + 4;
        
        tailBounds.y = bubbleBounds.y + bubbleBounds.height;
      break;
      
    case 1:
    case 2:
      if (heightUsedByText < textRect.height)
      {
        textRect.y = (textRect.y + (textRect.height>>1)) - (heightUsedByText>>1);
        textRect.height = heightUsedByText;
      }
          
      bubbleBounds.y = textRect.y - 2;
      bubbleBounds.height = textRect.height + 4;
      
      tailBounds.y = (textRect.y + ((textRect.height - tailBounds.height) / 2));
      break;
      
    case 3:
      textRect.y = (textRect.y + textRect.height) - heightUsedByText;
      textRect.height = heightUsedByText;
      
      bubbleBounds.y = textRect.y - 2;
      bubbleBounds.height = textRect.height + 4;
      
      tailBounds.y = bubbleBounds.y + bubbleBounds.height - tailBounds.height + 3;
      break;
    }
    
  }
  
  public final void paint(Graphics g)
  {
     if (visible)
    {
      // The border sits one pixel outside bubbleBounds; the edge lines stop 2 pixels short of each
      // corner, and the two corner colour passes fill those gaps.
      int x1 = bubbleBounds.x - 1;
      int x2 = bubbleBounds.x + bubbleBounds.width;
      int y1 = bubbleBounds.y - 1;
      int y2 = bubbleBounds.y + bubbleBounds.height;
      
      //draw white node box with black border
      g.setColor(-1);
      g.fillRect(x1 + 1, y1 + 1, bubbleBounds.width, bubbleBounds.height); //fill
      g.setColor(-16777216);
      g.drawLine(x1 + 2, y1,     x2 - 2, y1);      //top
      g.drawLine(x1 + 2, y2,     x2 - 2, y2);      //bottom
      g.drawLine(x1,     y1 + 2, x1,     y2 - 2);  //left
      g.drawLine(x2,     y1 + 2, x2,     y2 - 2);  //right
      //draw corners
      g.setColor(-14935012);
      g.drawLine(x1,     y1 + 1, x1 + 1, y1);          //upper left outer
      g.drawLine(x1,     y2 - 1, x1 + 1, y2);          //lower left outer
      g.drawLine(x2,     y1 + 1, x2 - 1, y1);          //upper right outer
      g.drawLine(x2,     y2 - 1, x2 - 1, y2);          //lower right outer
      g.setColor(-16514044);
      g.drawLine(x1 + 1, y1 + 1, x1 + 1, y1 + 1);      //upper left inner
      g.drawLine(x1 + 1, y2 - 1, x1 + 1, y2 - 1);      //lower left inner
      g.drawLine(x2 - 1, y1 + 1, x2 - 1, y1 + 1);      //upper right inner
      g.drawLine(x2 - 1, y2 - 1, x2 - 1, y2 - 1);      //lower right inner
      
      //draw speech bubble tail sprite
      icon.drawFrame(g, pointerSide, tailBounds.x, tailBounds.y);
      
      if (text != null)
      {
        g.setColor(style.fgColor);
        TextLayout.renderLines(g, style.font, text, lines, topLine, topLine + visibleLines, textRect.x, textRect.y, textRect.width, style.flags);
      }
    }
  }
  
  public final void onTimer(int id)
  {
    // Every tick of this bubble's timer counts once, whatever id it carries.
    countDown();
  }
}
