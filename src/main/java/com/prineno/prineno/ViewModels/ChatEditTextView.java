/*
 * A LinearLayout that, from each of its three constructors, inflates the chat_edit_text_view
 * layout into itself and keeps the inflated root in a field, adding no behaviour of its own.
 */
package com.prineno.prineno.ViewModels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prineno.prineno.R;

public class ChatEditTextView extends LinearLayout {

    private View chatEditTextView;

    public ChatEditTextView(Context context) {
        super(context);
        init();
    }

    public ChatEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // With this as the root, the layout's children are attached to this view and the returned
        // root is this view itself.
        chatEditTextView = inflate(getContext(), R.layout.chat_edit_text_view, this);
    }
}
