/*
 * Runs the app: a list of twelve keynotes, then the chord list for the chosen keynote, then a
 * canvas showing one chord's variants. Choosing a keynote calls importData, which reads that
 * keynote's .chd resource line by line into a Tone. Each selection builds a new screen with its
 * own nested CommandListener, and Back commands return to the previous list. The keynote byte
 * constants index both TonesStr and getNoteName and match the order of the keynote list, so all
 * three must stay aligned.
 */
package fenvavia;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Chordile extends MIDlet {

  String title="Chordile V1.0";
 
  /*
   *  GLOBAL VARIABES
   */
	
  Display Disp;
	
  private String[] TonesStr;

  Tone currentKeynote;

  List KeynoteList, ChordsList;
  AnimationCanvas canvas;
  MIDlet thisMid = this;
  

  /*
   *  CONSTRUCTOR AND APPLICATION ROUTINES
   */ 

  public Chordile() {
    
    Disp = Display.getDisplay(this);
    // Index i holds the resource for keynote constant i; for example, Eb = 3 and TonesStr[3] is
    // "Eb.chd".
    TonesStr = new String[12];
    TonesStr[0]= "C.chd";TonesStr[1]= "Db.chd";
    TonesStr[2]="D.chd";TonesStr[3]="Eb.chd";
    TonesStr[4]="E.chd";TonesStr[5]="F.chd";
    TonesStr[6]="Gb.chd";TonesStr[7]="G.chd";
    TonesStr[8]="Ab.chd";TonesStr[9]="A.chd";
    TonesStr[10]="Bb.chd";TonesStr[11]="B.chd";
  }

  public void startApp()
  {
		buildStartScreen();
  }
  
  public void pauseApp()
  {
  }
  
  public void destroyApp(boolean unconditional)
  {
  }
  
  /*
   *  USER MENUS, DISPLAYS AND COMMANDS
   */ 

  final Tone importData(final byte keynote) {
	
	Tone currentTone;

	currentTone = new Tone();

	StringBuffer sb = new StringBuffer();

	try {
	  int c = 0;
      // getResourceAsStream returns null when the resource is missing; the read then throws
      // NullPointerException, which is caught below and leaves the Tone with no chords.
      InputStream in =this.getClass().getResourceAsStream(TonesStr[keynote]);
	  // Characters collect until a '\n' arrives, and only then does the line become a chord, so
	  // text after the last newline is never added.
	  while (c != -1) {
	    c = in.read();
	    sb.append((char) c);
        if (c == '\n') {
	   	  currentTone.addChord(sb.toString());
          sb.delete(0, sb.length());
	    }
      }
      in.close();
    } catch (NullPointerException  npe) {
      } catch (Exception e) {
      e.printStackTrace();
    }
        
	// name the tone after its keynote
    // The tone is named even when loading failed, so the chord list title always has a keynote.
    currentTone.setName(getNoteName(keynote));
	return currentTone;
  }

  /**
   * Turns a keynote index into its short name; any value outside 0 to 11 gives "X".
   */
  private String getNoteName(byte note)
  {
	String result;
	
	switch (note)
	{
	case C: result = new String("C");break;
	case Gb: result = new String("Gb");break;
	case Db: result = new String("Db");break;
	case A: result = new String("A");break;
	case D: result = new String("D");break;
	case Bb: result = new String("Bb");break;
	case Eb: result = new String("Eb");break;
	case B: result = new String("B");break;
	case E: result = new String("E");break;
	case F: result = new String("F");break;
	case Ab: result = new String("Ab");break;
	case G: result = new String("G");break;
	default:result = new String("X");
	}
	return result;
  }

  static final byte C=0;
  static final byte Db=1;
  static final byte D=2;
  static final byte Eb=3;
  static final byte E=4;
  static final byte F=5;
  static final byte Gb=6;
  static final byte G=7;
  static final byte Ab=8;
  static final byte A=9;
  static final byte Bb=10;
  static final byte B=11;	

  private void buildStartScreen() {

    KeynoteList = new List(title, List.IMPLICIT);
    KeynoteList.append("Keynote C", null);
    KeynoteList.append("Keynote Db/C#", null);
    KeynoteList.append("Keynote D", null);
    KeynoteList.append("Keynote Eb/D#", null);
    KeynoteList.append("Keynote E", null);
    KeynoteList.append("Keynote F", null);
    KeynoteList.append("Keynote Gb/F#", null);
    KeynoteList.append("Keynote G", null);
    KeynoteList.append("Keynote Ab/G#", null);
    KeynoteList.append("Keynote A", null);    
    KeynoteList.append("Keynote Bb/A#", null);
    KeynoteList.append("Keynote B", null);
    final Command About = new Command("О программе", Command.SCREEN, 2);
    KeynoteList.addCommand(About);        
    Display.getDisplay(this).setCurrent(KeynoteList);

    // Command für die Startliste
    KeynoteList.setCommandListener(new CommandListener() {
	 
      public void commandAction(Command c, Displayable s) {

        if (c == About) {
          final StringBuffer sb = new StringBuffer();
          sb.append("Chordile V1.0\nby Jonas Feld\nfor details see\nwww.author-site.example перевод by mvt");
		  sb.append("\n");
		  sb.append("_____________\n");
          sb.append("Всего памяти:\n");
          sb.append(Long.toString(Runtime.getRuntime().totalMemory()));
          sb.append("байтов\nИспользовано памяти:\n");
          sb.append(Long.toString((Runtime.getRuntime().totalMemory()) - (Runtime.getRuntime().freeMemory())));
          sb.append(" байтов\n");
          sb.append("Дисплей ");
		  // These canvases are built only to read the display size, using a chord that has no
		  // variants.
		  sb.append(new AnimationCanvas(thisMid,new Chord("E[]")).getWidth());	
		  sb.append("x");
		  sb.append(new AnimationCanvas(thisMid,new Chord("E[]")).getHeight());
		  
          final Alert alert = new Alert("Инфо " + title, sb.toString(), null, AlertType.INFO);
          alert.setTimeout(Alert.FOREVER);
          Disp.setCurrent(alert);
          KeynoteList.setTitle(title);
        }
        else
          if (c == List.SELECT_COMMAND) {
           
		    // GET THE CHOOSEN KEYNOTE
            final byte choice = (byte)KeynoteList.getSelectedIndex();		
	     	// The loading title shows while importData runs and is restored at the end of this
	     	// branch.
	     	KeynoteList.setTitle("загрузка данных...");
            currentKeynote = importData(choice);            
            ChordsList = new List("Изв." + currentKeynote.getName() + " Аккорды", List.IMPLICIT);
			
			// Chord names are appended in file order, so a list index is also an index into the
			// Tone.
			for (byte index = 0; index < currentKeynote.getNumberOfChords(); index++) {
			  ChordsList.append(currentKeynote.getNthChordName(index), null);
              }

            final Command Назад = new Command("Назад", Command.BACK, 0);
            ChordsList.addCommand(Назад);
            Disp.setCurrent(ChordsList);
			
  		    ChordsList.setCommandListener(new CommandListener() {            
              public void commandAction(Command c, Displayable s) {
                if (c == Назад) {
                  KeynoteList.setTitle(title);
		          Disp.setCurrent(KeynoteList);
				} else if (c == List.SELECT_COMMAND) {
                  // Displays just one Chord
                  final byte choice = (byte)ChordsList.getSelectedIndex();	
				  // A new canvas is created for every chord chosen, so it always starts on the
				  // first variant.
				  canvas = new AnimationCanvas(thisMid,currentKeynote.getNthChord(choice));
				  final Command Назад = new Command("Назад", Command.BACK, 1);
				    
                  final Command Next = new Command("След. вариант", Command.SCREEN, 0);
			      final Command Prev = new Command("Пред. вариант", Command.SCREEN, 0);

                  canvas.addCommand(Назад);
                  canvas.addCommand(Next);
                  canvas.addCommand(Prev);  
                  
                  Disp.setCurrent(canvas);
				  // The Next and Prev commands call the same methods as the star and pound keys in
				  // keyPressed.
				  canvas.setCommandListener(new CommandListener() {
                    public void commandAction(Command c, Displayable s) {
                      if (c == Назад) {
		                Disp.setCurrent(ChordsList);
                      } else
		                if (c == Prev) {
                          canvas.prevVariance();
		                } else 
		                  if (c == Next) {
                            canvas.nextVariance();
                       }
                    }
                  });
			    }
  		      }
            });
            KeynoteList.setTitle(title);
		  }
        }
      });
    }


  private void displayChord(Chord c) {


  }
}
