/*
 * Collects static helpers for an Android app: text splitting, joining, trimming and searching,
 * number checks, Indian-style money formatting with amounts spelled out in rupees, and turning
 * throwables and their cause chains into text. The app-facing helpers read the stored "deviceid"
 * preference to build server URLs, query or empty the local tables through DatabaseDao, request
 * runtime permissions and show dialogs, and append dated entries to a log file. Most helpers work
 * by calling one another rather than by sharing state: isEmpty and isNotEmpty decide blankness for
 * explodeAsList, implode and the URL builders, and convert, twonum, threenum and numberCount
 * together spell amounts. Shared state lives only in public static fields: twoByteChars switches
 * the byte and char conversions, r is overwritten by numberCount, and EXPORT_REPORT_PATH is fixed
 * by the first appendLog call.
 */
package com.talralix.webcast.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.talralix.webcast.BuildConfig;
import com.talralix.webcast.R;
import com.talralix.webcast.SEApplication;
import com.talralix.webcast.file.SEFileManager;
import com.talralix.webcast.model.category;
import com.talralix.webcast.model.event;
import com.talralix.webcast.model.part_details;
import com.talralix.webcast.model.upcoming_event;
import com.talralix.webcast.model.user_profile;
import com.talralix.webcast.model.user_subscrption;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.drabenex.action.RemoteAction;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.request.Parameters;
import com.drabenex.utils.SharedPreferencesManager;
import com.drabenex.utils.StringUtils;
import com.testfairy.TestFairy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Nearly every member is static and stateless, so callers use the class without instances;
 * vibratePhone is the one instance method. The public static fields twoByteChars,
 * EXPORT_REPORT_PATH, r and the word arrays are mutable and shared by every caller in the process.
 */
@SuppressWarnings("rawtypes")
public class Utils {

    /**
     * Builds hash codes step by step: each hash call multiplies the running seed by 37 and adds
     * the value's own contribution, so callers chain calls starting from SEED and feed each result
     * into the next. For example, hash(SEED, 5) gives 37 * 23 + 5 = 856, and hashing a further int
     * 2 from there gives 37 * 856 + 2 = 31674.
     */
    public static final class HashUtil {
        private static final int fODD_PRIME_NUMBER = 37;
        /**
         * Public start value for a chain of hash calls; with a start of 0, leading zero-valued
         * fields would add nothing, since 37 * 0 + 0 stays 0.
         */
        public static final int SEED = 23;

        /**
         * A boolean adds 1 for true and 0 for false on top of 37 times the seed.
         */
        public static int hash(int aSeed, boolean aBoolean) {
            return firstTerm(aSeed) + (aBoolean ? 1 : 0);
        }

        /**
         * A char adds its UTF-16 code unit value.
         */
        public static int hash(int aSeed, char aChar) {
            return firstTerm(aSeed) + (int) aChar;
        }

        public static int hash(int aSeed, int aInt) {
            return firstTerm(aSeed) + aInt;
        }

        /**
         * Folds the upper 32 bits onto the lower 32 with XOR before narrowing, so both halves
         * affect the result: 1L << 32 contributes 1 rather than 0.
         */
        public static int hash(int aSeed, long aLong) {
            return firstTerm(aSeed) + (int) (aLong ^ (aLong >>> 32));
        }

        /**
         * Hashes the raw IEEE bit pattern, so 0.0f and -0.0f hash differently even though they
         * compare equal.
         */
        public static int hash(int aSeed, float aFloat) {
            return hash(aSeed, Float.floatToIntBits(aFloat));
        }

        /**
         * Goes through the long overload, so the 64-bit pattern is folded the same way as a long.
         */
        public static int hash(int aSeed, double aDouble) {
            return hash(aSeed, Double.doubleToLongBits(aDouble));
        }

        /**
         * Folds any value into the seed: null counts as the int 0, a non-array adds its hashCode,
         * and an array is walked element by element, each element's hash becoming the seed for the
         * next, with nested arrays recursing. An empty array returns the seed unchanged. For
         * int[]{1, 2} and seed 23, the first element gives 37 * 23 + 1 = 852 and the second 37 *
         * 852 + 2 = 31526.
         */
        public static int hash(int aSeed, Object aObject) {
            int result = aSeed;
            if (aObject == null) {
                result = hash(result, 0);
            } else if (!isArray(aObject)) {
                result = hash(result, aObject.hashCode());
            } else {
                int length = Array.getLength(aObject);
                for (int idx = 0; idx < length; ++idx) {
                    Object item = Array.get(aObject, idx);
                    // Skipping an element that is the array itself stops an Object[] that holds a
                    // reference to itself from recursing without end.
                    if (item != aObject) // if an item is same object then skip it
                    {
                        result = hash(result, item);
                    }
                }
            }
            return result;
        }

        private static int firstTerm(int aSeed) {
            return fODD_PRIME_NUMBER * aSeed;
        }

        private static boolean isArray(Object aObject) {
            return aObject.getClass().isArray();
        }
    }

