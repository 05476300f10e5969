package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Contains methods to manipulate whole text strings.
 *
 */
public class TextUtil {

  private static String firstFind = "";
  private static String firstReplace = "";

  private static String secondFind = "";
  private static String secondReplace = "";

  private static String thirdFind = "";
  private static String thirdReplace = "";

  private static String nullLiteral = "";
  private static String separator = "";

  private static String lookupKey = "";
  private static String charsetName = "";

  private static String pathFind = "";
  private static String pathReplace = "";

  static {
    firstFind = decodeString(firstFind);
    firstReplace = decodeString(firstReplace);
    secondFind = decodeString(secondFind);
    secondReplace = decodeString(secondReplace);
    thirdFind = decodeString(thirdFind);
    thirdReplace = decodeString(thirdReplace);
    nullLiteral = decodeString(nullLiteral);
    separator = decodeString(separator);
    lookupKey = decodeString(lookupKey);
    charsetName = decodeString(charsetName);
    pathFind = decodeString(pathFind);
    pathReplace = decodeString(pathReplace);
  }



  /**
   * Quote a string if it contains spaces or quote characters.
   */
  public static String quote(String str) {
    if (str.indexOf('\"') >= 0) {
      return quoteWith(str, '\'');
    }
    if ((str.indexOf(' ') >= 0) || (str.indexOf('\'') >= 0)) {
      return quoteWith(str, '\"');
    }
    return str;
  }


  /**
   * Quote a string with the given quote character.
   */
  public static String quoteWith(String str, char quoteChar) {
    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append(quoteChar);
    for (int i=0; i<str.length(); ) {
      int offset = str.indexOf(quoteChar, i);
      if (offset < 0) {
        offset = str.length();
      }
      stringBuffer.append(str.substring(i, offset));
      i = offset;

      if (i < str.length()) {
        stringBuffer.append(quoteChar);
        stringBuffer.append(quoteChar);
        i++;
      }
    }
    stringBuffer.append(quoteChar);

    return stringBuffer.toString();
  }


  /**
   * Applies three replacements, then quotes the result with
   * double quotes, escaping any double quotes inside.
   */
  public static String escapeQuoted(String str) {
    str = replaceAll(str, firstFind, firstReplace);
    str = replaceAll(str, secondFind, secondReplace);
    str = replaceAll(str, thirdFind, thirdReplace);

    return escapeWith(str, '\"');
  }


  /**
   * Quote a string with the given quote character, escaping
   * any occurrences of it with a backslash.
   */
  public static String escapeWith(String str, char quoteChar) {
    if (str == null) {
      return quoteChar + nullLiteral + quoteChar;
    }

    StringBuffer stringBuffer = new StringBuffer(str.length());

    stringBuffer.append(quoteChar);
    for (int i=0; i<str.length(); ) {
      int offset = str.indexOf(quoteChar, i);
      if (offset < 0) {
        offset = str.length();
      }
      stringBuffer.append(str.substring(i, offset));
      i = offset;

      if (i < str.length()) {
        stringBuffer.append('\\');
        stringBuffer.append(quoteChar);
        i++;
      }
    }
    stringBuffer.append(quoteChar);

    return stringBuffer.toString();
  }


  /**
   * Convert each character of a string to lower case.
   */
  public static String lowerCase(String str) {
    int length = str.length();
    char[] chars = new char[length];
    for (int i = 0; i < length; i++) {
      chars[i] = Character.toLowerCase(str.charAt(i));
    }
    return new String(chars);
  }


  /**
   * Replace all occurrences of a string with a new string.
   */
  public static String replaceAll(String str, String find,
    String replace) {

    StringBuffer stringBuffer = new StringBuffer(str.length() * 2);
    int offset, i = 0;
    char[] buffer = str.toCharArray();

    while (true) {
      offset = str.indexOf(find, i);
      if (offset < 0) {
        stringBuffer.append(buffer, i, buffer.length - i);
        break;
      }
      stringBuffer.append(buffer, i, offset - i);
      stringBuffer.append(replace);
      i = offset + find.length();
    }
    return stringBuffer.toString();
  }


  /**
   * Append a / character unless the string is empty or
   * already ends with the separator.
   */
  public static String withTrailingSeparator(String str) {
    if ((str.length() == 0) || (str.endsWith(separator))) {
      return str;
    }
    return str + '/';
  }


  /**
   * Remove the last character if the string is longer than one
   * character and ends with the separator.
   */
  public static String withoutTrailingSeparator(String str) {
    return ((str.length() > 1) && (str.endsWith(separator)))
                                  ? str.substring(0, str.length() - 1)
                                  : str;
  }

  /**
   * Substitute a name using the lookup key pattern.
   */
  public static String encodeName(String name) {
    PatternMatcher matcher = new PatternMatcher();
    return matcher.substitute(lookupKey, name);
  }

  /**
   * Decode bytes with the configured charset.
   */
  public static String decodeBytes(byte[] array) {
    try {
      return new String(array, charsetName);
    } catch (UnsupportedEncodingException exception) {
      throw new RuntimeException(exception.toString());
    }
  }


  /**
   * Encode a string with the configured charset.
   */
  public static byte[] encodeBytes(String str) {
    try {
      return str.getBytes(charsetName);
    } catch (UnsupportedEncodingException uee) {
      throw new RuntimeException(uee.toString());
    }
  }


  /**
   * Replace all occurrences of one fixed string with another.
   */
  public static String normalizeSeparators(String str) {
    return TextUtil.replaceAll(str, pathFind, pathReplace);
  }

  /*
   * String xor decoding
   */
  private static String decodeString(String str) {
    int length = str.length();
    char buffer[] = new char[length];

    for (int i=0; i<length; i++) {
      char ch = str.charAt(i);
      buffer[i] = (char)(ch ^ 0x4a8a);
    }

    return new String(buffer);
  }

}
