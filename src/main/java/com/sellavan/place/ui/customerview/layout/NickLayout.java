/*
 * Nickname label that, once bound to a user, opens that user's center screen when tapped.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.util.IntentConst;

public class NickLayout extends LinearLayout {
    private long userId;
    private String nick;
    private TextView text_nick;

    public NickLayout(Context context) {
        this(context, null);
    }

    public NickLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflate before init so that text_nick can be found.
        LayoutInflater.from(context).inflate(R.layout.layout_nick, this);
        init();

    }

    private void init() {
        text_nick = (TextView) findViewById(R.id.text_nick);
    }

    public void init(long userId, String nick, final Context context) {
        // A user id of 0 or below changes nothing, so an earlier binding's text and listener
        // remain.
        if (userId > 0) {
            this.nick = nick;
            this.userId = userId;
            text_nick.setText(nick);
            text_nick.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the context passed to init, not the view's own.
                    IntentConst.startUserCenter(context,getUserId());
                }
            });
        }

    }

    /**
     * Stays 0 until a positive id has been bound.
     */
    public long getUserId() {
        return userId;
    }


}
