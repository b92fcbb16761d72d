/*
 * Draws a guitar chord chart on a canvas: six horizontal strings and five vertical frets, then,
 * for the current fingering variant, a filled dot on each fretted string and a red circle on each
 * muted one, plus the chord name, a variant counter and a fret offset. The constructor parses the
 * chord's bracketed content once into the dots table and derives every coordinate from the screen
 * size. paint redraws the grid and calls drawVariance, which moves high fingerings into the four
 * drawn columns. Key presses and the variant methods only change currentVariance and ask for a
 * repaint.
 */
package fenvavia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

class AnimationCanvas extends Canvas {

  short width;
  short height;
  short stringGap;
  short string1Y;
  short string2Y;
  short string3Y;
  short string4Y;
  short string5Y;
  short string6Y;
  short fretGap;
  short fretLineX1;
  short fretLineX2;
  short fretLineX3;
  short fretLineX4;
  short fretLineX5;  
  short dotX1;
  short dotX2;
  short dotX3;
  short dotX4;
  short shiftX;
  short shiftY;
  short textY;
  short diameter;
  /**
   * Zero-based column index into dots, shown to the user as currentVariance + 1.
   */
  byte currentVariance;
	private Chord chord;
	/**
	 * Indexed dots[row][variant]: a fret number, 0 for an open string, or -1 for a muted string
	 * ('x').
	 */
	private byte[][] dots;
	private byte variances;
	private MIDlet myMidlet;
	
	
  public Graphics g;
	
  public AnimationCanvas(MIDlet midlet,Chord chord)
  {
    super();
  	this.chord = chord;
    myMidlet=midlet;
    currentVariance=0;
    variances = chord.countVariances();
    dots=parseChord(chord);
    width = (short)getWidth();
    height = (short)getHeight();
    
    // Defining the y-coordinates of the 6 guitar strings    
    stringGap = (short)(height / 10);
    // string1Y comes from the width, not the height. On a 240x320 screen stringGap is 32, string1Y
    // is 60 and string6Y is 220.
    string1Y = (short)(width / 4);
    string2Y =(short)(string1Y + stringGap);
    string3Y = (short)(string2Y + stringGap);
    string4Y = (short)(string3Y + stringGap);
    string5Y = (short)(string4Y + stringGap);
    string6Y = (short)(string5Y + stringGap);
    
    // Defining the x-coordinates of the 5 fret lines
    fretGap = (short)(width / 5);
    // On the same screen fretGap is 48, so the fret lines sit at 16, 64, 112, 160 and 208.
    fretLineX1 = (short)(fretGap / 3);
    fretLineX2 = (short)(fretLineX1 + fretGap);
    fretLineX3 = (short)(fretLineX2 + fretGap);  
    fretLineX4 = (short)(fretLineX3 + fretGap);
    fretLineX5 = (short)(fretLineX4 + fretGap);
    
    // Defining the x-coordinates of the four dots
    dotX1 = (short)((fretLineX2 - fretLineX1 + 5) / 2);
    dotX2 = (short)(dotX1 + fretGap);
    dotX3 = (short)(dotX2 + fretGap);
    dotX4 = (short)(dotX3 + fretGap);
    
    diameter = stringGap;
    shiftX = 3;
    // The fret offset is drawn just above the top string.
    shiftY = (short)(string1Y - 1);
    textY = (short)((height / 10) * 8);
  }
  

  protected void keyPressed(int keyCode) {
	// KEY_NUM1 to KEY_NUM9 pick variants 0 to 8. -3 and -4 are raw device codes, checked without
	// getGameAction.
	if (keyCode>=KEY_NUM1&&keyCode<=KEY_NUM9)
  	  changeVariance((byte)(keyCode - KEY_NUM1));
  	else
  	if (keyCode==KEY_STAR)
  	  prevVariance();
  	else
  	if (keyCode==KEY_POUND)
  	  nextVariance();

  if (keyCode==-3)
	  	  prevVariance();
  if (keyCode==-4)
	  	  nextVariance();
  }

