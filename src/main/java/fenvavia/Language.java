/*
 * Holds interface text as static string constants, mostly Russian labels for titles, commands and
 * the about text.
 */
package fenvavia;

class Language {
  public static final String Тоника = "Тоника";
  public static final String Info = "Система";
  public static final String Known = "Изв.";
  public static final String Chords = " Аккорды";
  public static final String Назад = "Назад";
  public static final String Next = "Следующий";
  public static final String Prev = "Предыдущий";
  public static final String Var = "Вариант";
  public static final String About = "Инфо ";
  public static final String AboutContent = "Chordile V1.0\nby Jonas Feld\nfor details see\nwww.author-site.example перевод by mvt";  
}
