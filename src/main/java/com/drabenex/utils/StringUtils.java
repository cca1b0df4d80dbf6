package com.drabenex.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtils
{
  /**
   * Shared by join(List) and by the split and cleanSplit overloads that take no delimiter.
   */
  private static final String DEFAULT_DELIMITER = ",";

  /**
   * Reverses a String.
   * @param s String input
   * @return String output
   */
  public static String reverse(String s)
  {
    StringBuffer ret = new StringBuffer();
    for (int i = s.length() - 1; i >= 0; i--)
      ret.append(s.charAt(i));
    return ret.toString();
  }

  public static String getGetter(String fieldName)
  {
    // A null fieldName throws NullPointerException at trim, since firstToUpper returns null. Inner
    // spaces stay, so "first name" gives "getFirst Name".
    return "get" + firstToUpper(fieldName).trim();
  }

  public static String getSetter(String fieldName)
  {
    return "set" + firstToUpper(fieldName).trim();
  }

  /**
   * Lower-cases the first character of each space-separated word.
   * @param input String
   * @return String
   */
  public static String firstToLower(String input)
  {
    if (input == null) {
        return null;
    }

    // Only ' ' separates words. Runs of spaces collapse to one and tabs stay inside a word, so "a
    // Bc" gives "a bc". Empty or blank input gives "".
    StringTokenizer st = new StringTokenizer(input, " ");
    StringBuffer out = new StringBuffer();

    while (st.hasMoreTokens())
    {
        String name = st.nextToken();
        out.append(new String(new char[]{name.charAt(0)}).toLowerCase());
        out.append(name.substring(1));
        out.append(" ");
    }
    return out.toString().trim();
  }
  
  public static String firstToUpper(String input)
  {
	if (input == null) {
	    return null;
	}

	StringTokenizer st = new StringTokenizer(input, " ");
	StringBuffer out = new StringBuffer();

	while (st.hasMoreTokens())
	{
	    String name = st.nextToken();
	    out.append(new String(new char[]{name.charAt(0)}).toUpperCase());
	    out.append(name.substring(1));
	    out.append(" ");
	}
	return out.toString().trim();
  }

  /**
   * Counts overlapping matches, since each step moves only one char past the start of the match:
   * "aaa" holds "aa" twice.
   */
  public static int occurences(String s, String t)
    {
        int occurence = 0;
        while (s.contains(t))
        {
            s = s.substring(s.indexOf(t) + 1);
            occurence++;
        }
        return occurence;
    }

    public static boolean isPresent(String s, String[] list)
    {
        // A null s throws NullPointerException once the list is non-empty. Null entries in list
        // are fine.
        for (int i = 0; i < list.length; i++)
            if (s.equals(list[i]))
                return true;

        return false;
    }
    
    public static String errorToString(Throwable e)
    {
      StringWriter writer = new StringWriter();
      // printStackTrace also writes each cause, so the text holds the whole chain.
      e.printStackTrace(new PrintWriter(writer));
      return writer.toString();
    }

    public static int occurences(String s, char t)
    {
        return occurences(s, new String(new char[]{t}));
    }

    /**
     * Replaces, in order, each placeholder running from '$' to '}' with the
     * next parameter (null becomes an empty string).
     */
    public static String replace(String s, Object[] params)
    {
        StringBuffer sb = new StringBuffer();
        String result = s;

        // Each pass cuts from the next '$' to the '}' after it and splices in the next parameter.
        // Example: "x=${a}, y=${b}" with {1, 2} gives "x=1, y=2". The search goes on after the text
        // put in, so a '$' or '}' inside a parameter stays as it is. With fewer placeholders than
        // parameters, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        int from = 0;
        for (int i = 0; i < params.length; i++)
        {
            int start = result.indexOf('$', from);
            String value = params[i] == null ? "" : params[i].toString();
            result = sb.append(result.substring(0, start))
                       .append(value)
                       .append(result.substring(result.indexOf('}', start) + 1)).toString();
            from = start + value.length();
            // A fresh buffer for each pass, since each pass rebuilds the whole string.
            sb = new StringBuffer();
        }

        return result;
    }

    /**
     * Removes a leading <code>findChar</code>, then replaces each
     * <code>findChar</code> that does not follow another one with
     * <code>replaceChars</code>.
     */
    public static String replaceOnce(String s, char findChar, String replaceChars)
    {
        if (s == null)
            return null;

        if (replaceChars == null)
            return null;

        // Starting as findChar means a findChar at the very start of what is left after the strip
        // is copied unchanged. Example: "//a//b" with '/' and "X" becomes "/aX/b", so only the
        // first of each later run is replaced.
        char lastChar = findChar;

        if (s.indexOf(findChar) == 0)
            s = s.substring(1);

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < s.length(); i++)
        {
            char currentChar = s.charAt(i);

            if (currentChar == findChar && lastChar != findChar)
                buf.append(replaceChars);
            else
                buf.append(currentChar);

            lastChar = currentChar;
        }

        return buf.toString();
    }

    /**
     * Replaces a defined <code>char</code> in this string with another
     * defined <code>char</code>. Backslashes are replaced by underscores.
     * @param inputString String
     * @param findChar char
     * @param replaceChar char
     * @return String
     */
    public static String replace(String inputString, char findChar, char replaceChar)
    {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < inputString.length(); i++)
        {
            char currentChar = inputString.charAt(i);

            // findChar is tested first, so when findChar is '\\' the replaceChar wins over the
            // underscore.
            if (currentChar == findChar)
                buf.append(replaceChar);
            else if (currentChar == '\\')
                buf.append('_');
            else
                buf.append(currentChar);
        }

        return buf.toString();
    }

    /**
     * Replaces a defined <code>char</code> in this string by another
     * <code>String </code>. NOTE: The length of the array must be greater than
     * the index of the found character, else a whitespace character will be
     * inserted in the replace spot.
     * @param inputString   The input string containing the value to be replaced
     * @param replaceChars  The chars to be replaced in the string
     * @param replaceWith   The chars to be replaced with
     * @return String
     */
    public static String replace(String inputString, String replaceChars, String replaceWith)
    {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < inputString.length(); i++)
        {
            char currentChar = inputString.charAt(i);

            // Mapping is by position: the char at index pos of replaceChars becomes the char at
            // index pos of replaceWith. Example: replaceChars "-." with replaceWith "_" turns '-'
            // into '_' and '.' into a space.
            int pos = replaceChars.indexOf(currentChar);

            if (pos != -1)
            {
                if (pos <= replaceWith.length() - 1)
                    buf.append(replaceWith.charAt(pos));
                else
                    buf.append(" ");
            }
            else                
                buf.append(currentChar);
        }

        return buf.toString();
    }

    /**
     * Returns a String array from a String delimitered by ';', ',' or '-'.
     * @param inputString   a String
     * @return String[]
     */
    public static String[] stringToStringArray(String inputString)
    {
        List<String> values = stringToStringList(inputString);
        return values.toArray(new String[0]);
    }

    /**
     * Returns a List of Strings from a String delimitered by ';', ',' or '-'.
     * @param inputString   a String
     * @return List
     */
    public static List<String> stringToStringList(String inputString)
    {
        if (inputString == null)
          return new ArrayList<String>();

        // _DELIMITERS is a compile-time constant, so its declaration further down does not affect
        // this use. Empty tokens are dropped and '-' counts as a delimiter: "a,,b-c" gives [a, b,
        // c].
        StringTokenizer st = new StringTokenizer(inputString, _DELIMITERS);
        List<String> values = new ArrayList<String>();

        while (st.hasMoreTokens())
            values.add(st.nextToken());
        
        return values;
    }

    public static Class<?>[] stringToClassArray(String inputString) throws ClassNotFoundException
    {
        List<Class<?>> classList = stringToClassList(inputString);

        return classList.toArray(new Class[0]);
    }

    public static List<Class<?>> stringToClassList(String inputString) throws ClassNotFoundException
    {
        List<String> strings = stringToStringList(inputString);
        List<Class<?>> classArray = new ArrayList<Class<?>>();

        for (int ctr = 0; ctr < strings.size(); ctr++)
            classArray.add(ctr, Class.forName(strings.get(ctr)));

        return classArray;
    }

    public static String join(String[] strings)
    {
        StringBuffer buf = new StringBuffer();

        for (int ctr = 0; ctr < strings.length; ctr++)
            buf.append(strings[ctr]);

        return buf.toString();
    }

    public static String join(Object[] objects)
    {
        StringBuffer buf = new StringBuffer();

        for (int ctr = 0; ctr < objects.length; ctr++)
            buf.append(objects[ctr]);

        return buf.toString();
    }

    public static String join(String[] strings, String _delimiter)
    {
        StringBuffer buf = new StringBuffer();

        for (int ctr = 0; ctr < strings.length; ctr++)
        {
            buf.append(strings[ctr]);

            if (ctr < strings.length - 1)
                buf.append(_delimiter);
        }

        return buf.toString();
    }

    public static String join(Object[] objects, String _delimiter)
    {
        StringBuffer buf = new StringBuffer();

        for (int ctr = 0; ctr < objects.length; ctr++)
        {
            buf.append(objects[ctr]);

            if (ctr < objects.length - 1)
                buf.append(_delimiter);
        }

        return buf.toString();
    }

    public static String join(List<Object> array)
    {
        return join(array, DEFAULT_DELIMITER);
    }

    public static String join(List<Object> array, String _delimiter)
    {
        // Null or empty input gives null, not an empty string. A null element throws
        // NullPointerException from toString.
        if (array == null || array.size() == 0)
            return null;

        StringBuffer buf = new StringBuffer();

        for (int ctr = 0; ctr < array.size(); ctr++)
        {
            buf.append(array.get(ctr).toString());

            if (ctr < array.size() - 1)
                buf.append(_delimiter);
        }

        return buf.toString();
    }

    public static String[] split(String inputString)
    {
        return split(inputString, DEFAULT_DELIMITER);
    }

    public static String[] split(String inputString, String _delimiter)
    {
        return split(inputString, _delimiter, false);
    }

    public static String[] split(String inputString, String _delimiter, boolean trim)
    {
        if (inputString == null)
            return null;

        // Each char of _delimiter is a separate delimiter, and empty tokens are dropped: "a,,b"
        // gives [a, b].
        StringTokenizer st = new StringTokenizer(inputString, _delimiter);
        List<String> list = new ArrayList<String>();

        while(st.hasMoreTokens())
        {
            String token = st.nextToken();
            
            if (trim)
                list.add(token.trim());
            else
                list.add(token);
        }

        return list.toArray(new String[list.size()]);
    }

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static String[] cleanSplit(String textToSplit, String delimiters)
    {
        String[] array = StringUtils.split(textToSplit, delimiters, true);

        // Null input becomes the shared zero-length array, so callers can iterate without a null
        // check.
        return array == null ? EMPTY_STRING_ARRAY : array;
    }

    public static String[] cleanSplit(String inputString)
    {
        return cleanSplit(inputString, DEFAULT_DELIMITER);
    }

    /**
     * Splits a String by a delimiter. Takes into account consecutive delimiters.
     * @param inputString   The string to split
     * @param _delimiter the delimitere by which the string are to be split
     * @return   an array of <code>String</code>s
     */
    public static String[] splitWithBlanks(String inputString, String _delimiter)
    {
        if (inputString == null)
            return null;

        // returnDelims true makes each delimiter a token of its own, which is how consecutive
        // delimiters are seen.
        StringTokenizer st = new StringTokenizer(inputString, _delimiter, true);
        List<String> list = new ArrayList<String>();

        // set after a value, so the delimiter that ends it adds nothing
        boolean skipDelimiter = false;

        while(st.hasMoreTokens())
        {
            String token = st.nextToken();

            // A token counts as a delimiter only if it is a single char listed in _delimiter.
            // Example: "a,,b" gives [a, "", b], "a,,,b" gives [a, "", "", b] and ",a" gives ["", a].
            if (!(token.length() == 1 && _delimiter.indexOf(token) >= 0))
            {
                list.add(token);
                skipDelimiter = true;
            }
            else if (skipDelimiter)
                skipDelimiter = false;
            else
                list.add("");
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * Splits a String by a single delimiter character, keeping empty parts.
     * @param inputString   The string to split
     * @param delimiter     The delimiter character
     * @return   an array of <code>String</code>s, empty for a null or empty input
     */
    public static String[] ecoSplit(String inputString, char delimiter)
    {
        if (inputString == null)
            return EMPTY_STRING_ARRAY;

        int length = inputString.length();

        if (length == 0)
            return EMPTY_STRING_ARRAY;

        int count = 0;
        int firstIndex = 0;

        // Scanning backwards leaves firstIndex at the first delimiter. Counting and splitting both
        // use plain char comparison, with no regex or tokenizer.
        for (int i = length - 1; i >= 0; i--)
        {
            if (inputString.charAt(i) == delimiter)
            {
                count++;
                firstIndex = i;
            }
        }

        if (count == 0)
            return new String[]{inputString};

        // A single delimiter needs no second pass. "," gives ["", ""].
        if (count == 1)
            return new String[]{inputString.substring(0, firstIndex), inputString.substring(firstIndex + 1)};

        String[] parts = new String[count + 1];
        int part = 0;
        int start = 0;

        for (int i = 0; i < length; i++)
        {
            if (inputString.charAt(i) == delimiter)
            {
                parts[part] = inputString.substring(start, i);
                start = i + 1;
                part++;
            }
        }

        // The tail after the last delimiter is always kept, even when empty: "a,b," gives [a, b,
        // ""].
        parts[part] = inputString.substring(start);

        return parts;
    }

    public static String[] cut(final String str, final String _delimiter)
    {
        // [substring before delimiter] [substring after delimiter],
        // or [str] [null] if the delimiter is not found
        if (str == null || _delimiter == null) return null;

        String[] retArray = new String[2];

        int i = str.indexOf(_delimiter);

        if (i == -1)
        {
            retArray[0] = str;
            retArray[1] = null;
        }
        else
        {
            retArray[0] = str.substring(0, i);
            // The delimiter may be several chars and is skipped in full. Only its first occurrence
            // splits. An empty delimiter is found at 0, giving ["", str].
            retArray[1] = str.substring(i + _delimiter.length());
        }

        return retArray;
    }

    /**
     * Returns the class name and the public fields of an object as a String,
     * using reflection.
     * @param object a <code>java.lang.Object</code>
     * @return String
     */
    public static String toString(Object object)
    {
        StringBuffer buffer = new StringBuffer();

        Class clazz = object.getClass();
        // getFields returns only public fields, inherited ones included. A field whose read fails
        // is left out.
        Field[] fields = clazz.getFields();

        buffer.append("[");
        buffer.append(clazz.getName());
        buffer.append(": ");

        for (int idx = 0; idx < fields.length; ++idx)
        {
            try
            {
                Object value = fields[idx].get(object);

                buffer.append(fields[idx].getName());
                buffer.append("=");
                buffer.append(value);
                buffer.append(", ");
            }
            catch (Exception ignored)
            {
            }
        }

        // Always true here, since the buffer holds at least "[" and ": ". With no fields this cuts
        // the ": ", giving "[pkg.Foo]"; otherwise it cuts the trailing ", ".
        if (buffer.length() > 2)
            buffer.setLength(buffer.length() - 2);

        buffer.append("]");

        return buffer.toString();
    }

    /**
     * Converts a <code>Collection</code> to a <code>String</code>.
     * @param collection a <code>java.util.Collection</code>
     * @return String
     */
    public static String toString(Collection<Object> collection)
    {
        // Null gives the text "null", and an empty collection gives an empty string.
        if (collection == null)
            return "null";

        StringBuffer buffer = new StringBuffer();

        Iterator<Object> iterator = collection.iterator();

        while (iterator.hasNext())
        {
            if (buffer.length() > 0)
                buffer.append(",");

            buffer.append(iterator.next());
        }

        return buffer.toString();
    }

    /**
     * Converts a <code>List</code> to a <code>String</code>.
     * @param list a <code>java.util.List</code>
     * @return String
     */
    public static String toString(List<String> list)
    {
        // Null and empty both give an empty string, unlike the Collection overload.
        if (list == null || list.size() == 0)
            return "";

        StringBuffer buffer = new StringBuffer();

        Iterator<String> iterator = list.iterator();

        while (iterator.hasNext())
        {
            if (buffer.length() > 0)
                buffer.append(",");

            buffer.append(iterator.next());
        }

        return buffer.toString();
    }
    /**
     * Converts an array to a String.
     * @param array an <code>Object</code>
     * @return String
     */
    public static String toString(Object[] array)
    {
        if (array == null)
            return "null";

        StringBuffer buffer = new StringBuffer();

        // Class.toString of an array gives the JVM name, so a String[] {"a", "b"} renders as
        // "class [Ljava.lang.String;[2][a,b]".
        buffer.append(array.getClass().toString() + "[" + array.length + "][");

        for (int idx = 0; idx < array.length; ++idx)
        {
            buffer.append(array[idx]);

            if (idx < array.length - 1)
                buffer.append(",");
        }

        buffer.append("]");

        return buffer.toString();
    }

    private static final String _DELIMITERS = ";,-";

    /**
     * Right trims certain characters from the string.
     * @param s        The string to trim
     * @param _trimChars The characters to remove from the string's end
     * @return String
     */
    public static String rtrimChars(String s, String _trimChars)
    {
        int realLen = s.length();

        // Trims back to the last char not in _trimChars. An all-trimmable string gives "".
        while (realLen > 0 && _trimChars.indexOf(s.charAt(realLen - 1)) >= 0)
            realLen--;

        return s.substring(0, realLen);
    }

    /**
     * Right trims certain characters from the string.  The default trimmed
     * chars are TAB, LF, CR and SPACE.
     * @param s The string to trim
     * @return String
     */
    public static String rtrimChars(String s)
    {
        return rtrimChars(s, "\t\n\r ");
    }

     /**
     * Creates an <code>Iterator</code> that returns blocks of Strings from
     * <code>buffer</code> of <code>size</code> characters.
     * @param buffer String
     * @param size int
     * @return Iterator
     */
    public static Iterator createBlockIterator(String buffer, int size)
    {
        return new NumCharsIterator(buffer, size);
    }

    /**
     * Replaces each substring of this StringBuffer or String that matches the
     * literal target sequence with the specified literal replacement sequence.
     * @param source StringBuffer
     * @param target String
     * @param replacement String
     * @return StringBuffer
     */
    public static StringBuffer substitute(final StringBuffer source,
    final String target, final String replacement)
    {
        int startIndex = 0;

        // The buffer is changed in place and the same object is returned.
        while ((startIndex = indexOf(source, target, startIndex)) != -1)
        {
            source.delete(startIndex, startIndex + target.length());
            source.insert(startIndex, replacement);

            // Searching resumes after the inserted text, so a replacement that contains the target
            // is not matched again: "a" to "aa" on "aa" yields "aaaa".
            startIndex += replacement.length();
        }

        return source;
    }

    /**
     * Returns the index within this string of the first occurrence of the
     * specified substring. If it does not occur as a substring, -1 is returned.
     * @param source StringBuffer
     * @param strPattern String
     * @return int
     */
    public static int indexOf(final StringBuffer source, final String strPattern)
    {
        return indexOf(source, strPattern, 0);
    }

    /**
     * Returns the index within this buffer of the first occurrence of the
     * specified substring after <code>startIndex</code>.
     * If it does not occur as a substring, -1 is returned.
     * @param source StringBuffer
     * @param strPattern String
     * @param startIndex int
     * @return int
     */
    public static int indexOf(final StringBuffer source, final String strPattern,
    			final int startIndex)
    {
        // Passes 0 as the pattern offset, so the whole pattern is searched.
        return indexOf(source, strPattern.toCharArray(), 0, strPattern.length(), startIndex);
    }

    /**
     * Returns the index within this buffer of the first occurrence of the
     * specified substring, starting at the specified index.
     * If it does not occur as a substring, -1 is returned.
     * @param source StringBuffer
     * @param strPattern char[]
     * @param sourceOffset int
     * @param sourceCount int
     * @param fromIndex int
     * @return int
     */
    public static int indexOf(final StringBuffer source, final char[] strPattern,
                int sourceOffset, int sourceCount, int fromIndex)
    {
        int sourceLen = source.length();

        // A start at or past the end matches only the empty pattern, which is found at the length,
        // as with String.indexOf.
        if (fromIndex >= sourceLen)
            return (sourceCount == 0 ? sourceLen : -1);

        if (fromIndex < 0)
            fromIndex = 0;

        if (sourceCount == 0)
            return fromIndex;

        char first = strPattern[sourceOffset];

        int max = sourceLen - sourceCount;

        // Mirrors the search in String.indexOf: find the first pattern char, then compare the
        // rest. Example: "abcabd" and "abd" give max 3; the try at 0 fails on 'c' against 'd', and
        // the try at 3 matches and returns 3.
        for (int i = fromIndex; i <= max; i++)
        {
            /* Look for first character. */

            if (source.charAt(i) != first)
                while (++i <= max && source.charAt(i) != first);

            /* Found first character, now look at the rest of the pattern */

            if (i <= max)
            {
                int j = i + 1;
                // end is one past the last buffer index to compare, so j == end means all
                // sourceCount chars matched.
                int end = j + sourceCount - 1;

                for (int k = sourceOffset + 1; j < end && source.charAt(j) == strPattern[k]; j++, k++);

                if (j == end)
                    return i;
            }
        }

        return -1;
    }

    /**
     * Returns the index within this buffer of the last occurrence of the
     * specified substring. If it does not occur as a substring, -1 is returned.
     * @param source StringBuffer
     * @param strPattern String
     * @return int
     */
    public static int lastIndexOf(final StringBuffer source, final String strPattern)
    {
        return lastIndexOf(source, strPattern, source.length());
    }

    /**
     * Returns the index within this buffer of the last occurrence of the
     * specified substring searching backwards starting at the specified index.
     * If it does not occur as a substring, -1 is returned.
     * @param source StringBuffer
     * @param strPattern String
     * @param startIndex int
     * @return int
     */
    public static int lastIndexOf(final StringBuffer source, final String strPattern, final int startIndex)
    {
        return lastIndexOf(source, strPattern.toCharArray(), 0, strPattern.length(), startIndex);
    }

    /**
     * Returns the index within this buffer of the last occurrence of the
     * specified substring searching backwards starting at the specified index.
     * If it does not occur as a substring, -1 is returned.
     * @param source StringBuffer
     * @param strPattern char[]
     * @param sourceOffset int
     * @param sourceCount int
     * @param fromIndex int
     * @return int
     */
    public static int lastIndexOf(final StringBuffer source, final char[] strPattern,
            		   final int sourceOffset, final int sourceCount,
                	   final int fromIndex)
    {
        int rightIndex = source.length() - sourceCount;

        if (fromIndex < 0)
            return -1;

        // Clamps the start so a match can fit, since a pattern of length n can start no later than
        // length minus n. A pattern longer than the buffer leaves startIndex negative, and the
        // loop below then returns -1.
        int startIndex = fromIndex > rightIndex ? rightIndex : fromIndex;

        /* Empty string always matches. */

        if (sourceCount == 0)
            return startIndex;

        int strLastIndex = sourceOffset + sourceCount - 1;
        char strLastChar = strPattern[strLastIndex];
        int min = sourceCount - 1;
        // i indexes where the pattern's last char would sit, and the scan runs right to left.
        // Example: "abcab" and "ab" start with i at 4, match 'b', then 'a' at 3, and return 3.
        int i = startIndex + min;

        do
        {
            while (i >= min && source.charAt(i) != strLastChar)
                i--;

            if (i < min)
                return -1;

            int j = i - 1;
            int start = j - min;
            int k = strLastIndex - 1;

            while (true)
            {
                // j has passed the first pattern position, so every char matched and start + 1 is
                // the match index.
                if (j <= start)
                    return start + 1;

                if (source.charAt(j--) != strPattern[k--])
                    break;
            }

            i--;
        }
        while (true);
    }

    public static boolean twoByteChars;

    /**
     * Converts a String to a byte array, either using the one byte or two byte
     * method on the String class.
     * @param s
     * @return byte[]
     */
    public static byte[] toBytesFast(String s)
    {
        // twoByteChars is a shared static switch. When true, the text is encoded with the platform
        // default charset through getBytes.
        if (twoByteChars)
            return s.getBytes();
        else
        {
            int len = s.length();
            byte[] bytes = new byte[len];

            for (int i = 0; i < len; i++)
                bytes[i] = (byte) s.charAt(i);

            return bytes;
        }
    }

    /**
     * Converts a StringBuffer to a byte array, either using the one byte or two byte
     * method on the String class.
     * @param sb
     * @param offset
     * @param len
     * @return byte[]
     */
    public static byte[] toBytesFast(StringBuffer sb, int offset, int len)
    {
        if (twoByteChars)
            return toBytesFast(sb.substring(offset, offset + len));
        else
        {
            byte[] bytes = new byte[len];

            for (int i = 0; i < len; i++)
                bytes[i] = (byte) sb.charAt(i + offset);

            return bytes;
        }
    }

    /**
     * Converts a byte array to a String, either using the one byte or two byte
     * method on the String class.
     * @param bytes byte[]
     * @return String
     */
    public static String toStringFast(byte[] bytes)
    {
        return toStringFast(bytes, 0, bytes.length);
    }

    /**
     * Converts a byte array to a String, either using the one byte or two byte
     * method on the String class.
     * @param bytes byte[]
     * @param offset int
     * @param len int
     * @return String
     */
    public static String toStringFast(byte[] bytes, int offset, int len)
    {
        if (twoByteChars)
        {
            // Copies out only the requested range. The whole array is decoded directly.
            if (bytes != null && (offset != 0 || bytes.length != len))
            {
                byte[] part = new byte[len];
                System.arraycopy(bytes, offset, part, 0, len);
                return new String(part);
            }

            return bytes == null ? "null" : new String(bytes);
        }
        else
        {
            char[] cbytes = new char[len];

            for (int i = 0; i < len; i++)
                cbytes[i] = (char) (bytes[offset + i] & 0xFF);

            return String.valueOf(cbytes);
        }
    }

    /**
     * Converts a <code>Throwable</code> object to a <code>String</code>.
     * The method prints the stack trace to a String stream.
     * @param throwable   The throwable object to be converted.
     * @return String     The throwable object as a string.
     */
    public static String throwableToString(final Throwable throwable)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Determines whether this string is numeric or not.
     * @param str   The string to be tested for being numeric.
     * @return True if numeric.
     */
    public static boolean isNumeric(String str)
    {
        boolean retValue = isInteger(str);
        // The non-short-circuit | runs every parser even after a match. Double.parseDouble also
        // accepts forms such as "NaN", "Infinity" and "1f", so these count as numeric. A null str
        // throws NullPointerException from isDouble, since Double.parseDouble does not map null to
        // NumberFormatException.
        retValue = retValue | isDouble(str);
        retValue = retValue | isLong(str);
        retValue = retValue | isFloat(str);
        return retValue;
    }

    /**
     * Determines whether this string is an integer or not.
     * @param str The string to be tested for being an integer.
     * @return True if this string is an integer.
     */
    public static boolean isInteger(String str)
    {
        try
        {
            Integer.parseInt(str);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Determines whether this string is a double or not.
     * @param str The string to be tested for being a double.
     * @return True if this string is a double.
     */
    public static boolean isDouble(String str)
    {
        try
        {
            Double.parseDouble(str);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Determines whether this string is a float or not.
     * @param str The string to be tested for being a float.
     * @return True if this string is a float.
     */
    public static boolean isFloat(String str)
    {
        try
        {
            Float.parseFloat(str);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Determines whether this string is a long or not.
     * @param str The string to be tested for being a Long.
     * @return True if this string is a Long.
     */
    public static boolean isLong(String str)
    {
        try
        {
            Long.parseLong(str);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Parses a string as an Integer, Long, Float or Double, in that order.
     * @param str
     * @return Number; a NumberFormatException is thrown if no type fits
     */
    public static Number toNumber(String str)
    {
        try
        {
          // Narrowest type first: "5" gives Integer, "3000000000" Long and "1.5" Float. A string
          // no parser accepts throws NumberFormatException from the last one.
          return Integer.parseInt(str);
        }
        catch (NumberFormatException e)
        {
             try
             {
                 return Long.parseLong(str);  
             }
             catch (NumberFormatException e1)
             {
             
               try
               {
                   return Float.parseFloat(str);
               }
               catch (NumberFormatException e2)
               {
                   return Double.parseDouble(str);
               }
             }
            
        }
    }
    
    public static String getMoneyFormat(Double value)
    {
        if(value == null)
          return "";
        
        // DecimalFormat uses the default locale and groups digits, so 1234.5 formats as "1,234.50"
        // in an English locale. Rounding is half-even.
        NumberFormat nf=new DecimalFormat();
        nf.setMaximumFractionDigits(2); 
        nf.setMinimumFractionDigits(2);
        
        return nf.format(value);
    }
    
    public static String getShortMoneyFormat(double value)
    {
        NumberFormat nf=new DecimalFormat();
        nf.setMaximumFractionDigits(2);
        
        // Each tier divides and truncates toward zero with (int), so a tier is used once its
        // quotient reaches 1 in size. For example, 150,000,000 gives "15 Cr", 2,500,000 gives "25
        // Lac", 12,500 gives "12.5 Th" and 999 gives "999". Negative values pick their tier by
        // size the same way.
        double crores = value/10000000;
        if((int)crores == 0)
        {
          double lacs = value/100000;
          if((int) lacs == 0)
          {
            double thousands = value/1000;
            if((int) thousands == 0)
            {
              return ""+nf.format(value);
            }
            else
              return nf.format(thousands)+ " Th";
          }
          else
            return nf.format(lacs)+" Lac";
          
        }
        else
          return nf.format(crores)+" Cr";
        
    }
    /**
     * Formats a value with exactly two fraction digits and no grouping.
     * @param val
     * @return String
     */
    public static String getDecimalFormat(double val)
    {
        // 1234.5 gives "1234.50".
        NumberFormat nf=new DecimalFormat();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        nf.setGroupingUsed(false);
        
        return nf.format(val);
    }
    
    /**
     * Iterates over a String, returning 'blocks' of chars.
     * @see StringUtils#createBlockIterator(String, int)
     */
    static class NumCharsIterator implements Iterator
    {
        private final String buffer;
        private final int block;
        private int ptr;
        private final int len;

        NumCharsIterator(String str, int size)
        {
            buffer = str;
            block = size;
            ptr = 0;
            len = str.length();
        }

        public final boolean hasNext()
        {
            return ptr < len;
        }

        public final Object next()
        {
            // The last block is shorter: "abcde" with size 2 yields "ab", "cd", "e". Past the end,
            // next returns "" rather than throwing.
            int currBlock = ptr + block >= len ? len - ptr : block;
            // The local block shadows the field, and the field is not read after this point in
            // next.
            String block = buffer.substring(ptr, ptr + currBlock);
            ptr += currBlock;
            return block;
        }

        /**
         * Removal is not supported and does nothing.
         */
        public void remove()
        {
        }
    }
    
    public static String cleanEncoding(String text)
    {
      if(text == null)
        return null;
      
      
      try
      {
        // getBytes uses the platform default charset, and the bytes are then read as windows-1252.
        // With a UTF-8 default, "é" (C3 A9) becomes "Ã©".
        return new String(text.getBytes(),"windows-1252");
      }
      catch (UnsupportedEncodingException e)
      {
        // Taken only when the runtime lacks windows-1252.
        return new String(text.getBytes(),StandardCharsets.ISO_8859_1);
      }
      
    }

  public static String toHtmlLineBreaks(String text)
  {
    if(text==null) {
      return text;
    }

    String lineSeparator="\r\n";
    if(!text.contains(lineSeparator)) {
      if(!text.contains("\n")) {
        return text;
      }
      lineSeparator="\n";
    }
    // String.replace swaps every literal occurrence, with no regex involved.
    text=text.replace(lineSeparator,"<br>");
    return text;
  }

  public static String toString(InputStream inputStream)
  {
    try
    {
      StringBuilder textBuilder=new StringBuilder();
      BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream,StandardCharsets.UTF_8));
      String line;
      while((line=reader.readLine())!=null)
      {
        // Each line ends in "\n" whatever its original terminator, so "a\r\nb" gives "a\nb\n" and
        // a final newline is always added. An empty stream gives "".
        textBuilder.append(line).append("\n");
      }
      return textBuilder.toString();
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    // Reached only after an IOException.
    return null;
  }

  public static String toLower(String string)
  {
    // toLowerCase uses the default locale, so results vary by locale; under Turkish, 'I' becomes
    // dotless 'ı'.
    return string.toLowerCase();
  }

  public static String md5(String string)
  {
    try
    {
      //Create MessageDigest object for MD5
      MessageDigest digest=MessageDigest.getInstance("MD5");
      //Update input string in message digest
      digest.reset();
      // getBytes uses the platform default charset, so non-ASCII input can hash differently across
      // platforms.
      digest.update(string.getBytes());
      //Converts message digest value in base 16 (hex)
      byte[] bytes=digest.digest();
      int len=bytes.length;
      // Two hex digits per byte, so the 16-byte digest gives 32 chars.
      StringBuilder stringBuilder=new StringBuilder(len<<1);
      for(int i=0; i<len; i++)
      {
        // Masking before the shift drops sign extension, so byte -1 (0xFF) gives 15, which is 'f'.
        // Both nibbles are always written, so 0x0A becomes "0a" and leading zeros stay.
        stringBuilder.append(Character.forDigit((bytes[i]&0xf0)>>4,16));
        stringBuilder.append(Character.forDigit(bytes[i]&0x0f,16));
      }
      return stringBuilder.toString();
    }
    catch(NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
