/*
 * Holds a six-byte array; the constructor only prints its argument.
 */
package fenvavia;
 
class Variance {

  byte[] V;

  public Variance (String s) {
    V = new byte[6]; //Array erzeugen
	System.out.println(s);
  }
}
