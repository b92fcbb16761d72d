/*
 * Splits one chord line into the name before the first '[' and the bracketed content, counting one
 * variant per ']'.
 */
package fenvavia;

class Chord {

  private String Name;
  private String Content;
  private byte variances;

  public byte countVariances()
  {
  	return variances;
  }

  public Chord(String s) {
	byte count=0;
    int i = s.indexOf("[");
    Name = s.substring(0, i);
    // Cuts off the final character, which is the newline that importData leaves at the end of each
    // line.
    s = s.substring(i, s.length() - 1);
    for (i = 0; i < s.length(); i++) {
      if (s.charAt(i) == ']') {
        count++;
      }
    }
	variances = count;
    Content = s;
  }

  public String getName() {
    return Name;
  }

  public String getContent() {
    return Content;
  }
}
