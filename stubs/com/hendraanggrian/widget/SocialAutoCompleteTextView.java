// Stand-in for socialview's SocialAutoCompleteTextView (com.hendraanggrian.widget, 0.x): an edit box
// that lists the @mentions in its text and, while an @mention is typed, offers the suggestions of the
// mention adapter; a picked suggestion replaces the typed name.
package com.hendraanggrian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.hendraanggrian.socialview.SocialView;

import java.util.List;

public class SocialAutoCompleteTextView extends MultiAutoCompleteTextView implements SocialView {

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int start = cursor;
                while (start > 0 && Tags.isTagChar(text.charAt(start - 1))) {
                    start--;
                }
                // Not in a mention: an empty token, so nothing is offered.
                return start > 0 && text.charAt(start - 1) == '@' ? start : cursor;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int end = cursor;
                while (end < text.length() && Tags.isTagChar(text.charAt(end))) {
                    end++;
                }
                return end;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text + " ";
            }
        });
    }

    /** The @mentions in the text, in order, without the '@'. */
    public List<String> getMentions() {
        return Tags.find('@', getText());
    }

    public void setMentionAdapter(ArrayAdapter<?> adapter) {
        setAdapter(adapter);
    }
}
