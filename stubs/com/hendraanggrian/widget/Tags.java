// Part of the stand-ins for socialview's widgets (com.hendraanggrian.widget, 0.x): finds #hashtags
// and @mentions, a symbol not inside a word followed by letters, digits or '_'.
package com.hendraanggrian.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Tags {
    static final Pattern TAG = Pattern.compile("(?<![\\p{L}\\p{N}_])([#@])([\\p{L}\\p{N}_]+)");

    private Tags() {
    }

    static boolean isTagChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /** The tags with the given symbol, in order, without the symbol. */
    static List<String> find(char symbol, CharSequence text) {
        List<String> tags = new ArrayList<>();
        Matcher matcher = TAG.matcher(text);
        while (matcher.find()) {
            if (matcher.group(1).charAt(0) == symbol) {
                tags.add(matcher.group(2));
            }
        }
        return tags;
    }
}
