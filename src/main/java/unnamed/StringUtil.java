/*
 * Small string helpers: a bounded backward char search, a forward substring search in a
 * StringBuffer that replaceAll builds on, and case-insensitive comparison with a fast path for
 * ASCII.
 */
package unnamed;

public class StringUtil {
    /**
     * Scans from end down to start inclusive; end must be a valid index, and -1 means no match in
     * that range.
     */
    public static int lastIndexOf(String s1, char c, int start, int end) {
        int index = -1;
        for (int i = end; i >= start; i--) {
            char c2 = s1.charAt(i);
            if (c2 == c) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static int indexOf(StringBuffer text, String find, int pos) {
        int n = text.length();
        int nMatch = find.length();
        // Past the end only an empty pattern matches, at n, e.g. indexOf("abc", "", 5) returns 3.
        if (pos >= n) return nMatch == 0 ? n : -1;

        if (pos < 0) pos = 0;
        if (nMatch == 0) return pos;

        char first = find.charAt(0);
        int i = pos;
        label:
        for (int limit = n - nMatch; i <= limit; i++) {
            // Find the first character quickly
            while (text.charAt(i) != first) {
                if (++i > limit)
                    break label;
            }

            // Check the rest of the substring
            int p = i + 1;
            // q is one past the pattern's end in text, so p reaching q means all nMatch characters
            // matched.
            int q = p + nMatch - 1;
            int j = 1;
            while (p < q && (text.charAt(p) == find.charAt(j))) {
                p++;
                j++;
            }
            if (p == q) return i;
        }
        return -1;
    }

    public static void replaceAll(StringBuffer buffer, String searchText, String replacement) {
        int findLen = searchText.length();
        if (findLen == 0) {
            return;
        } else {
            int replaceLen = replacement.length();
            int start = indexOf(buffer, searchText, 0);
            while (start != -1) {
                buffer.delete(start, start + findLen);
                buffer.insert(start, replacement);
                // Resumes after the inserted text, so text inside a replacement is not rescanned:
                // replacing "a" with "aa" in "a" gives "aa".
                start = indexOf(buffer, searchText, start + replaceLen);
            }
        }
    }

    private StringUtil() {
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        // str1 must not be null unless str2 is the same reference; the length check skips the
        // comparison for strings of unequal length.
        return str1 == str2 || str2 != null && str2.length() == str1.length() && compareIgnoreCase(str1, str2) == 0;
    }

    public static int compareIgnoreCase(String o1, String o2) {
        int len1 = o1.length();
        int len2 = o2.length();
        int minLen = Math.min(len1, len2);

        for (int i = 0; i < minLen; i++) {
            char c1 = o1.charAt(i);
            char c2 = o2.charAt(i);
            if (c1 != c2) {

                // ASCII capitals are lowered by adding 32, characters above 0x7f go through
                // Character.toLowerCase, and other ASCII stays as it is.
                if (c1 >= 'A' && c1 <= 'Z') {
                    c1 += ' ';
                } else if (c1 > 0x7f) {
                    c1 = Character.toLowerCase(c1);
                }

                if (c2 >= 'A' && c2 <= 'Z') {
                    c2 += ' ';
                } else if (c2 > 0x7f) {
                    c2 = Character.toLowerCase(c2);
                }
                if (c1 != c2) {
                    return c1 - c2;
                }
            }
        }

        // Equal prefixes are ordered by length, shorter first.
        return len1 == len2 ? 0 : len1 - len2;
    }
}