  protected void paint(Graphics graphics) {
  	// Stores the current Graphics in the public field g on every repaint.
  	this.g = graphics;
	
	//clear
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, width, height);
    
    graphics.setColor(0, 0, 0);
    
    graphics.drawRect(0, height / 10, width, height / 9 * 8);
    // Strings
    graphics.drawLine(fretLineX1, string1Y, width - 5, string1Y);
    graphics.drawLine(fretLineX1, string2Y, width - 5, string2Y);
    graphics.drawLine(fretLineX1, string3Y, width - 5, string3Y);
    graphics.drawLine(fretLineX1, string4Y, width - 5, string4Y);
    graphics.drawLine(fretLineX1, string5Y, width - 5, string5Y);
    graphics.drawLine(fretLineX1, string6Y, width - 5, string6Y);
    // Frets
    graphics.fillRect(fretLineX1, string1Y, 2, string6Y - string1Y);
    graphics.fillRect(fretLineX2, string1Y, 2, string6Y - string1Y);
    graphics.fillRect(fretLineX3, string1Y, 2, string6Y - string1Y);
    graphics.fillRect(fretLineX4, string1Y, 2, string6Y - string1Y);
    graphics.fillRect(fretLineX5, string1Y, 2, string6Y - string1Y);   
    drawVariance(currentVariance, graphics);
  }
  

  public void changeVariance(byte i) {
  	// Out-of-range indexes are ignored, so the number keys only reach variants that exist.
  	if (i>=0 && i<chord.countVariances())
  	{
  		currentVariance = i;
        repaint();
  	}
  }
	

  public void nextVariance() {
  	// currentVariance can step to countVariances() here; drawVariance then sets it back to the
  	// last column.
  	if (currentVariance<chord.countVariances())
  	{
  	  currentVariance++;
        repaint();
  	}
  }
	

  public void prevVariance() {
  	if (currentVariance>0)
  	{
  		  currentVariance--;
        repaint();
  	}
  }

  private void drawX(byte string, Graphics g)
  {
  	int x,y;
  	
    // The circle goes one diameter left of the first dot column, ahead of the first fret line.
    x = dotX1 - diameter;
    switch(string) {
      case 1: y = string1Y - diameter / 2; break;
      case 2: y = string2Y - diameter / 2; break;
      case 3: y = string3Y - diameter / 2; break;	  	  
      case 4: y = string4Y - diameter / 2; break;
      case 5: y = string5Y - diameter / 2; break;
      default: y = string6Y - diameter / 2; break;
    }
    g.setColor(0xFF, 0x00, 0x00);
    g.drawArc(x + 1, y + 1, diameter - 2, diameter - 2, 0, 360);
    // Resets the colour to black so later drawing is not red.
    g.setColor(0x00, 0x00, 0x00);
  }

  /**
   * fret is the shifted fret column, and anything above 3 is drawn in column 4; y is the top of
   * the box, so the dot centres on the string.
   */
  private void drawDot(byte string, byte fret, Graphics g)
  {
  	int x,y;
  	
    switch (fret) {
     case 1: x = dotX1; break;
     case 2: x = dotX2; break;
     case 3: x = dotX3; break;
     default: x = dotX4; break;
   }
   switch(string) {
     case 1: y = string1Y - diameter / 2; break;
     case 2: y = string2Y - diameter / 2; break;
     case 3: y = string3Y - diameter / 2; break;
     case 4: y = string4Y - diameter / 2; break;
     case 5: y = string5Y - diameter / 2; break;
     default: y = string6Y - diameter / 2; break;
   }
   g.fillArc(x, y, diameter, diameter, 0, 360);
  }
  
	
	private void drawVariance(byte n, Graphics g)
	{
	  // min starts at 26, which sits above any one- or two-digit fret, so the first fretted value
	  // replaces it.
	  byte shift=0,max=1,min=26;
	  
	  if (n>=dots[0].length) 
		  currentVariance=(byte)(dots[0].length-1);
	  else 
		  currentVariance=n;
	  
	  for (byte s=0; s<6; s++)
	  {
		  if (dots[s][currentVariance]>max) 
			  max=dots[s][currentVariance];
		  if (dots[s][currentVariance]<min && dots[s][currentVariance]>0) 
			  min=dots[s][currentVariance];
	  }
	  
	  // When a fret above 4 appears, the lowest fretted fret moves to column 1. For example, frets
	  // 5,7,7,6,5,0 give shift 4 and columns 1,3,3,2,1,0.
	  if (max>4) 
		  shift = (byte)(min-1);
	  
	  // adjust position of lowest dot
	  byte[] shifted = new byte[6];
	  
	  // Only fretted values are shifted; muted (-1) and open (0) strings keep their markers.
	  for (int s=0; s<6; s++)
	  {
	    if (dots[s][currentVariance]>0) 
	      shifted[s] = (byte)(dots[s][currentVariance]-shift);
	  	else
		  if (dots[s][currentVariance]<0) shifted[s]=-1;
		  else
		 	shifted[s]=0;
	  }
	
	  // show shifted chord  
	  g.drawString(String.valueOf(shift),shiftX,shiftY,Graphics.BASELINE|Graphics.LEFT);
	  g.drawString(chord.getName()+" ("+(currentVariance + 1)+ "/"+ chord.countVariances()+")",
		width/2, textY, Graphics.HCENTER|Graphics.TOP);
	  // Row 0 of dots is drawn on string 6, so each bracket lists strings from 6 down to 1.
	  byte stringNumber=6;
	  for (byte s=0; s<6; s++)     
	  {
		if (shifted[s]>0)
	  	  drawDot(stringNumber, shifted[s], g);
	  	else
	  	if (shifted[s]==-1)
	  	  drawX(stringNumber,g);
		stringNumber--;
	  }
	}

	
	/**
	 * Expects content such as "[x 3 2 0 1 0][...]": one bracket pair per variant, with
	 * space-separated tokens of one or two characters.
	 */
	private static byte[][] parseChord(Chord chord)
	{
	    byte[][] result = new byte[6][chord.countVariances()];
	    String[] c = new String[chord.countVariances()];
	    String tmp = chord.getContent();
	    for (byte i=0; i<c.length; i++)
	    {
	       // Each pass takes the first remaining bracket pair, and the delete below removes it, so
	       // the next pass finds the following variant.
	       int start = tmp.indexOf("[")+1;
    	   int end = tmp.indexOf("]")+1;
	       // add trailing space for simplyfied parsing
		
    	   c[i] = tmp.substring(start,end-1)+" ";
	       StringBuffer sbtmp = new StringBuffer(tmp);
    	   sbtmp.delete(start-1,end);
	       tmp = sbtmp.toString();
    	   int count = 0;
	       // The bound stops before the added space, yet charAt(j+1) can still read it for the
	       // last token.
	       for (byte j=0; j<c[i].length() - 1; j++) 
	       {
	         sbtmp = sbtmp.delete(0,sbtmp.length());
			
    	     if (c[i].charAt(j)==' ') continue;
	         sbtmp.append(c[i].charAt(j));
    	     // A character followed by a non-space forms a two-digit token such as "10", and j
    	     // skips past it.
    	     if (c[i].charAt(j+1)!=' ') 
		  	 {
	           sbtmp.append(c[i].charAt(j+1));
    	       j++;
		  	 }
		    // "x" is stored as -1; any other token goes through Byte.parseByte, which throws
		    // NumberFormatException on non-numeric text.
		    if (sbtmp.charAt(0)=='x') result[count++][i]=-1;
			else
	  	       result[count++][i] = Byte.parseByte(sbtmp.toString());
    	   }
	    }
	    return result;
	}  
}
