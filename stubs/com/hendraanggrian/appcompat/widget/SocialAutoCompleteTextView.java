// Stand-in for com.hendraanggrian.appcompat.widget.SocialAutoCompleteTextView (socialview
// library): a text field that, after a '#', suggests the tags of its hashtag adapter, and reads
// back the tags written in its text.
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setThreshold(1);
        setTokenizer(new HashtagTokenizer());
    }

    public void setHashtagAdapter(ArrayAdapter<Hashtag> adapter) {
        setAdapter(adapter);
    }

    /** The tags written in the text, without '#', in the order they first appear. */
    public List<String> getHashtags() {
        Set<String> tags = new LinkedHashSet<>();
        Matcher matcher = HASHTAG.matcher(getText());
        while (matcher.find()) {
            tags.add(matcher.group(1));
        }
        return new ArrayList<>(tags);
    }

    /** A token is the run of word characters right after a '#'. */
    static class HashtagTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        private static boolean isTagChar(char c) {
            return Character.isLetterOrDigit(c) || c == '_';
        }

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && isTagChar(text.charAt(i - 1))) {
                i--;
            }
            if (i > 0 && text.charAt(i - 1) == '#') {
                return i;
            }
            return cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && isTagChar(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
                return text;
            }
            return text + " ";
        }
    }
}
