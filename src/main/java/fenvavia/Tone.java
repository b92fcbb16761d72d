/*
 * Collects one keynote's chords in a Vector, in the order lines arrive, and returns them or their
 * names by index.
 */
package fenvavia;

import java.util.Vector;
 
class Tone {
 
  private int rows = 0;
  private Vector Chords; // jedes Element ist ein Chord {name[vari1]vari2]...} 
  private String Name = null;
   
     
  public Tone () {
    Chords = new Vector();
  }
  
  public Chord getNthChord(byte n) {
    return (Chord)Chords.elementAt(n);
  }
  
  public void addChord(String s) {
	Chords.addElement(new Chord(s));
  }
  
  public String toString() {
    return new String("У меня есть"+Chords.size()+" Аккорды");
  }
  
  public byte getNumberOfChords() {
    // Narrowed to byte to match the byte indexes that the chord list passes in.
    return (byte)Chords.size();
  }
  
  public String getNthChordName(byte n) {
    return ((Chord)Chords.elementAt(n)).getName();
  }
  
  public void setName(String name) {
    Name = name;
  }
  
  /**
   * Returns "X" until setName is called.
   */
  public String getName() {
    if (Name==null)
	  return new String("X");
	else
	  return Name;
  } 
}
