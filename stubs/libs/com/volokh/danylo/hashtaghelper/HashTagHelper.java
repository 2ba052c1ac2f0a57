package com.volokh.danylo.hashtaghelper;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the HashTagHelper library (not served here): colours each "#word" (a '#' followed by
 * letters or digits) in the text of the view it handles, and returns those words. Clicks on tags are
 * not handled: every caller passes a null listener.
 */
public final class HashTagHelper {

    private static final Pattern HASH_TAG = Pattern.compile("#[\\p{L}\\p{Nd}]+");

    private final int color;
    private TextView textView;

    private HashTagHelper(int color) {
        this.color = color;
    }

    public void handle(TextView textView) {
        this.textView = textView;
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                colour(s);
            }
        });
        // setting the text again runs the watcher over the text already there
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
    }

    private void colour(Spannable text) {
        for (HashTagSpan span : text.getSpans(0, text.length(), HashTagSpan.class))
            text.removeSpan(span);
        Matcher matcher = HASH_TAG.matcher(text);
        while (matcher.find())
            text.setSpan(new HashTagSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // the tags in the view's current text, without their '#', in order
    public List<String> getAllHashTags() {
        List<String> hashTags = new ArrayList<>();
        Matcher matcher = HASH_TAG.matcher(textView.getText());
        while (matcher.find())
            hashTags.add(matcher.group().substring(1));
        return hashTags;
    }

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color);
        }
    }

    private static final class HashTagSpan extends ForegroundColorSpan {

        HashTagSpan(int color) {
            super(color);
        }
    }
}