    /**
     * Comma used by split, cleanSplit, join(List) and stringToClassList when no separator is
     * given.
     */
    private static final String DEFAULT_DELIMITER = ",";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * The request code that getPermisssionMesssage maps to its storage message; the permission
     * result arrives with this same code.
     */
    public static final int PERMISSION_REQUEST_STORAGE_WRITE_ACCESS = 102;
    public static final String[] PERMISSION_STORAGE_ARRAY =
            new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE};

    /**
     * Switch for toBytesFast and toStringFast. When false, the starting value, each char maps to
     * one byte and back through its low eight bits; when true, conversion goes through the
     * platform default charset. Because the field is public and static, a change affects every
     * caller.
     */
    public static boolean twoByteChars = false;
    /**
     * Shared zero-length result of cleanSplit and ecoSplit; it has no slots, so sharing it cannot
     * carry changes from one caller to another.
     */
    private final static String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Log directory set by the first appendLog call and reused afterwards, so later changes to the
     * resolved path are not picked up while this field is non-null.
     */
    public static File EXPORT_REPORT_PATH;

    /**
     * Trims whitespace from <code>inputString</code>, then removes leading
     * and trailing occurrences of the token <code>delimiters</code>.
     */
    public static String trim(String inputString, String delimiters) {
        // Null input passes through as null; a null delimiter with non-null input still throws at
        // the length check below.
        if (inputString == null) {
            return null;
        }
        String trimmedString = inputString.trim();
        // An empty delimiter would match at every position without moving either loop forward, so
        // it is handled first by returning the whitespace-trimmed text.
        if (delimiters.length() == 0) {
            return trimmedString;
        }

        int strLength = trimmedString.length();
        int subStrLenght = delimiters.length();

        // Trim from beginning of string
        int start = 0;
        // The delimiter is matched as one whole token, not as a set of characters, and repeated
        // copies are removed. Example: " --a--b-- " with "--" is first trimmed to "--a--b--",
        // loses one "--" at each end and returns "a--b"; whitespace exposed by the removal is not
        // trimmed again.
        while (((start + subStrLenght) <= strLength)
                && (trimmedString.substring(start, start + subStrLenght).equals(delimiters))) {
            start += subStrLenght;
        }

        // Trim from end of string
        int end = strLength;
        // Requiring end to stay at least one delimiter past start keeps the end loop from reusing
        // characters already removed at the front: "---" with "--" drops the first two, finds end
        // 3 below start + 2 = 4, and returns "-".
        while ((end >= (start + subStrLenght))
                && (trimmedString.substring(end - subStrLenght, end)).equals(delimiters)) {
            end -= subStrLenght;
        }

        return trimmedString.substring(start, end);
    }

    /**
     * Swaps the first and third hyphen-separated parts, turning dd-MM-yyyy into yyyy-MM-dd without
     * validating them. Input with fewer than three parts throws ArrayIndexOutOfBoundsException,
     * parts after the third are dropped, and null throws.
     */
    public static String convertddMMyyyyToyyyyMMdd(String inputStr) {
        String delimiter = "-";
        String[] temp = inputStr.split(delimiter);
        String value = concatenate(temp[2], delimiter, temp[1], delimiter, temp[0]);
        return value;
    }

    /**
     * Whitespace-only text counts as empty, but unlike isEmpty(String) the literal text "null"
     * counts as having content here.
     */
    public static boolean isStringNullOrEmpty(String str) {
        if ((str == null) || (str.equals("")) || (str.trim().equals(""))) {
            return true;
        }
        return false;
    }

    public static boolean hasText(final String aString) {
        return !isStringNullOrEmpty(aString);
    }

    /**
     * Subtracts end from start, so the result is positive when startDate is later, and integer
     * division truncates toward zero: 36 hours apart gives 1, and -36 hours gives -1.
     */
    public static long dateDifferenceInDays(Date startDate, Date endDate) {
        long difference = (startDate.getTime() - endDate.getTime()) / (1000 * 60 * 60 * 24);
        return difference;
    }

    /**
     * Zero fails as well as null and negatives; returnValidIntValue lets zero through.
     */
    public static boolean checkValidIntegerValue(Integer anIntegerToValidate) {
        return ((anIntegerToValidate != null) && (anIntegerToValidate > 0));
    }

    /**
     * Null and negative values both become 0, so a caller cannot tell them apart from a real zero.
     */
    public static int returnValidIntValue(Integer anIntegerToValidate) {
        return (((anIntegerToValidate != null) && (anIntegerToValidate >= 0)) ? anIntegerToValidate : 0);
    }

    /**
     * An array's length is never negative, so any array, empty arrays included, comes back as is,
     * and null stays null.
     */
    public static byte[] returnValidByteValue(byte[] bToValidate) {
        return (((bToValidate != null) && (bToValidate.length >= 0)) ? bToValidate : null);
    }

    /**
     * Null and negative amounts both become 0.0.
     */
    public static double returnValidDoubleValue(Double doubleToValidate) {
        return (((doubleToValidate != null) && (doubleToValidate >= 0)) ? doubleToValidate : 0.00);
    }

    public static boolean returnValidBooleanValue(Boolean aBooleanToValidate) {
        return ((aBooleanToValidate != null) ? aBooleanToValidate : false);
    }

    /**
     * Whitespace-only text is replaced by "" too, while the text "null" is kept.
     */
    public static String returnValidStringValue(String aStringToValidate) {
        return (isStringNullOrEmpty(aStringToValidate) ? "" : aStringToValidate);
    }

    /**
     * The order of replacements matters: existing hyphens become underscores before spaces become
     * hyphens, so the two stay distinct. "a-b c&d" becomes "a_b-c~d", which deHyphanate turns
     * back. Input that already contains "_" or "~" does not round-trip: "x_y" comes back from
     * deHyphanate as "x-y".
     */
    public static String hyphanate(String aString) {
        if (hasText(aString)) {
            return aString
                    .replace("-", "_")
                    .replace(" ", "-")
                    .replace("&", "~");
        }
        return aString;
    }

    /**
     * Reverses hyphanate in the opposite order, turning hyphens back into spaces before
     * underscores become hyphens again. "a_b-c~d" becomes "a_b c~d", then "a-b c~d", then "a-b
     * c&d"; swapping the first two steps would turn the restored hyphens into spaces.
     */
    public static String deHyphanate(String aString) {
        if (hasText(aString)) {
            return aString
                    .replace("-", " ")
                    .replace("_", "-")
                    .replace("~", "&");
        }
        return aString;
    }

    /**
     * Blank input gives null, not the input. Besides removing <...> spans, this drops every
     * "&nbsp" and every semicolon and turns double quotes into single ones, so text content
     * changes too: "<b>a;b</b>" becomes "ab".
     */
    public static String stripTags(String aString) {
        if (hasText(aString)) {
            // replaceAll takes regular expressions, but these three patterns contain no special
            // characters, so they act as literal replacements; removing the semicolons next also
            // finishes off "&nbsp;" entities.
            aString = aString.replaceAll("&nbsp", "");
            aString = aString.replaceAll(";", "");
            aString = aString.replaceAll("\"", "\'");
            StringBuffer sb = new StringBuffer(aString);
            int i = 0;
            int s = -1;
            int e = -1;
            while (true) {
                // The search restarts at index 0 after each deletion. A "<" with no ">" after it
                // ends the loop and stays in the text, so "a<b" is returned unchanged, while a
                // stray ">" before any "<" remains: "x>y<z>" gives "x>y".
                i = sb.indexOf("<", i);
                if (i == -1) {
                    break;
                }
                s = i;
                e = sb.indexOf(">", i);
                if (e == -1) {
                    break;
                }
                sb = sb.delete(s, e + 1);
                i = 0;
            }
            return sb.toString();
        }
        return null;
    }


    /**
     * Returns the array length, not -1, when the string is absent: {"a", "b"} searched for "c"
     * gives 2, so callers must compare the result with the length. A null element ahead of the
     * match throws NullPointerException.
     */
    public static int indexOf(String[] aArray, String aString) {
        int lenth = aArray.length;
        int i = 0;
        while ((i < lenth) && (!aArray[i].equals(aString))) {
            i++;
        }
        return i;
    }

    /**
     * Reverses the given string.
     *
     * @param aString is the string to reverse.
     * @return the reversed string.
     */
    public static String reverse(String aString) {
        StringBuffer sb = new StringBuffer();
        for (int i = aString.length() - 1; i >= 0; i--) {
            sb.append(aString.charAt(i));
        }
        return sb.toString();
    }

    /**
     * firstToUpper capitalises the first letter of each space-separated word, so "name" gives
     * "getName"; a null field name makes the trim call throw.
     */
    public static String getGetter(String fieldName) {
        StringBuffer sb = new StringBuffer();
        sb.append("get").append(firstToUpper(fieldName).trim());
        return sb.toString();
    }

    /**
     * Built the same way as getGetter: "name" gives "setName".
     */
    public static String getSetter(String fieldName) {
        StringBuffer sb = new StringBuffer();
        sb.append("set").append(firstToUpper(fieldName).trim());
        return sb.toString();
    }

    /**
     * StringTokenizer skips empty tokens, so runs of spaces collapse to one and leading or
     * trailing spaces vanish: "Foo  Bar " gives "foo bar". Only the space character separates
     * words; tabs stay inside a word.
     */
    public static String firstToLower(String aString) {
        if (aString == null) {
            return null;
        }
        StringTokenizer stTok = new StringTokenizer(aString, " ");
        StringBuffer sb = new StringBuffer();
        while (stTok.hasMoreTokens()) {
            String tmp = stTok.nextToken();
            sb.append(new String(new char[]{tmp.charAt(0)}).toLowerCase());
            sb.append(tmp.substring(1));
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Same scheme as firstToLower but upper-casing: "first  name" gives "First Name".
     */
    public static String firstToUpper(String aString) {
        if (aString == null) {
            return null;
        }
        StringTokenizer stTok = new StringTokenizer(aString, " ");
        StringBuffer sb = new StringBuffer();
        while (stTok.hasMoreTokens()) {
            String tmp = stTok.nextToken();
            sb.append(new String(new char[]{tmp.charAt(0)}).toUpperCase());
            sb.append(tmp.substring(1));
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Counts the occurences of a substring in a string.
     *
     * @param aString     is the string to evaluate.
     * @param aSubString  is the substring to search for.
     * @return the number of occurences of aSubString in aString.
     */
    public static int occurences(String aString, String aSubString) {
        int s = 0;
        String tmp = aString;

        // Each match moves the window only one character past its start, so overlapping matches
        // count: occurences("aaa", "aa") finds one at index 0, then one in the remaining "aa", and
        // returns 2.
        for (int i = tmp.indexOf(aSubString); i != (-1); i = tmp.indexOf(aSubString)) {
            tmp = tmp.substring(i + 1);
            s++;
        }
        return s;
    }

    /**
     * A null search string throws once the array has an element; null elements are fine, because
     * equals(null) returns false.
     */
    public static boolean isPresent(String aString, String[] aStringArray) {
        for (int i = 0; i < aStringArray.length; i++) {
            if (aString.equals(aStringArray[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Captures the full printed stack trace, cause sections included, as a string;
     * throwableToString and causeStackTraceToString produce the same text.
     */
    public static String errorToString(Throwable aThrowable) {
        StringWriter aSW = new StringWriter();
        PrintWriter aPW = new PrintWriter(aSW);
        aThrowable.printStackTrace(aPW);

        return aSW.toString();
    }

    public static int occurences(String aString, char aChar) {
        // Wraps the char as a one-character string and reuses the substring counter, so every copy
        // counts: "aaa" with 'a' gives 3.
        return Utils.occurences(aString, new String(new char[]{aChar}));
    }

    /**
     * Each pass replaces the span from the first '$' through the first '}' with the next binding
     * (null as empty text), then scans the new text again. "${a} and ${b}" with {1, 2} becomes "1
     * and ${b}" and then "1 and 2". Every binding needs its own placeholder with '}' after '$',
     * and text inserted by a binding is rescanned, so a '$' inside a bound value is taken as the
     * next placeholder.
     */
    public static String replace(String oringinalStringWithoutBinding, Object[] bindings) {
        StringBuffer replaceBuff = new StringBuffer("");
        for (int i = 0; i < bindings.length; i++) {
            oringinalStringWithoutBinding = replaceBuff
                    .append(oringinalStringWithoutBinding.substring(0, oringinalStringWithoutBinding.indexOf('$')))
                    .append((bindings[i] == null) ? "" : bindings[i].toString())
                    .append(oringinalStringWithoutBinding.substring(oringinalStringWithoutBinding.indexOf('}') + 1, oringinalStringWithoutBinding.length())).toString();
            replaceBuff = new StringBuffer("");
        }
        return oringinalStringWithoutBinding;
    }

    /**
     * Replaces each occurence of a character that does not directly follow
     * the same character by the replacement string. A leading occurence of
     * the character is removed first.
     *
     * @param originalString     the original string containing the character to replace
     * @param replacementChar    the character to replace
     * @param replacementCriteria the replacement string
     * @return the replaced string
     */
    public static String replaceOnce(String originalString, char replacementChar, String replacementCriteria) {
        if (originalString == null) {
            return null;
        }
        if (replacementCriteria == null) {
            return null;
        }

        // Removes only one leading occurrence. Because previousChar starts equal to the
        // replacement char, a copy at the new start is kept as is: "/a//b" with '/' and "+" gives
        // "a+/b", and "//a" gives "/a".
        if (originalString.indexOf(replacementChar) == 0) {
            originalString = originalString.substring(1);
        }
        StringBuffer replacedString = new StringBuffer();

        char previousChar = replacementChar;
        for (int i = 0; i < originalString.length(); i++) {
            char newChar = originalString.charAt(i);
            if ((newChar == replacementChar) && (previousChar != replacementChar)) {
                replacedString.append(replacementCriteria);
            } else {
                replacedString.append(newChar);
            }
            previousChar = newChar;
        }

        return replacedString.toString();
    }

    /**
     * Replaces all occurences of SearchChar in the given string by
     * ReplacementChar. Backslashes are replaced by underscores.
     *
     * @param string          is the string to search in.
     * @param searchChar      is the character to search for.
     * @param replacementChar is the character to replace SearchChar with.
     * @return the string with replaced characters.
     */
    public static String replace(String string, char searchChar, char replacementChar) {
        StringBuffer stripedString = new StringBuffer("");

        for (int i = 0; i < string.length(); i++) {
            char newChar = string.charAt(i);

            // The search char is tested first, so searching for '\\' replaces backslashes with
            // replacementChar; otherwise every backslash becomes '_'. For example,
            // replace("a\\b.c", '.', '-') gives "a_b-c".
            if (newChar == searchChar) {
                stripedString.append(replacementChar);
            } else if (newChar == '\\') {
                stripedString.append('_');
            } else {
                stripedString.append(newChar);
            }
        }

        return stripedString.toString();
    }

    /**
     * Replaces every character found in searchChars by the character at the
     * same position in replacementChars, or by a blank if there is none.
     */
    public static String replace(String string, String searchChars, String replacementChars) {
        StringBuffer replacedString = new StringBuffer("");

        for (int i = 0; i < string.length(); i++) {
            char newChar = string.charAt(i);
            // The char's position in searchChars selects the replacement at the same position:
            // replace("a-b_c", "-_", ".") maps '-' to '.' and, with no second replacement char,
            // maps '_' to a blank, giving "a.b c". A char listed twice in searchChars always uses
            // its first position.
            int charIndex = searchChars.indexOf(newChar);

            if (charIndex != -1) {
                if (charIndex <= replacementChars.length() - 1) {
                    replacedString.append(replacementChars.charAt(charIndex));
                } else {
                    replacedString.append(" ");
                }
            } else {
                replacedString.append(newChar);
            }
        }

        return replacedString.toString();
    }

    /**
     * Splits the given string (aString) using the given delimiter
     * (aDelimiter).
     *
     * @param aString    is the string to split.
     * @param aDelimiter is the delimiter to use.
     * @return the list of trimmed tokens.
     */
    public static List<String> explodeAsList(String aString, String aDelimiter) {
        // isEmpty(String) also treats blank text and the text "null" as empty, giving an empty
        // list rather than null.
        if (isEmpty(aString)) {
            return new ArrayList<String>();
        }
        // The delimiter string is a set of single characters. Empty tokens between adjacent
        // delimiters are skipped, but a whitespace-only token survives as "": "a, ,b" split on ","
        // gives ["a", "", "b"].
        StringTokenizer stTok = new StringTokenizer(aString, aDelimiter);
        List<String> retval = new ArrayList<String>();

        while (stTok.hasMoreTokens()) {
            retval.add(stTok.nextToken().trim());
        }

        return retval;
    }

    public static String[] explodeAsArray(String aString, String aDelimiter) {
        return explodeAsList(aString, aDelimiter).toArray(new String[0]);
    }

    public static Class<?>[] stringToClassArray(String aString) throws ClassNotFoundException {
        return stringToClassList(aString).toArray(new Class[0]);
    }

    /**
     * Each comma-separated entry must be a fully qualified class name such as "java.lang.String".
     * Class.forName does not resolve primitive names like "int", and any unknown name aborts the
     * whole list with ClassNotFoundException.
     */
    public static List<Class<?>> stringToClassList(String aString) throws ClassNotFoundException {
        List<String> typeList = explodeAsList(aString, DEFAULT_DELIMITER);
        List result = new ArrayList();
        for (int i = 0; i < typeList.size(); i++) {
            result.add(i, Class.forName(typeList.get(i)));
        }
        return result;
    }

    /**
     * Concatenates with no separator; null elements appear as the text "null".
     */
    public static String join(String[] aStringArray) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < aStringArray.length; i++) {
            stringBuffer.append(aStringArray[i]);
        }
        return stringBuffer.toString();
    }

    public static String join(Object[] aStringArray) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < aStringArray.length; i++) {
            stringBuffer.append(aStringArray[i]);
        }
        return stringBuffer.toString();
    }

    /**
     * The separator goes only between elements, so {"a", "b"} with "; " gives "a; b", and an empty
     * array gives "".
     */
    public static String join(String[] aStringArray, String aSeparator) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < aStringArray.length; i++) {
            stringBuffer.append(aStringArray[i]);
            if (i < (aStringArray.length - 1)) {
                stringBuffer.append(aSeparator);
            }
        }
        return stringBuffer.toString();
    }

    public static String join(Object[] aStringArray, String aSeparator) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < aStringArray.length; i++) {
            stringBuffer.append(aStringArray[i]);
            if (i < (aStringArray.length - 1)) {
                stringBuffer.append(aSeparator);
            }
        }
        return stringBuffer.toString();
    }

    public static String join(List<Object> aStringList) {
        return join(aStringList, DEFAULT_DELIMITER);
    }

    /**
     * Returns null rather than "" for a null or empty list, unlike implode(List). Each element is
     * turned into text with toString, so a null element throws.
     */
    public static String join(List<Object> aStringList, String aSeparator) {
        if ((aStringList == null) || aStringList.size() == 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < aStringList.size(); i++) {
            stringBuffer.append(aStringList.get(i).toString());
            if (i < (aStringList.size() - 1)) {
                stringBuffer.append(aSeparator);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * See cleanSplit for a variant that trims tokens and never returns null.
     *
     * @param aListString separated by comma
     * @return the tokens, or null for blank input
     */
    public static String[] split(String aListString) {
        return split(aListString, DEFAULT_DELIMITER);
    }

    /**
     * See cleanSplit for a variant that trims tokens and never returns null.
     *
     * @param aListString separated by specified separator
     * @return the tokens, or null for blank input
     */
    public static String[] split(String aListString, String aSeparator) {
        return split(aListString, aSeparator, false);
    }

    /**
     * Null or blank input gives null. StringTokenizer treats each character of the separator as a
     * delimiter and drops empty fields, so "a,,b" gives ["a", "b"]; with trim set, each token is
     * also trimmed.
     */
    public static String[] split(String aListString, String aSeparator, boolean trim) {
        if ((aListString == null) || (aListString.trim().length() == 0)) {
            return null;
        }
        StringTokenizer stringTokenizer = new StringTokenizer(aListString, aSeparator);
        List stringList = new ArrayList();
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            if (trim) {
                stringList.add(token.trim());
            } else {
                stringList.add(token);
            }
        }
        return (String[]) stringList.toArray(new String[stringList.size()]);
    }

    /**
     * Wrapper for split function that will return an empty array rather than null result
     *
     * @param aListString separated by aSeparator
     * @return the trimmed tokens
     */
    public static String[] cleanSplit(String aListString, String aSeparator) {
        // Trims each token and replaces the null that split returns for blank input with the
        // shared empty array, so callers can loop without a null check.
        String[] result = split(aListString, aSeparator, true);
        if (result == null) {
            result = EMPTY_STRING_ARRAY;
        }
        return result;
    }

    /**
     * @param aListString separated by comma
     * @return the trimmed tokens
     */
    public static String[] cleanSplit(String aListString) {
        return cleanSplit(aListString, DEFAULT_DELIMITER);
    }

    /**
     * Unlike split, keeps empty fields. The delimiters are returned as tokens, and
     * previousTokenBlank is true right after a data token, so the separator ending that field is
     * skipped and any further separator yields "". "a,,b" gives ["a", "", "b"], ",a" gives ["",
     * "a"], and "a," gives just ["a"]. Null input returns null.
     */
    public static String[] splitWithBlanks(String lineOfText, String separators) {
        if (lineOfText == null) {
            return null;
        }
        StringTokenizer stringTokenizer = new StringTokenizer(lineOfText, separators, true);
        List stringList = new ArrayList();
        boolean previousTokenBlank = false;
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            // Returned delimiters are always exactly one character, so a token is a separator only
            // when it is a single character found in separators.
            if ((token.length() != 1) || (separators.indexOf(token) < 0)) {
                stringList.add(token);
                previousTokenBlank = true;
            } else {
                if (previousTokenBlank) {
                    previousTokenBlank = false;
                    continue;
                }
                stringList.add("");
            }
        }
        return (String[]) stringList.toArray(new String[stringList.size()]);
    }

    /**
     * Splits on one character without regular expressions and keeps every empty field: "a,,b"
     * gives ["a", "", "b"], "a," gives ["a", ""], and "," gives ["", ""]. Null and empty input
     * both give the shared empty array.
     */
    public static String[] ecoSplit(final String string, final char delim) {
        if (string == null) {
            return EMPTY_STRING_ARRAY;
        }

        final int stringLength = string.length();
        if (stringLength == 0) {
            return EMPTY_STRING_ARRAY;
        }

        int delimCount = 0;
        int pos = 0;
        // The counting pass runs backwards, so pos ends at the first delimiter, which the
        // single-delimiter shortcut below relies on.
        for (int i = stringLength - 1; i >= 0; i--) {
            if (string.charAt(i) == delim) {
                delimCount++;
                pos = i;
            }
        }

        if (delimCount == 0) {
            return new String[]{string};
        }

        if (1 == delimCount) {
            return new String[]{string.substring(0, pos), string.substring(pos + 1)};
        }

        // Sized to the delimiter count plus one, since n delimiters always separate n + 1 fields;
        // the field after the last delimiter is stored after the loop.
        final String[] arr = new String[delimCount + 1];

        delimCount = 0;
        pos = 0;
        for (int i = 0; i < stringLength; i++) {
            if (string.charAt(i) == delim) {
                arr[delimCount] = string.substring(pos, i);
                pos = i + 1;
                delimCount++;
            }
        }
        arr[delimCount] = string.substring(pos);
        return arr;
    }

    /**
     * Cuts the string at the first occurence of the separator and returns a
     * new string array having 2 elements, where the first element is
     * everything up until the separator occurrs, and the second element is
     * everything AFTER the separator
     */
    public static String[] cut(String aString, String aSeparator) {
        if ((aString == null) || (aSeparator == null)) {
            return null;
        }
        String[] retval = new String[2];
        // Only the first match splits: cut("a:b:c", ":") gives ["a", "b:c"]. Without a match the
        // second slot is null rather than "", so cut("ab", ":") gives ["ab", null]. An empty
        // separator matches at index 0 and gives ["", whole string].
        int idx = aString.indexOf(aSeparator);
        if (idx == -1) {
            retval[0] = aString;
            retval[1] = null;
        } else {
            retval[0] = aString.substring(0, idx);
            retval[1] = aString.substring(idx + aSeparator.length());
        }
        return retval;
    }

    /**
     * Retur string representation of object like this -> [ClassName:
     * fieldName1=value1, fieldName2=value2], using its public fields.
     *
     * @param aObject               object to stringify
     * @return output
     */
    public static String toString(Object aObject) {
        StringBuffer retval = new StringBuffer();
        // getFields returns public fields only, inherited ones included; a field whose value
        // cannot be read is left out without notice.
        Class c = aObject.getClass();

        // Get all fields
        Field[] fields = c.getFields();

        retval.append("[");
        retval.append(c.getName());
        retval.append(": ");

        for (int i = 0; i < fields.length; i++) {
            try {
                Object fieldValue = fields[i].get(aObject);
                retval.append(fields[i].getName());
                retval.append("=");
                retval.append(fieldValue);
                retval.append(", ");
            } catch (Exception e) {
                //Ignore
            }
        }

        // Removes the ", " after the last field. With no readable fields it removes ": " instead,
        // so an object without public fields prints as "[ClassName]".
        if (retval.length() > 2) {
            retval.setLength(retval.length() - 2);
        }

        retval.append("]");

        return retval.toString();
    }

    /**
     * Concatenates the elements of the given {@link Collection} into a
     * string delimited by ",".
     *
     * @param aCollection <code>aCollection</code> to be imploded into a
     *                    {@link String}.
     * @return the imploded <code>aCollection</code>, or "null".
     */
    public static String implode(Collection<Object> aCollection) {
        // A null collection gives the text "null". The comma is added only once the buffer has
        // content, so leading elements that print as empty text get no separator: ["", "a"] gives
        // "a".
        if (aCollection == null) {
            return "null";
        }
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<Object> iterator = aCollection.iterator();
        while (iterator.hasNext()) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(",");
            }
            stringBuffer.append(iterator.next());
        }
        return stringBuffer.toString();
    }

    /**
     * Null arguments appear as "null"; a null array or no arguments give "".
     */
    public static String concatenate(Object ... args) {
        if(args == null || args.length == 0) return "";
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < args.length; i++)
            builder.append(args[i]);
        return builder.toString();
    }

    /**
     * Concatenates the elements of the given list delimited by the given
     * separator (aSeparator), each element wrapped in the given
     * string (aPrefixString).
     *
     * @param aList        <code>aList</code> to be imploded into a
     *                     {@link String}.
     * @param aPrefixString is put before and after each element.
     * @param aSeparator   is the delimiter.
     * @return the imploded <code>aList</code>.
     */
    public static String implode(List<String> aList, String aPrefixString, String aSeparator) {
        // isEmpty(Collection) also treats a list whose elements are all blank or "null" as empty,
        // returning "". Each element is wrapped on both sides by the prefix: ["a", "b"] with "'"
        // and ", " gives "'a', 'b'".
        if (isEmpty(aList)) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<String> iterator = aList.iterator();
        while (iterator.hasNext()) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(aSeparator);
            }
            stringBuffer.append(aPrefixString);
            stringBuffer.append(iterator.next());
            stringBuffer.append(aPrefixString);
        }
        return stringBuffer.toString();
    }

    public static String implode(String[] aStringArray, String aPrefixString, String aSeparator) {
        // Arrays.asList gives a list view of the array without copying it; a null array throws.
        return implode(Arrays.asList(aStringArray), aPrefixString, aSeparator);
    }

    /**
     * Concatenates the elements of the given list delimited by ",".
     *
     * @param aList      <code>aList</code> to be imploded into a {@link
     *                   String}.
     * @return the imploded <code>aList</code>.
     */
    public static String implode(List<String> aList) {
        // Same empty rule as the three-argument form. The comma follows only once the buffer has
        // content, so ["", "b"] gives "b".
        if (isEmpty(aList)) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<String> iterator = aList.iterator();
        while (iterator.hasNext()) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(",");
            }
            stringBuffer.append(iterator.next());
        }
        return stringBuffer.toString();
    }

    /**
     * Concatenates the elements of the given <code>aTypedArray</code> into a
     * string delimited by ",", prefixed by the array class and length and
     * suffixed by "]".
     *
     * @param aTypedArray <code>aTypedArray</code> to be imploded into a
     *                    {@link String}.
     * @return the imploded <code>aTypedArray</code>.
     */
    public static String implode(Object[] aTypedArray) {
        if (aTypedArray != null) {
            StringBuffer stringBuffer = new StringBuffer();
            // The header is the array class's toString followed by the length: {"a", "b"} gives
            // "class [Ljava.lang.String;[2][a,b]".
            stringBuffer.append(Utils.concatenate(aTypedArray.getClass().toString(), "[", aTypedArray.length, "]["));
            for (int i = 0; i < aTypedArray.length; i++) {
                stringBuffer.append(aTypedArray[i]);
                if (i < (aTypedArray.length - 1)) {
                    stringBuffer.append(",");
                }
            }
            stringBuffer.append("]");
            return stringBuffer.toString();
        } else {
            return "null";
        }
    }

    /**
     * Removes trailing characters contained in aTrimChars.
     *
     * @param aString    String to trim.
     * @param aTrimChars characters to remove from string end.
     * @return trimmed string
     */
    public static String rtrimChars(String aString, String aTrimChars) {
        // Walks back from the end while the last char is in aTrimChars, which is treated as a set:
        // rtrimChars("ab..;", ".;") gives "ab". Copies inside the string stay.
        int l = aString.length();

        while ((l > 0) && (aTrimChars.indexOf(aString.charAt(l - 1)) >= 0)) {
            l--;
        }

        return aString.substring(0, l);
    }

    /**
     * The characters removed are "\r\n\t ".
     */
    public static String rtrimChars(String aString) {
        return rtrimChars(aString, "\t\n\r ");
    }

    /**
     * Returns an iterator over consecutive blocks of the given string. The
     * last block may be shorter.
     *
     * @param aData          The input data to iterate over.
     * @param aNumberOfChars The block size to increment by for iteration.
     * @return the iterator which iterates over the string.
     */
    public static Iterator createBlockIterator(String aData, int aNumberOfChars) {
        // Blocks come from NumCharsIterator: ("abcde", 2) yields "ab", "cd", then "e". The block
        // size must be positive for the iteration to advance.
        return new NumCharsIterator(aData, aNumberOfChars);
    }

    /**
     * Replaces every occurence of aSearch in the buffer by aReplace.
     *
     * @param aStringBuffer <code>StringBuffer</code> to substitute values
     *                      in.
     * @param aSearch       <code>String</code> to search.
     * @param aReplace      <code>String</code> to replace with.
     * @return the substituted <code>StringBuffer</code>.
     */
    public static StringBuffer substitute(StringBuffer aStringBuffer, String aSearch, String aReplace) {
        // Edits the buffer in place and returns the same instance. The search resumes after the
        // inserted text, so a replacement that contains the search string is not replaced again:
        // "aXbX" with "X" replaced by "YX" gives "aYXbYX".
        int foundIndex = 0;
        while (true) {
            foundIndex = indexOf(aStringBuffer, aSearch, foundIndex);
            if (foundIndex == (-1)) {
                return aStringBuffer;
            }
            aStringBuffer.delete(foundIndex, foundIndex + aSearch.length());
            aStringBuffer.insert(foundIndex, aReplace);
            foundIndex += aReplace.length();
        }
    }

    public static int indexOf(StringBuffer aStringBuffer, String aSourceString) {
        return indexOf(aStringBuffer, aSourceString, 0);
    }

    public static int indexOf(StringBuffer aStringBuffer, String aSourceString, int aFromIndex) {
        return indexOf(aStringBuffer, aSourceString.toCharArray(), 0,
                aSourceString.length(), aFromIndex);
    }

    /**
     * Follows the search scheme of String.indexOf: a start at or past the end returns the length
     * only for an empty target, and -1 otherwise; a negative start is treated as 0. The loop skips
     * ahead to the next copy of the target's first char and then compares the rest. In "abcabd",
     * looking for "abd", index 0 fails at 'c', the scan moves to index 3, and the whole target
     * matches there, returning 3.
     */
    public static int indexOf(StringBuffer aStringBuffer, char[] aSource,
                              int sourceOffset, int aTargetCount, int aFromIndex) {
        int sourceCount = aStringBuffer.length();
        if (aFromIndex >= sourceCount) {
            return (aTargetCount == 0 ? sourceCount : (-1));
        }
        if (aFromIndex < 0) {
            aFromIndex = 0;
        }
        if (aTargetCount == 0) {
            return aFromIndex;
        }

        char first = aSource[sourceOffset];
        // max is the last index at which the whole target still fits, so positions past it are
        // never compared.
        int max = sourceCount - aTargetCount;

        for (int i = aFromIndex; i <= max; i++) {
            /*
             * Look for first character.
             */
            if (aStringBuffer.charAt(i) != first) {
                while (++i <= max && aStringBuffer.charAt(i) != first) {
                            ;
                }
            }

            /*
             * Found first character, now look at the rest of value
             */
            if (i <= max) {
                int j = i + 1;
                int end = j + aTargetCount - 1;
                for (int k = sourceOffset + 1; j < end
                        && aStringBuffer.charAt(j) == aSource[k]; j++, k++) {
                            ;
                }

                if (j == end) {
                    /* Found whole string. */
                    return i;
                }
            }
        }
        return (-1);
    }

    public static int lastIndexOf(StringBuffer aStringBuffer, String aSourceString) {
        // Starts from the end of the buffer; the start is clamped inside the full search.
        return lastIndexOf(aStringBuffer, aSourceString, aStringBuffer.length());
    }

    public static int lastIndexOf(StringBuffer aStringBuffer, String aSourceString,
                                  int aFromIndex) {
        return lastIndexOf(aStringBuffer, aSourceString.toCharArray(), 0,
                aSourceString.length(), aFromIndex);
    }

    /**
     * Follows the search scheme of String.lastIndexOf: the start is clamped to the last index
     * where the target fits, and a negative start gives -1. It steps back to the target's last
     * char and then compares the rest backwards. In "abcab", looking for "ab", the start clamps to
     * 3, i begins at 4 on 'b', the preceding 'a' matches, and 3 is returned.
     */
    public static int lastIndexOf(StringBuffer aStringBuffer, char[] aSource,
                                  int sourceOffset, int aTargetCount, int aFromIndex) {
        /*
         * Check arguments; return immediately where possible. For
         * consistency, don't check for null str.
         */
        int rightIndex = aStringBuffer.length() - aTargetCount;
        if (aFromIndex < 0) {
            return -1;
        }
        if (aFromIndex > rightIndex) {
            aFromIndex = rightIndex;
        }
        /* Empty string always matches. */
        if (aTargetCount == 0) {
            return aFromIndex;
        }

        int strLastIndex = sourceOffset + aTargetCount - 1;
        char strLastChar = aSource[strLastIndex];
        int min = aTargetCount - 1;
        // i is where the target's last char would sit for a match starting at aFromIndex, and min
        // is the lowest index that can hold that last char.
        int i = min + aFromIndex;

        startSearchForLastChar:
        while (true) {
            while (i >= min && aStringBuffer.charAt(i) != strLastChar) {
                i--;
            }
            if (i < min) {
                return -1;
            }
            int j = i - 1;
            int start = j - (aTargetCount - 1);
            int k = strLastIndex - 1;

            // On a mismatch, i moves back one and the labelled continue restarts the search for
            // the last char from there.
            while (j > start) {
                if (aStringBuffer.charAt(j--) != aSource[k--]) {
                    i--;
                    continue startSearchForLastChar;
                }
            }
            return start + 1;
        }
    }

    /**
     * In one-byte mode each char keeps only its low eight bits, so chars up to 0xFF round-trip
     * through toStringFast and higher ones lose their upper bits. Two-byte mode encodes with the
     * platform default charset instead.
     */
    public static byte[] toBytesFast(String aString) {
        if (Utils.twoByteChars) {
            return aString.getBytes();
        } else {
            byte[] bytes = new byte[aString.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) aString.charAt(i);
            }
            return bytes;
        }
    }

    /**
     * The range of aCount chars from anOffset must lie inside the buffer; two-byte mode copies
     * that range out and uses the String form.
     */
    public static byte[] toBytesFast(StringBuffer aStringBuffer, int anOffset, int aCount) {
        if (Utils.twoByteChars) {
            return toBytesFast(aStringBuffer.substring(anOffset, anOffset + aCount));
        } else {
            byte[] bytes = new byte[aCount];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) aStringBuffer.charAt(i + anOffset);
            }
            return bytes;
        }
    }

    public static String toStringFast(byte[] aByteArray) {
        return toStringFast(aByteArray, 0, aByteArray.length);
    }

    /**
     * In one-byte mode each byte is masked with 0xFF before becoming a char, so byte -23 maps to
     * char 233 rather than to a negative value, which reverses toBytesFast. In two-byte mode a
     * sub-range is first copied into its own array and then decoded with the platform default
     * charset.
     */
    public static String toStringFast(byte[] aByteArray, int anOffset, int aCount) {
        if (Utils.twoByteChars) {
            if ((aByteArray != null)
                    && ((anOffset != 0) || (aByteArray.length != aCount))) {
                byte[] tmp = new byte[aCount];
                System.arraycopy(aByteArray, anOffset, tmp, 0, aCount);
                return new String(tmp);
            } else {
                return aByteArray == null ? "null" : new String(aByteArray);
            }
        } else {
            char[] chars = new char[aCount];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (aByteArray[i + anOffset] & 0xFF);
            }
            return String.valueOf(chars);
        }
    }

    /**
     * Hands out successive substrings of at most block chars; ptr marks the start of the next
     * block.
     */
    static class NumCharsIterator implements Iterator {

        private final int len, block;

        private final String buffer;

        private int ptr;

        /**
         * A null string throws at the length call.
         */
        NumCharsIterator(String aData, int aNumberOfChars) {
            this.buffer = aData;
            this.block = aNumberOfChars;
            this.ptr = 0;
            this.len = buffer.length();
        }

        public final boolean hasNext() {
            return (this.ptr < this.len);
        }

        /**
         * Once ptr reaches the end, further calls return "" instead of throwing, because the block
         * is cut to zero.
         */
        public final Object next() {
            int currBlock = this.block;
            // When the remaining chars number one block or fewer, the block shrinks to what is
            // left so that substring stays in range.
            if ((this.ptr + currBlock) >= len) {
                currBlock = (this.len - this.ptr);
            }
            String res = this.buffer.substring(this.ptr, (this.ptr + currBlock));
            this.ptr += currBlock;
            return res;
        }

        public void remove() {

        }
    }

    public static String throwableToString(Throwable aException) {
        StringWriter sw = new StringWriter();
        PrintWriter aPW = new PrintWriter(sw);
        aException.printStackTrace(aPW);
        return sw.toString();
    }

    /**
     * @param str string to test
     * @return <code>true</code> if string ic numeric, <code>false</code>
     * otherwise
     */
    public static boolean isNumeric(String str) {
        // All four parsers run, because |= does not short-circuit, and the result is true when any
        // of them accepts the text. Double and Float parsing accept forms such as " 5", "1e3",
        // "NaN" and "1.5f", which Integer and Long reject. Blank text and "null" give false.
        boolean returned = false;
        returned |= isInteger(str);
        returned |= isDouble(str);
        returned |= isLong(str);
        returned |= isFloat(str);
        return returned;
    }

    /**
     * Accepts an optional sign; values outside the int range fail here but may still pass isLong.
     */
    public static boolean isInteger(String intString) {
        if (isEmpty(intString)) {
            return false;
        }
        try {
            Integer.parseInt(intString);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Accepts only "true" or "false" in any letter case; surrounding whitespace makes it false.
     */
    public static boolean isBoolean(String strValue) {
        if (isEmpty(strValue)) {
            return false;
        }
        try {
            return strValue.equalsIgnoreCase("true") || strValue.equalsIgnoreCase("false");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDouble(String doubleString) {
        if (isEmpty(doubleString)) {
            return false;
        }
        try {
            Double.parseDouble(doubleString);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFloat(String floatString) {
        if (isEmpty(floatString)) {
            return false;
        }
        try {
            Float.parseFloat(floatString);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLong(String longString) {
        if (isEmpty(longString)) {
            return false;
        }
        try {
            Long.parseLong(longString);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Tries the narrowest type first: "5" gives Integer, "3000000000" gives Long, and "1.5" gives
     * Float, so decimal text comes back as Float unless Float parsing fails. Text that no parser
     * accepts ends with the NumberFormatException thrown by the final Double parse; blank text and
     * "null" give null.
     */
    public static Number toNumber(String numString) {
        if (isEmpty(numString)) {
            return null;
        }
        Number retval;
        try {
            retval = Integer.parseInt(numString);
        } catch (NumberFormatException e1) {
            try {
                retval = Long.parseLong(numString);
            } catch (NumberFormatException e2) {
                try {
                    retval = Float.parseFloat(numString);
                } catch (NumberFormatException e3) {
                    //Last resort
                    retval = Double.parseDouble(numString);
                }
            }
        }
        return retval;
    }

    /**
     * Uses the default locale's grouping and exactly two decimals with the formatter's half-even
     * rounding: 1234.5 gives "1,234.50" in a locale that groups with commas. Null gives "".
     */
    public static String getMoneyFormat(Double amt) {
        if (amt == null)
            return "";
        NumberFormat formatter = new DecimalFormat();
        ((DecimalFormat) formatter).setMaximumFractionDigits(2);
        ((DecimalFormat) formatter).setMinimumFractionDigits(2);
        return formatter.format(amt);
    }

    public static String getMoneyFormat(String patternStr, Double amt) {
        if (amt == null)
            return "";
        // patternStr is a DecimalFormat pattern such as "#,##0.00"; an invalid pattern throws
        // IllegalArgumentException.
        DecimalFormat df = new DecimalFormat(patternStr);
        return df.format(amt);
    }

    public static String getShortMoneyFormat(Double amt) {
        // isEmpty(Double) treats zero as empty, so 0 gives "". The bands follow Indian units:
        // below 1,000 the amount itself, below 1,00,000 thousands ("Th"), below 1,00,00,000 lakhs
        // ("L"), and crores ("Cr") above, each with up to two decimals. 250000 gives "2.5 L" and
        // 1234 gives "1.23 Th". The int casts truncate toward zero, so negative amounts fall into
        // bands by size.
        if (isEmpty(amt)) {
            return "";
        }
        NumberFormat formatter = new DecimalFormat();
        ((DecimalFormat) formatter).setMaximumFractionDigits(2);
        if (((int) (amt / 10000000D)) == 0) {
            if ((int) (amt / 100000D) == 0) {
                if ((int) (amt / 1000D) == 0)
                    return "" + formatter.format(amt);
                else
                    return formatter.format(amt / 1000D) + " Th";
            } else {
                return formatter.format(amt / 100000D) + " L";
            }
        } else {
            return formatter.format(amt / 10000000D) + " Cr";
        }
    }

    public static String getShortMoneyFormatForPerUnit(Double amt) {
        // Differs from getShortMoneyFormat below 1,00,000: under 1,000 only the whole-number part
        // is shown (999.99 gives "999"), and from 1,000 the full amount is formatted with no unit,
        // so 1234.5 gives "1,234.5" with comma grouping.
        if (isEmpty(amt)) {
            return "";
        }
        NumberFormat formatter = new DecimalFormat();
        ((DecimalFormat) formatter).setMaximumFractionDigits(2);
        if (((int) (amt / 10000000D)) == 0) {
            if ((int) (amt / 100000D) == 0) {
                if ((int) (amt / 1000D) == 0)
                    return amt.intValue() + "";
                else
                    return formatter.format(amt) + "";
            } else {
                return formatter.format(amt / 100000D) + " L";
            }
        } else {
            return formatter.format(amt / 10000000D) + " Cr";
        }
    }

    public static String getShortMoneyFormat(Integer amt) {
        // With an Integer, isEmpty resolves to isEmpty(Object), which rejects only null, so 0
        // gives "0". Integer division drops the remainder before formatting: 1500 gives "1 Th" and
        // 150000 gives "1 L".
        if (isEmpty(amt)) {
            return "";
        }
        NumberFormat formatter = new DecimalFormat();
        ((DecimalFormat) formatter).setMaximumFractionDigits(2);
        if ((amt / 10000000) == 0) {
            if (amt / 100000 == 0) {
                if (amt / 1000 == 0)
                    return "" + formatter.format(amt);
                else
                    return formatter.format(amt / 1000) + " Th";
            } else {
                return formatter.format(amt / 100000) + " L";
            }
        } else {
            return formatter.format(amt / 10000000) + " Cr";
        }
    }

    public static String getDecimalFormat(double fp) {
        NumberFormat formatter = new DecimalFormat();
        ((DecimalFormat) formatter).setMaximumFractionDigits(2);
        ((DecimalFormat) formatter).setMinimumFractionDigits(2);
        ((DecimalFormat) formatter).setGroupingUsed(false);
        // Truncating to two decimals first keeps the formatter from rounding up, so 1234.567 gives
        // "1234.56", and grouping is off.
        double d = truncateDouble(fp);
        return formatter.format(d);
    }

    public static String getDecimalFormat(String patternStr, double number) {
        DecimalFormat df = new DecimalFormat(patternStr);
        return df.format(number);
    }

    public static String cleanEncoding(String aText) {
        if (aText == null) {
            return null;
        }
        try {
            // Encodes with the platform default charset and decodes the bytes as windows-1252, so
            // on a UTF-8 platform each non-ASCII char becomes two or more chars: "é" becomes "Ã©".
            // ISO-8859-1 is the fallback when windows-1252 is unavailable; every Java platform
            // must support ISO-8859-1, so the Error path is not expected to run.
            aText = new String(aText.getBytes(), "windows-1252");
        } catch (UnsupportedEncodingException e) {
            try {
                aText = new String(aText.getBytes(), "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                //Shouldn't happen
                throw new Error(e1);
            }
        }

        return aText;
    }

    public static String toHtmlLineBreaks(String message) {
        if (message == null) {
            return message;
        }
        String lineSeparator = null;
        // Picks a single separator: when "\r\n" is present only that pair becomes "<br>", so in
        // "a\r\nb\nc" the bare "\n" stays; text with no line break is returned as is.
        if (message.contains("\r\n")) {
            lineSeparator = "\r\n";
        } else if (message.contains("\n")) {
            lineSeparator = "\n";
        } else {
            return message;
        }

        message = message.replace(lineSeparator, "<br>");
        return message;
    }

    public static Float zeroIfNull(Float aValue) {
        return (aValue == null ? 0.0f : aValue);
    }

    public static Double zeroIfNull(Double aValue) {
        return (aValue == null ? 0.0d : aValue);
    }

    public static Integer zeroIfNull(Integer aValue) {
        return (aValue == null ? 0 : aValue);
    }

    public static String blankIfNull(String aValue) {
        // Only null becomes ""; blank text is kept.
        return Utils.ifNull(aValue, "");
    }

    /**
     * Use this instead of hasText(String) when mixing paramater types
     */
    public static boolean isNotEmpty(Object... arguments) {
        // Returns false at the first argument that isEmpty(Object) rejects. Through that method a
        // Double counts as empty only when null, whereas the Double... overload also rejects 0.0.
        // A single List argument is wrapped as one element, so the list itself is what gets
        // checked.
        for (Object argument : arguments) {
            if (isEmpty(argument)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotEmpty(Double... arguments) {
        // Rejects null and 0.0 through isEmpty(Double).
        for (Double argument : arguments) {
            if (isEmpty(argument)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param aDouble
     * @return true if aDouble is null or zero
     */
    public static boolean isEmpty(Double aDouble) {
        if (aDouble == null || aDouble == 0.0) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(Object object) {
        // Dispatches on the runtime type to the String, String[], Collection and Map checks; any
        // other type, boxed numbers included, counts as empty only when null.
        if (object instanceof String) {
            return isEmpty((String) object);
        } else if (object instanceof String[]) {
            return isEmpty((String[]) object);
        } else if (object instanceof Collection) {
            return isEmpty((Collection) object);
        } else if (object instanceof Map) {
            return isEmpty((Map) object);
        }
        return (object == null);
    }

    public static boolean isEmpty(String aString) {
        // Besides null and whitespace-only text, treats the literal text "null" as empty, which
        // isStringNullOrEmpty does not.
        return (aString == null || aString.trim().length() == 0 || aString.equals("null"));
    }

    public static boolean isEmpty(String[] aStringArray) {
        // A String[] that holds only null or blank entries still counts as non-empty here.
        return (aStringArray == null || aStringArray.length == 0);
    }

    public static boolean isEmpty(Collection<?> collection) {
        // A non-empty collection counts as empty only if every element is empty by
        // isEmpty(Object), and the check stops at the first element that is not: [null, " "] is
        // empty, ["", "a"] is not, and [0] is not, since a non-null Integer has content. Nested
        // collections are checked the same way.
        Boolean result = collection == null || collection.size() == 0;
        if (!result) {//checks if each element is empty
            for (Object obj : collection) {
                result = isEmpty(obj);
                if (!result) {
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.size() == 0;
    }

    /**
     * Words used to convert numbers to text.
     */
    public static String tens[] = {"", "Ten", " Twenty", " Thirty", " Forty", " Fifty",
            " Sixty", " Seventy", " Eighty", " Ninety"};

    /**
     * Scale words indexed by convert and threenum: 1 for hundred, 2 for thousand, 3 for lakh, 4
     * for crore. Each word starts with a blank so appended words stay apart; the array is public
     * and mutable, so a change affects every spelled amount.
     */
    public static String digit[] = {"", " Hundred", " Thousand", " Lakh", " Crore"};

    /**
     * Words for 0 to 19; index 0 is empty, so a zero unit adds nothing, as when 40 is spelled "
     * Forty".
     */
    public static String unitdo[] = {"", " One", " Two", " Three", " Four", " Five", " Six",
            " Seven", " Eight", " Nine", " Ten", " Eleven", " Twelve", " Thirteen", " Fourteen",
            " Fifteen", " Sixteen", " Seventeen", " Eighteen", " Nineteen"};

    /**
     * Spells 0 to 99 after cutting the digits to ints: 45 gives tens[4] " Forty" plus unitdo[5] "
     * Five"; values up to 19 come straight from unitdo.
     */
    public static String twonum(double number) {
        StringBuilder sb = new StringBuilder();
        int tensplace = (int) (number / 10);
        int units = (int) (number % 10);

        if (number > 19) {
            sb.append(tens[tensplace]);
            sb.append(unitdo[units]);
        } else {
            sb.append(unitdo[(int) number]);
        }
        return sb.toString();
    }

    public static String convertString(String number) {
        // Only text such as "NaN" reaches the "Not A Number" branch; other non-numeric text throws
        // NumberFormatException at the first parse.
        double numDouble = Double.parseDouble(number);

        boolean isnumber = Double.isNaN(numDouble);
        if (isnumber) {

            return "Not A Number";
        } else {

            return convertDouble(Double.parseDouble(number));
        }
    }

    public static String convertDouble(Double number) {

        Double d = number;
        // Math.round rounds half up to a whole number before spelling, so 12.5 is spelled "Rupees
        // Thirteen"; a null Double throws when unboxed.
        int value = (int) Math.round(d);

        return convert(value);

    }



    /**
     * Peels off the highest group on each pass by digit count: 8 or 9 digits give crores, 6 or 7
     * lakhs, 4 or 5 thousands, then hundreds, tens and units. For 123456, six digits give " One
     * Lakh" with 23456 left, five digits give " Twenty Three Thousand" with 456 left, and three
     * digits give " Four Hundred and Fifty Six". Zero and negative values skip the loop and return
     * "Rupees" alone, as do values of ten or more digits through the default branch.
     */
    public static String convert(long number) {

        // The "Rupees" prefix is always present; computeMoneyField compares results against it to
        // detect an amount that produced no words.
        StringBuilder finalStr = new StringBuilder("Rupees");
        int prefixDigit = 0;
        int chkcount;
        long prefix;

        // One is handled up front and spelled without entering the loop.
        if (((int) number) == 1) {

            return finalStr + " One";

        } else {
            while (number > 0) {

                chkcount = numberCount(number);

                switch (chkcount) {

                    case 1:
                        finalStr.append(unitdo[(int) number]);
                        number = 0;
                        break;
                    case 2:
                        finalStr.append(twonum((int) number));
                        number = 0;
                        break;
                    case 3:

                        chkcount = numberCount(number);
                        if (chkcount == 3) {
                            prefixDigit = (int) number;
                        }
                        finalStr.append(threenum(prefixDigit));
                        number = 0;
                        break;
                    case 4:
                    case 5:
                        // Both 4 and 5 digits divide by 1000, so the thousands count has one or
                        // two digits and twonum spells it; the remainder loops again, so 1005
                        // gives " One Thousand" and then " Five".
                        prefix = number / 1000;
                        number = number % 1000;

                        finalStr.append(twonum((int) prefix));
                        finalStr.append(digit[2]);

                        break;
                    case 6:
                    case 7:
                        // The lakh count likewise has one or two digits; the remaining five digits
                        // loop again.
                        prefix = number / 100000;
                        number = number % 100000;

                        finalStr.append(twonum((int) prefix));
                        finalStr.append(digit[3]);

                        break;
                    case 8:
                    case 9:
                        // The crore count has one or two digits; the remaining seven digits loop
                        // again.
                        prefix = number / 10000000;
                        number = number % 10000000;

                        finalStr.append(twonum((int) prefix));
                        finalStr.append(digit[4]);

                        break;
                    // Ten or more digits land here and stop the loop, so only the prefix is
                    // returned.
                    default:
                        number = 0;
                        break;
                }
            }

            return finalStr.toString();

        }
    }

    /**
     * Overwritten by every numberCount call with each digit in turn, so afterwards it holds the
     * leading digit of the last positive value counted; it is shared by all callers.
     */
    public static int r;

    /**
     * Counts the decimal digits of a positive value: 123456 gives 6, and zero or negative values
     * give 0.
     */
    public static int numberCount(long number) {
        int i = 0;

        while (number > 0) {
            r = (int) number % 10;

            number = number / 10;
            i++;
        }
        return i;
    }

    /**
     * Int form of the two-digit speller: valid for 0 to 99, and any other value indexes outside
     * the word arrays and throws.
     */
    public static String twonum(int number) {

        StringBuilder twostring = new StringBuilder();
        int tensplace = number / 10;
        int units = number % 10;

        if (number > 19) {
            twostring.append(tens[tensplace]);
            twostring.append(unitdo[units]);

        } else {
            twostring.append(unitdo[number]);
        }
        return twostring.toString();
    }

    /**
     * Spells a three-digit value: 300 gives " Three Hundred" and 305 gives " Three Hundred and
     * Five"; " and" is added only when the last two digits are not both zero.
     */
    @SuppressWarnings("unused")
    public static String threenum(int number) {

        StringBuilder threestring = new StringBuilder();
        int hundreds = number / 100;
        int tensandunits = number % 100;

        if (tensandunits == 0) {

            threestring.append(unitdo[hundreds]);
            threestring.append(digit[1]);

        } else {

            threestring.append(unitdo[hundreds]);
            threestring.append(digit[1]);
            threestring.append(" and");
            threestring.append(twonum(tensandunits));

        }
        return threestring.toString();
    }

    public static String checkString(Map<String, Object> map, String key) {
        // A missing key and a null value both give ""; a non-String value throws
        // ClassCastException.
        return map.get(key) == null ? "" : (String) map.get(key);
    }

    public static Double checkDouble(Map<String, Object> map, String key) {
        // Missing and null both give 0.0; the stored value must be a Double, so an Integer under
        // the key throws ClassCastException.
        return map.get(key) != null ? ((Double) map.get(key)).doubleValue() : 0.0;
    }

    public static String dumpFullTrace(Throwable aThrowable) {
        // Builds two labelled sections set apart by line separators: the numbered message list
        // from getCompleteMessage, then the cause traces from completeStackTraceToString.
        return System.getProperty("line.separator") + "Full Error Message:" + System.getProperty("line.separator")
                + getCompleteMessage(aThrowable) + System.getProperty("line.separator") + "Full Stack Trace:"
                + System.getProperty("line.separator") + completeStackTraceToString(aThrowable);
    }

    /**
     * Lists the class and message of the throwable and of each of its causes,
     * one per line, numbered from 1.
     */
    public static String getCompleteMessage(Throwable aThrowable) {
        // Example: a RuntimeException "outer" wrapping an IOException "inner" gives
        // "[1:java.lang.RuntimeException]=outer" and "[2:java.io.IOException]=inner" on separate
        // lines.
        StringBuffer sb = new StringBuffer();
        Throwable cause = aThrowable.getCause();
        sb.append("[");
        sb.append(1);
        sb.append(":");
        sb.append(aThrowable.getClass().getName());
        sb.append("]=");
        sb.append(aThrowable.getMessage());
        sb.append(System.getProperty("line.separator"));
        int level = 2;
        while (cause != null) {
            sb.append("[");
            sb.append(level);
            sb.append(":");
            sb.append(cause.getClass().getName());
            sb.append("]=");
            sb.append(cause.getMessage());
            sb.append(System.getProperty("line.separator"));
            cause = cause.getCause();
            level++;
        }
        return sb.toString();
    }

    public static Throwable getRootCause(Throwable aThrowable) {
        // Follows getCause to the last link; a throwable without a cause is its own root.
        Throwable rootCause = aThrowable;
        Throwable cause = aThrowable.getCause();
        while (cause != null) {
            rootCause = cause;
            cause = cause.getCause();
        }
        return rootCause;
    }

    /**
     * Returns the stack traces of all causes joined together, or the
     * throwable's own stack trace if it has no cause.
     */
    public static StackTraceElement[] getCompleteStackTrace(Throwable aThrowable) {
        // When a cause exists, the outer throwable's own frames are left out, and the frames of
        // each cause are added from the outermost cause down to the root.
        List stackTraceList = new ArrayList();
        Throwable cause = aThrowable.getCause();
        if (cause == null) {
            return aThrowable.getStackTrace();
        }
        while (cause != null) {
            StackTraceElement[] stackTrace = cause.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                stackTraceList.add(stackTrace[i]);
            }
            cause = cause.getCause();
        }
        return (StackTraceElement[]) stackTraceList.toArray(new StackTraceElement[0]);
    }

    public static String completeStackTraceToString(Throwable aThrowable) {
        // Chooses traces the same way as getCompleteStackTrace. Because printStackTrace also
        // prints each throwable's own causes, deeper causes appear once for every cause above
        // them.
        Throwable cause = aThrowable.getCause();
        if (cause == null) {
            return causeStackTraceToString(aThrowable);
        }
        StringWriter sw = new StringWriter();
        while (cause != null) {
            cause.printStackTrace(new PrintWriter(sw));
            cause = cause.getCause();
        }
        return sw.toString();
    }

    public static String causeStackTraceToString(Throwable aThrowable) {
        StringWriter sw = new StringWriter();
        aThrowable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String rootCauseStackTraceToString(Throwable aThrowable) {
        StringWriter sw = new StringWriter();
        getRootCause(aThrowable).printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * With "towords", convertDouble spells the amount. Any other type except "commaseparated"
     * gives a whole number without decimals, and anything else with two or three decimals and no
     * commas. So "12.0" gives "12", "1234.5" gives "1234.50" and "1.23456" gives "1.235". Text
     * that does not parse is taken as 0.0 and comes out "0.00". "commaseparated" keeps the grouping
     * commas: "1234.0" gives "1,234" and "1234.5" gives "1,234.50".
     */
    public static String getRoundedValue(String value, String outputType) {
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMinimumFractionDigits(2);
        int intValue = 0;
        Double number;
        boolean isWholeNumber;
        try {
            number = Double.parseDouble(value);
            intValue = number.intValue();
            // The value counts as whole when nothing remains after cutting it to an int. Text that
            // fails to parse is marked not whole, which is why it prints "0.00" rather than "0".
            isWholeNumber = (number - intValue) == 0.0;
        } catch (NumberFormatException e) {
            number = 0.0;
            isWholeNumber = false;
        }

        String result = "";
        if (outputType.equalsIgnoreCase("towords")) {
            // Unparseable text arrives here as 0.0, which convert spells as bare "Rupees".
            result = convertDouble(number);
        } else if (outputType.equalsIgnoreCase("commaseparated")) {
            result = formatter.format(number);
            if (isWholeNumber) {
                // Whole numbers carry a two-digit fraction such as "1,234.00", so dropping the
                // last three characters removes the decimal separator and both zeros.
                result = result.substring(0, result.length() - 3);
            }
        } else {
            // Strips the grouping commas that the formatter adds to non-whole values.
            result = isWholeNumber ? String.valueOf(intValue) : formatter.format(number).replace(",", "");
        }
        return result;
    }

    public static String subStringTwentyCharacters(String aString) {
        // Blank text and "null" come back unchanged; longer text is cut to its first 20 chars.
        return isNotEmpty(aString) && aString.length() > 20 ? aString.substring(0, 20) : aString;
    }

    /**
     * Builds a map from key/value pairs given as two-element arrays.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> toMap(Class<T> valueType, Object[]... keyValuePairs) {
        // LinkedHashMap keeps the order of the pairs, and a repeated key replaces the earlier
        // value while keeping its first position. Each pair needs a String key at index 0 and a
        // value at index 1. Values are not checked against valueType, so a value of the wrong type
        // fails only where it is read as T.
        Map<String, T> map = new LinkedHashMap<>();
        for (Object[] pair : keyValuePairs) {
            map.put((String) pair[0], (T) pair[1]);
        }
        return map;
    }

    public static Map<String, Object> toMap(Object[]... keyValuePairs) {
        // Untyped form with the same order and duplicate-key behaviour.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Object[] pair : keyValuePairs) {
            map.put((String) pair[0], pair[1]);
        }
        return map;
    }

    public static Boolean isEmptyVector(Object object) {
        // True for any value that is not a Map, null included; any Map, even an empty one, gives
        // false.
        return !(object instanceof Map);
    }

    public static Boolean isEmptyDataTable(Object object) {
        // The same test against List.
        return !(object instanceof List);
    }

    /**
     * Unit labels that computeMoneyField picks by the digit count of the rate divided by 1000;
     * counts of 6 or more fall outside the array and get a different message.
     */
    public static String currArr[] = {"Thousand !", "Lakhs !", "Crores !", "Crores !", "Crores !", "Crores !"};

    public static int GetRandomNo() {

        // Returns 1 to 1000 inclusive, since nextInt(1000) yields 0 to 999.
        Random r = new Random();
        int i1 = r.nextInt(1000) + 1;
        return i1;

    }



    /**
     * Spells the rounded product amtInCr * rateField. If that gives bare "Rupees" (zero, negative,
     * or ten digits or more), it spells amtInCr alone and, for a rate of 1000 or more, appends the
     * currArr label chosen by the digit count of the rounded rate divided by 1000: a rate of
     * 100000 gives 100, three digits, so currArr[3]. A NaN amount returns "", and so does a
     * fallback that still spells nothing and gets no label.
     */
    public static String computeMoneyField(Double amtInCr, Double rateField) {
        String MoneyField = "";

        boolean isnumber = Double.isNaN(amtInCr);
        if (isnumber) {

            return "";
        } else {
            MoneyField = convert(Math.round((amtInCr * rateField)));
            if (MoneyField.equalsIgnoreCase("Rupees")) {

                String amt = convert(Math.round(amtInCr));

                if (rateField >= 1000) {
                    int index = numberCount(Math.round(rateField) / 1000);
                    if (index < currArr.length)
                        amt = amt + " " + currArr[index] + " (kindly verify)";
                    else
                        amt = amt + "kindly verify the entered amount";
                }
                if (!amt.equalsIgnoreCase("Rupees")) {
                    return amt;
                } else {
                    return "";
                }
            } else {
                return MoneyField;
            }
        }
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        // Requires word chars, dots or hyphens before '@', one or more dot-terminated domain
        // labels after it, and a final part of 2 to 4 letters in any case; a null email throws
        // NullPointerException from the matcher.
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * @param strNum
     * @return true if strNum is numeric,else false
     */
    public static boolean chkisNumeric(String strNum) {
        // Accepts anything Double.parseDouble accepts, such as " 7", "1e3" or "NaN". Null throws
        // NullPointerException, which the catch does not handle.
        boolean status = true;
        try {
            double d = Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            status = false;
        }
        return status;
    }

    /**** Sets the height of the ListView to the total height of its items. ****/
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Measures every adapter row and adds one divider between each pair of rows: three rows of
        // 50 px with 2 px dividers give 150 + 4 = 154. Without an adapter the list is left
        // unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // The spec is UNSPECIFIED, so the list width it carries does not limit the row's measured
        // width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view goes back in as the convert view, so an adapter that reuses it
            // measures one view repeatedly.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static double convertUnitsToVal(Spinner ddlUnits, String strValue) {

        // Scales the typed value by the spinner's unit. A label containing "L" is taken as lakhs
        // before "Crore" and "Thou" are tried, so 2.5 with a "Lakh" label gives 250000. Labels
        // that match none leave the value as typed, and non-numeric text throws.
        double amount = Double.parseDouble(strValue);

        if (ddlUnits.getSelectedItem().toString().contains("L")) {
            amount = amount * 100000;
        }
        else if (ddlUnits.getSelectedItem().toString().contains("Crore")) {
            amount = amount * 10000000;
        }
        else if (ddlUnits.getSelectedItem().toString().contains("Thou")) {
            amount = amount * 1000;
        }
        return amount;
    }

    public static String getCurrentDateAndTime(String mydateformat) {
        // Formats the current time with the default locale and time zone; an invalid pattern
        // throws.
        SimpleDateFormat dateFormat = new SimpleDateFormat(mydateformat);
        //get current date time with Date()

        java.util.Date date = new java.util.Date();

        return dateFormat.format(date);
    }

    /**
     * Appends query text directly, so strUrl must already end where a parameter can follow. A
     * stored device id of "-1" is added without "&", any other id with "&", and a missing one as
     * "deviceid=-1". The date stored under strPrefKey is parsed again and written under
     * datelastfetched as yyyy-MM-dd'T'HH:mm:ss, joined with "&" only when the URL already contains
     * one.
     */
    public static String formUrlByAddingUserNamePasswordDate(String strUrl, String strPrefKey, Context context) {
        String deviceId, strDate, formattedURL;
        deviceId = SharedPreferencesManager.getInstance(context).getValue("deviceid");
        strDate = SharedPreferencesManager.getInstance(context).getValue(strPrefKey);
        formattedURL = strUrl;
        if (Utils.isNotEmpty(deviceId)) {
            if ("-1".equals(deviceId)) {
                formattedURL += "deviceid=" + deviceId;
            }
            else {
                formattedURL += "&deviceid=" + deviceId;
            }
        } else {
            formattedURL += "deviceid=-1";
        }

        if (Utils.isNotEmpty(strDate)) {
            if (formattedURL.contains("&"))
                formattedURL += "&";
            formattedURL += "datelastfetched=" + Utils.convertDateToFormat(strDate, "yyyy-MM-dd'T'HH:mm:ss");
        }
        return formattedURL;
    }

    public static String convertDateToFormat(String systemDate, String outFormat) {
        // parse the given date
        Date today = new Date(systemDate);

        // create a date formatter
        DateFormat dateFormat = new SimpleDateFormat(outFormat);

        // convert date to string
        String todayStr = dateFormat.format(today);

        return todayStr;
    }

    public static String geNextYearFromDate(String currDate, String currDateFormat, String showDateFormat) {

        // Parses currDate with currDateFormat and adds one calendar year; on a parse failure the
        // trace is printed and "" is returned.
        SimpleDateFormat curFormater = new SimpleDateFormat(currDateFormat);

        SimpleDateFormat postFormater = new SimpleDateFormat(showDateFormat);

        Date dateObj = null;
        String newDateStr = "";
        try {

            dateObj = curFormater.parse(currDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObj);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);

            newDateStr = postFormater.format(calendar.getTime());

        } catch (ParseException e) {
            e.printStackTrace();

        }
        return newDateStr;
    }

    public static String formFileUrl(Context context, int prodVariantId, int partNum, int mediaId, String streamType) {
        String getEventUrl = "https://www.webcast.example/webcast/WebcastApp/GetEventFile.ashx?";
        String deviceId = SharedPreferencesManager.getInstance(context).getValue("deviceid");
        // A missing device id is sent as "-1"; Uri.Builder encodes each value, so stream types and
        // ids with special characters arrive intact.
        if (isEmpty(deviceId)) {
            deviceId = "-1";
        }
        // Build URI.
        Uri.Builder builder = Uri.parse(getEventUrl).buildUpon();
        builder.appendQueryParameter("ProductVariantId", String.valueOf(prodVariantId))
                .appendQueryParameter("MediaID", String.valueOf(mediaId))
                .appendQueryParameter("PartNum", String.valueOf(partNum))
                .appendQueryParameter("deviceid", deviceId)
                .appendQueryParameter("streamtype",streamType);
        return builder.build().toString();
    }

    public static String formAvailableServerUrl(Context context, int prodVariantId, int mediaId, String streamType) {
        String getEventUrl = "https://www.webcast.example/webcast/WebcastApp/GetEventFileURLAllParts_1.ashx?";
        String deviceId = SharedPreferencesManager.getInstance(context).getValue("deviceid");
        // Besides the ids and stream type, also sends the build's version code and "android" as
        // the OS; a missing device id goes as "-1".
        if (isEmpty(deviceId)) {
            deviceId = "-1";
        }
        // Build URI.
        Uri.Builder builder = Uri.parse(getEventUrl).buildUpon();
        builder.appendQueryParameter("ProductVariantId", String.valueOf(prodVariantId))
                .appendQueryParameter("MediaID", String.valueOf(mediaId))
                .appendQueryParameter("deviceid", deviceId)
                .appendQueryParameter("versionCode", String.valueOf(BuildConfig.VERSION_CODE))
                .appendQueryParameter("deviceOs", "android")
                .appendQueryParameter("streamtype",streamType);
        return builder.build().toString();
    }

    public static String formUserProfileUrl(Context context, String criteria) {
        // The base address already carries fixed parameters; criteria is sent as the scratchcodes
        // value and encoded by the builder.
        String verifyDevice = "https://www.webcast.example/webcast/WebcastApp/GetUserProfileWithSCStatus_1.ashx?&newcategory=1&";
        String deviceId = SharedPreferencesManager.getInstance(context).getValue("deviceid");
        if (isEmpty(deviceId)) {
            deviceId = "-1";
        }
        Uri.Builder builder = Uri.parse(verifyDevice).buildUpon();
        builder.appendQueryParameter("scratchcodes", criteria)
                .appendQueryParameter("deviceid", deviceId);
        return builder.build().toString();
    }

    public static String formLoginUrl(Context context, String action) {
        String verifyDevice = "https://www.webcast.example/app/WebcastApp/startLoginFlow2?";
        String deviceId = SharedPreferencesManager.getInstance(context).getValue("deviceid");
        if (isEmpty(deviceId)) {
            deviceId = "-1";
        }
        // action picks the target: "MigratePackage" and "AddPackage" switch to their own endpoints
        // with no redirect, "Feedback" adds redirectAction=Feedback, and any other value adds
        // redirectAction=MyProfile2. Every variant then carries the stored device id, ANDROID_ID,
        // device model and OS text; a null action throws.
        if (action.equals("MigratePackage")){
            verifyDevice = "https://www.webcast.example/app/WebcastApp/TransferPackage?";
        }else if (action.equals("AddPackage")){
            verifyDevice = "https://www.webcast.example/app/WebcastApp/AddScratchCard?";
        }else if (action.equals("Feedback")){//jump to feedback form
            verifyDevice += "redirectAction=" + "Feedback" + "&";
        }else{//Jump to user profile
            verifyDevice += "redirectAction=" + "MyProfile2" + "&";
        }
        String uuid = getUUID(context);
        String deviceName = getDeviceName();
        String deviceOS = getDeviceOS();
        Uri.Builder builder = Uri.parse(verifyDevice).buildUpon();
        builder.appendQueryParameter("deviceid", deviceId)
                .appendQueryParameter("deviceUUID", uuid)
                .appendQueryParameter("deviceModel", deviceName)
                .appendQueryParameter("deviceOs", deviceOS);
        return builder.build().toString();
    }

    public static String formMenuItemsUrl(Context context, String webMenulink) {
        String menuItems = webMenulink;
        String deviceId = SharedPreferencesManager.getInstance(context).getValue("deviceid");
        if (isEmpty(deviceId)) {
            deviceId = "-1";
        }
        //    jump to user profile
        if (menuItems.contains("startLoginFlow")){
            menuItems += "redirectAction=" + "MyProfile2" + "&";
        }
        Uri.Builder builder = Uri.parse(menuItems ).buildUpon();
        builder.appendQueryParameter("deviceid", deviceId)
                .appendQueryParameter("deviceUUID", getUUID(context))
                .appendQueryParameter("deviceModel", getDeviceName())
                .appendQueryParameter("deviceOs", getDeviceOS());
        return builder.build().toString();
    }

    public static JSONArray formJsonArray(Context context, wbcst_satsang_list satsangDetails, String mediaType, String fileLoc, String actionName, int mediaId) {
        // The array order is fixed: media type, file location, action name, media id, then true
        // only when the "selected_download_location" preference equals "Private Storage".
        JSONArray jsonParams = new JSONArray();
        jsonParams.put(mediaType);
        jsonParams.put(fileLoc);
        jsonParams.put(actionName);
        jsonParams.put(mediaId);
        if (SharedPreferencesManager.getInstance(context).getValue("selected_download_location").equals("Private Storage"))
            jsonParams.put(true);
        return jsonParams;
    }

    /**
     * "audio" maps to .mp3, "pdf" and "hirespdf" to .pdf and anything else to .mp4. The three numbers are joined
     * without separators, so 24, 15 and 7 for audio give "24157.mp3"; a null Integer is written as
     * "null".
     */
    public static String getEncodedFileName(String currentMediaType, Integer eventYear, Integer satsangId, int mediaId) {
        // Any type ending in "pdf" gets ".pdf"; the match is case-sensitive, and a null type
        // throws.
        String extention = currentMediaType.equals("audio") ? ".mp3" : currentMediaType.endsWith("pdf") ? ".pdf" : ".mp4";
        return  eventYear + "" + satsangId + mediaId + extention;
    }

    public static Map<String, Object> getMapObjectByKey(ArrayList<Map<String, Object>> arrayListObjects, String keyName, String requiredValue){
        // Returns the first map that holds keyName with a value whose text equals requiredValue,
        // so an Integer 5 matches "5"; returns null when none matches. A null value stored under
        // keyName throws at toString.
        for (int i = 0; i < arrayListObjects.size(); i++) {
            Map<String, Object> map = arrayListObjects.get(i);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (keyName.equals(entry.getKey()) && requiredValue.equals(entry.getValue().toString())) {
                    return map;
                }
            }
        }
        return null;
    }
    public static boolean isOperationAllowed(String scanStatus){
        // Only the exact texts "F" and "A" pass; case matters and null throws.
        return scanStatus.equals("F") || scanStatus.equals("A") ;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The manufacturer is prefixed unless the model text already begins with it, compared
        // case-sensitively, so a model that repeats its maker's name does not show it twice.
        return model.startsWith(manufacturer) ? StringUtils.firstToUpper(model) : StringUtils.firstToUpper(manufacturer) + " " + model;
    }

    public static String getUUID(Context context){
        // Returns the platform's ANDROID_ID setting, which the URL builders send as deviceUUID.
        @SuppressLint("HardwareIds")
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public static String getDeviceOS() {
        return ("Android" + " " + Build.VERSION.RELEASE);
    }

    /**
     * Reads the first user_profile row and copies its device id and mobile number into the
     * preferences that the URL builders read, and also tags TestFairy sessions with that id. With
     * no stored profile nothing changes, so it only picks up a new id after the profile row has
     * been saved.
     */
    public static void refreshDeviceId(Context context){
        DatabaseDao<user_profile> user_profileDb = new DatabaseDao<user_profile>(context, user_profile.class);
        StringBuilder strQryUser = new StringBuilder().append("Select * from user_profile ");
        Map<Object, Object> queryMapUser = new HashMap<Object, Object>();
        queryMapUser.put("query", strQryUser);
        Parameters queryParametersUser = new Parameters(null, queryMapUser, false);
        List<user_profile> listProfileDetails = user_profileDb.select(queryParametersUser, null);
        if (Utils.isNotEmpty(listProfileDetails)){
            user_profile userProfile = listProfileDetails.get(0);
            TestFairy.setUserId(userProfile.getDeviceId());
            SharedPreferencesManager.getInstance(context).setValue("deviceid", userProfile.getDeviceId());
            SharedPreferencesManager.getInstance(context).setValue("mobileNo", userProfile.getMobileNo());
        }
    }

    public static user_profile getUserProfileDetails(Context context) {
        DatabaseDao<user_profile> user_profileDb = new DatabaseDao<user_profile>(context, user_profile.class);

        StringBuilder strQryUser = new StringBuilder().append("Select * from user_profile ");
        Map<Object, Object> queryMapUser = new HashMap<Object, Object>();
        queryMapUser.put("query", strQryUser);
        Parameters queryParametersUser = new Parameters(null, queryMapUser, false);
        List<user_profile> listProfileDetails = user_profileDb.select(queryParametersUser, null);

        // Returns the first user_profile row, or null when the table is empty.
        if (Utils.isNotEmpty(listProfileDetails)){
            return listProfileDetails.get(0);
        }
        return null;
    }

    public static boolean satsangExistsInDb(Context context, int satsangId) {
        DatabaseDao<wbcst_satsang_list> daoSatsangs = new DatabaseDao<wbcst_satsang_list>(context, wbcst_satsang_list.class);
        // satsangId is an int, so joining it into the SQL text yields a plain numeric literal; any
        // matching row gives true.
        StringBuilder strQuery = new StringBuilder().append("Select satsang_id from wbcst_satsang_list where satsang_id = " + satsangId);
        Map<Object, Object> queryMap = new HashMap<Object, Object>();
        queryMap.put("query", strQuery);
        Parameters queryParameters = new Parameters(null, queryMap, false);
        List<wbcst_satsang_list> listSatsangs = daoSatsangs.select(queryParameters, null);

        if (Utils.isNotEmpty(listSatsangs)) return true;
        else return false;
    }

    public static boolean mediaExistsInDb(Context context, int mediaId, int satsangId) {
        DatabaseDao<wbcst_satsang_media_details> daoMedia = new DatabaseDao<wbcst_satsang_media_details>(context, wbcst_satsang_media_details.class);
        // Both ids must match the same row for a true result.
        StringBuilder strQuery = new StringBuilder().append("Select id, media_id from wbcst_satsang_media_details where media_id = " + mediaId + " and satsang_id=" + satsangId);
        Map<Object, Object> queryMap = new HashMap<Object, Object>();
        queryMap.put("query", strQuery);
        Parameters queryParameters = new Parameters(null, queryMap, false);
        List<wbcst_satsang_media_details> listMediaDetails = daoMedia.select(queryParameters, null);

        if (Utils.isNotEmpty(listMediaDetails)) return true;
        else return false;
    }

    /**
     * Empties eight tables, deletes the app's subfolder when its path is known, and clears every
     * preference last, "deviceid" included, so the URL builders send "-1" until a device id is
     * stored again.
     */
    public static void deleteDataAndLogout(Context context){
        DatabaseDao<user_subscrption> daoSubscrption = new DatabaseDao<user_subscrption>(context, user_subscrption.class);
        daoSubscrption.delete("delete from user_subscrption",null);

        DatabaseDao<user_profile> daoUserProfile = new DatabaseDao<user_profile>(context, user_profile.class);
        daoUserProfile.delete("delete from user_profile",null);

        DatabaseDao<part_details> daoPartdetails = new DatabaseDao<part_details>(context, part_details.class);
        daoPartdetails.delete("delete from part_details",null);

        DatabaseDao<wbcst_satsang_media_details> daoMedia = new DatabaseDao<wbcst_satsang_media_details>(context, wbcst_satsang_media_details.class);
        daoMedia.delete("delete from wbcst_satsang_media_details",null);

        DatabaseDao<wbcst_satsang_list> daoSatsangs = new DatabaseDao<wbcst_satsang_list>(context, wbcst_satsang_list.class);
        daoSatsangs.delete("delete from wbcst_satsang_list",null);

        DatabaseDao<event> daoEvents = new DatabaseDao<event>(context, event.class);
        daoEvents.delete("delete from event",null);

        DatabaseDao<category> daoCategory = new DatabaseDao<category>(context, category.class);
        daoCategory.delete("delete from category",null);

        DatabaseDao<upcoming_event> daoUpcomingEvents = new DatabaseDao<upcoming_event>(context, upcoming_event.class);
        daoUpcomingEvents.delete("delete from upcoming_event",null);

        String mLogFilePath = SEFileManager.getInstance(context).getSubDirPath("Sadguru Enlightens");
        if (Utils.isNotEmpty(mLogFilePath)) {
            SEFileManager.getInstance(context).deleteFolder(mLogFilePath);
        }

        SharedPreferencesManager.getInstance(context).removerAllKeys();
    }

    public static void resetEventAndCategoryDate(Context context){
        SharedPreferencesManager.getInstance(context).setValue("event_sync_date_time", null);
        SharedPreferencesManager.getInstance(context).setValue("category_sync_date_time", null);
    }

    public static String convertTimeToHrMinFormat(String strTime){
        String strMedTime = strTime;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
            Date date = sdf.parse(strTime);
            Calendar time = Calendar.getInstance();
            time.setTime(date);
            // Parses "hh:mm:ss" and keeps hours and minutes while dropping seconds: "01:30:00"
            // gives "1 hr 30 min", "00:45:10" gives "45 min", and "00:00:30" gives "". Text that
            // does not parse is returned unchanged.
            strMedTime = (time.get(Calendar.HOUR) != 0 ?  time.get(Calendar.HOUR)+" hr " : "")  + (time.get(Calendar.MINUTE) != 0 ? time.get(Calendar.MINUTE) +" min" : "");
        } catch (final ParseException e) {
        }
        return strMedTime;
    }

    public static void sendErrorEmail(Context context, String errMsg){
        String deviceId = SharedPreferencesManager.getInstance(context).getValue("deviceid");

        // Without a stored device id, the current date in ddyyMM form is sent as the id.
        if (isEmpty(deviceId)) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("ddyyMM");
            deviceId = sdf.format(date);
        }
        String URL = "";
        try {
            URL = "https://www.webcast.example/app/webcastapp/sendError?subjectPostfix=Sadguru-Enlightens&errMsg="
                    + URLEncoder.encode(errMsg, "UTF-8") + "&deviceId=" + deviceId;
        } catch (Exception e) {
            //Do Nothing
        }
        // The message is URL-encoded in the address; on success the response is printed, and
        // errors are ignored.
        new RemoteAction(context, "Error", URL, false).execute(new HashMap<>(), new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object result, Object obj) {
                System.out.println(result.toString());
            }

            @Override
            public void onError(Object result) {

            }
        });
    }

    public static boolean isMusicServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names with the running services the system reports; getRunningServices is
        // deprecated, and on newer Android versions it lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudioNotificationVisible(Class<?> cls, Context context){
        // FLAG_NO_CREATE returns an existing PendingIntent or null without creating one, so this
        // is true only while an activity PendingIntent for cls with request code 1 is still
        // registered.
        return PendingIntent.getActivity(context, 1,new Intent(context, cls), PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static boolean fileExists(String path) {
        File newFile = null;
        boolean fileExists = false;
        // Any exception, such as one from a null path, is swallowed and reported as false.
        try {
            newFile = new File(path);

            if(newFile.exists()) {
                fileExists = true;
            }
        } catch (Exception ex) {
        }

        return fileExists;
    }

    /**
     * Strips the first four bytes of the file in place.
     */
    @SuppressWarnings("unused")
    public static void encrypt(String filePath) {
        try
        {
             System.out.println("Encrypt start");
            RandomAccessFile file = new RandomAccessFile(filePath, "rw");


            // The whole file is read into memory and its length is cast to int, so it must fit in
            // one array.
            int length = (int) file.length();
            byte[] temp = new byte[length];
            file.readFully(temp);

            byte[] buffer = new byte[length-4];
            int bufferOffset = 4;

            System.arraycopy(temp, bufferOffset, buffer, 0, buffer.length);

            // Shortening the file before writing makes it exactly four bytes smaller, so nothing
            // from the old tail remains after the shifted content.
            file.setLength(buffer.length);
            file.seek(0);
            file.write(buffer);
            file.close();
            System.out.println("Encrypt end");
        } catch(Exception e)
        {
          e.printStackTrace();
        }
    }

    /**
     * Writes a copy of the file with a "%PDF" header prepended to
     * filePath + "dec" and returns that path.
     */
    public static String decrypt(String filePath)
    {
        try
        {
             System.out.println("Decrypt start");
            // Reads the whole source and closes it before writing the copy, so the original file
            // stays as it was; any failure prints the trace and returns null.
            RandomAccessFile file = new RandomAccessFile(filePath, "rw");

            int length = (int) file.length();
            byte[] temp = new byte[length];
            file.readFully(temp);
            file.close();

            // The four ASCII bytes of "%PDF" go first and the full original content follows, so a
            // file that had exactly these four bytes removed by encrypt comes back to its earlier
            // content.
            String append = "%PDF";
            byte[] appendBytes = append.getBytes();

            byte[] buffer = new byte[length+appendBytes.length];
            int appendOffset = 0;
            int bufferOffset = appendBytes.length;

            System.arraycopy(appendBytes, appendOffset, buffer, 0, appendBytes.length);

            System.arraycopy(temp, 0, buffer, bufferOffset, temp.length);

            String path = filePath+"dec";
            file = new RandomAccessFile(path, "rw");
            // setLength makes any existing file at the target path exactly the new size before it
            // is overwritten.
            file.setLength(buffer.length);
            file.seek(0);
            file.write(buffer);
            file.close();
            System.out.println("Decrypt end");
            return path;
        } catch(Exception e)
        {
          e.printStackTrace();
           return null;
        }
    }

    public static int getSoftButtonsBarSizePort(Activity activity) {
// getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Reports the pixel height hidden from the app's window as the real display height
            // minus the usable height: 1920 real and 1794 usable give 126. Older versions get 0.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    /**
     * Gives each thread its own Boolean flag through ThreadLocal, starting at false; setting it on
     * one thread never affects another.
     */
    public static class Semaphore extends ThreadLocal<Boolean>
    {
        @Override
        protected Boolean initialValue()
        {
            return false;
        }
    }

    public static boolean checkContextExistOrNot(Context context){
        // An Activity passes only if it is not finishing and, from API 17 on, not destroyed; any
        // other non-null context passes, and null fails.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isDestroyed()) {
                        Log.i("contextChecked", "context is exist and instance of activity");
                        return true;
                    } else {
                        return false;
                    }
                }else
                    return  true;

            } else {
                Log.i("contextChecked", "context is not exist and instance of activity");
                return false;
            }
        } else if (context != null) {
            Log.i("contextChecked", "context is exist and not a instance of activity");
            return true;
        } else {
            Log.i("contextChecked", "context is null");
            return false;
        }
    }
    public static void showSnackbar(View rootLayout, String strMsg) {
        // Does nothing for a null view or an empty message; otherwise shows the text for the long
        // Snackbar duration.
        if(rootLayout != null && !TextUtils.isEmpty(strMsg)) {
            Snackbar.make(rootLayout, strMsg, Snackbar.LENGTH_LONG).show();
        }
    }

    public static void sendCrashlytics(@NonNull String TAG, @NonNull String errorMessage) {


        sendCrashlytics(TAG, new Throwable(errorMessage));
    }
    public static void sendCrashlytics(@NonNull final String TAG, @NonNull final Throwable throwable) {

    }

    public static String getFileName(String uri) {
        // Assumes a four-character extension including the dot: "a/b/c.mp4" gives "c" plus ".mp4",
        // that is "c.mp4". The text needs at least four chars and its last '/' must come before
        // those four, otherwise substring throws.
        String fileNameWithExtenstion = uri.substring(uri.length() - 4);
        String fileNameWithoutExtenstion = uri.substring(uri.lastIndexOf("/") + 1, uri.length() - 4);

        return fileNameWithoutExtenstion + fileNameWithExtenstion;
    }

    public static void copyFile(File src,File dst) throws IOException
    {
        // Opens both files and copies the whole source with one transferTo call, replacing any
        // existing content of dst; both channels are closed in finally.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            inChannel.transferTo(0,inChannel.size(),outChannel);
        }
        finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    public static boolean checkPermisssionGranted(String strPermission, Context context) {
        // A null context gives false instead of throwing.
        if (context == null) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(context, strPermission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Requests only the permissions not yet granted. True means all were already granted; false
     * means the fragment is detached, or a request was started whose answer arrives in the
     * fragment's onRequestPermissionsResult with requestCode.
     */
    public static boolean checkAndRequestPermissions(String[] permissions, int requestCode, Fragment fragment) {
        if (fragment == null || fragment.getContext() == null) {
            return false;
        }
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            fragment.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), requestCode);
            return false;
        }
        return true;
    }


    /**
     * Activity form of the same check; Activity.requestPermissions exists from API 23 on.
     */
    public static boolean checkAndRequestPermissions(String[] permissions, int requestCode, Activity mContext) {
        if (mContext == null) {
            return false;
        }
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            mContext.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), requestCode);
            return false;
        }
        return true;
    }


    /**
     * Vibrates for 20 ms. As the one instance method it needs a Utils object, and the app needs
     * the VIBRATE permission.
     */
    public void vibratePhone(Context context){
        Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(20);

    }


    /**
     * Sorts a permission result into three outcomes: all granted calls onPermissionGrant;
     * otherwise onDisplayPermissionDialog runs if any permission still warrants a rationale, and
     * onAppSettingPermissionDialog runs if none does, as after the user has chosen not to be asked
     * again. An empty result, as when the request was interrupted, triggers nothing.
     */
    public static void check(String[] permissions, int[] grantResults, Activity mContext,PermissionInterface permissionInterface) {
        if (grantResults.length > 0) {
            boolean allowed = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allowed = false;
                    break;
                }
            }
            if (allowed) {
                permissionInterface.onPermissionGrant();

            } else {
                boolean shoudShow = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, permissions[i])) {
                        shoudShow = true;
                        break;
                    }
                }

                if (shoudShow){
                    permissionInterface.onDisplayPermissionDialog();
                }else{
                    permissionInterface.onAppSettingPermissionDialog();
                }
            }
        }
    }

    public static void showDialogOK(String message, DialogInterface.OnClickListener okListener, Activity mContext) {
        // Both buttons share okListener, which must tell them apart by its which argument; nothing
        // is shown for an empty message or a null activity.
        if (!TextUtils.isEmpty(message) && mContext != null) {
            new AlertDialog.Builder(mContext)
                    .setMessage(message)
                    .setPositiveButton("OK", okListener)
                    .setNegativeButton("Cancel", okListener)
                    .create()
                    .show();
        }
    }

    public static void showPermissionAlertDialog(String title,String message,int requestCode,Activity mContext) {

        if (mContext == null) {
            return;
        }

        // ALLOW opens this app's system settings page and returns through the activity's
        // onActivityResult with requestCode; DONT ALLOW only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "DONT ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                mContext.startActivityForResult(intent, requestCode);
            }
        });
        alertDialog.show();
    }

    public static String getPermisssionMesssage(int requestCode) {
        // Only PERMISSION_REQUEST_STORAGE_WRITE_ACCESS has a message; any other code gives "".
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE_WRITE_ACCESS:
                return "File Storage access not granted. Please try downloading the file again";
        }
        return "";
    }

    public static void appendSystemLog() {
    }

    /**
     * Default value if reference value is <code>null</code>
     */
    public static Date ifNull(Date reference,
            Date defaultValue) {
        return reference == null ? defaultValue : reference;
    }

    /**
     * Default value if reference value is <code>null</code>
     */
    public static Double ifNull(Double reference,
            Double defaultValue) {
        return reference == null ? defaultValue : reference;
    }

    /**
     * Default value if reference value is <code>null</code>
     */
    public static Float ifNull(Float reference,
            Float defaultValue) {
        return reference == null ? defaultValue : reference;
    }

    /**
     * Default value if reference value is <code>null</code>
     */
    public static Integer ifNull(Integer reference,
            Integer defaultValue) {
        return reference == null ? defaultValue : reference;
    }

    /**
     * Default value if reference value is <code>null</code>
     */
    public static String ifNull(String reference,
            String defaultValue) {
        return reference == null ? defaultValue : reference;
    }

    public static Double truncateDouble(Double d) {
        // Truncates toward zero at two decimal places.
        return truncateDouble(d, 2);
    }

    /**
     * Truncates towards zero to the given number of decimal places.
     */
    public static Double truncateDouble(Double d, int decimalPlace) {
        BigDecimal bd = null;
        if (null == d) {
            return null;
        }
        // Floor for positive values and ceiling otherwise both move toward zero: 1.239 gives 1.23
        // and -1.239 gives -1.23. Going through String.valueOf keeps the short decimal form, so
        // 0.29 stays 0.29 instead of becoming 0.28 from its binary value. NaN and infinities make
        // BigDecimal throw NumberFormatException.
        if (d > 0) {
            bd = new BigDecimal(String.valueOf(d));
            bd = bd.setScale(decimalPlace, BigDecimal.ROUND_FLOOR);
        } else {
            bd = new BigDecimal(String.valueOf(d));
            bd = bd.setScale(decimalPlace, BigDecimal.ROUND_CEILING);
        }
        return bd.doubleValue();
    }


    /**
     * Tries each accepted shape in turn and returns at the first match: "123-456-7890 ext1234"
     * passes the extension rule, while "(123) 456-7890" fails because the area-code form needs
     * ")-". A null number throws.
     */
    public static boolean validatePhoneNumber(String phoneNo) {
        //validate phone numbers of format "1234567890"
        if (phoneNo.matches("\\d{9,13}")) return true;
            //validating phone number with a leading + or space
        else if (phoneNo.matches("[\\+\\s]\\d{9,13}")) return true;
            //validating phone number with -, . or spaces
        else if (phoneNo.matches("\\d{3}[-\\.\\s]\\d{3}[-\\.\\s]\\d{4}")) return true;
            //validating phone number with extension length from 3 to 5
        else if (phoneNo.matches("\\d{3}-\\d{3}-\\d{4}\\s(x|(ext))\\d{3,5}")) return true;
            //validating phone number where area code is in braces ()
        else if (phoneNo.matches("\\(\\d{3}\\)-\\d{3}-\\d{4}")) return true;
            //return false if nothing matches the input
        else return false;

    }

    public static String getSDCARDPath(Context context) {
        // Builds the path from the external storage root and the app_name string resource without
        // creating the directory.
        return Environment.getExternalStorageDirectory().toString() + "/" + context.getString(R.string.app_name);
    }


    public static void appendLog(String text) {
        // Resolves the log path on every call but uses it only while EXPORT_REPORT_PATH is unset.
        // Missing directories and log.txt are created, then each call opens the file in append
        // mode and writes a blank line, the date as dd/MM/yyyy, " -- ", a line break, the text and
        // a closing line separator.
        String mPath = SEFileManager.getInstance(SEApplication.getInstance()).getFilePath("LOGs", "Logs");
        if (EXPORT_REPORT_PATH == null) {
            EXPORT_REPORT_PATH = new File(mPath);
        }
        if (!EXPORT_REPORT_PATH.exists()) {
            EXPORT_REPORT_PATH.mkdirs();
        }
        File logFile = new File(EXPORT_REPORT_PATH, "log.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();

            } catch (IOException e) {
                Utils.appendSystemLog();
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            // Initialize a new Date object
            Date d = new Date(System.currentTimeMillis());
            //Currently stored date into a string
            String storedDate = sdf.format(d);
            buf.append("\n");
            buf.append(storedDate);
            buf.append(" -- ");
            buf.append("\n");
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
            Utils.appendSystemLog();
        }
    }
}
