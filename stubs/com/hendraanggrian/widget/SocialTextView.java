// Stand-in for socialview's SocialTextView (com.hendraanggrian.widget, 0.x): a text view whose
// #hashtags and @mentions are clickable spans that call the hashtag or mention click listener with
// the tag; the hashtag-text-changed listener gets the hashtag being typed.
package com.hendraanggrian.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hendraanggrian.socialview.SocialView;

import java.util.regex.Matcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SocialTextView extends TextView implements SocialView {
    private Function2<? super SocialView, ? super String, Unit> hashtagClickListener;
    private Function2<? super SocialView, ? super String, Unit> mentionClickListener;
    private Function2<? super SocialView, ? super String, Unit> hashtagTextChangedListener;

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an edit that puts letters into a hashtag counts: the word ending at the
                // edit must hold the edit and follow a '#'.
                int end = start + count;
                int wordStart = end;
                while (wordStart > 0 && Tags.isTagChar(s.charAt(wordStart - 1))) {
                    wordStart--;
                }
                if (hashtagTextChangedListener != null && count > 0 && wordStart > 0 && wordStart <= start
                        && s.charAt(wordStart - 1) == '#') {
                    hashtagTextChangedListener.invoke(SocialTextView.this, s.subSequence(wordStart, end).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            super.setText(null, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Tags.TAG.matcher(text);
        while (matcher.find()) {
            final boolean hashtag = matcher.group(1).equals("#");
            final String tag = matcher.group(2);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Function2<? super SocialView, ? super String, Unit> listener =
                            hashtag ? hashtagClickListener : mentionClickListener;
                    if (listener != null) {
                        listener.invoke(SocialTextView.this, tag);
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannable, type);
    }

    public void setOnHashtagClickListener(Function2<? super SocialView, ? super String, Unit> listener) {
        hashtagClickListener = listener;
    }

    public void setOnMentionClickListener(Function2<? super SocialView, ? super String, Unit> listener) {
        mentionClickListener = listener;
    }

    public void setHashtagTextChangedListener(Function2<? super SocialView, ? super String, Unit> listener) {
        hashtagTextChangedListener = listener;
    }
}
