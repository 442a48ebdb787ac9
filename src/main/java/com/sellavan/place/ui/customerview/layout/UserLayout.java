/*
 * Shows a user's avatar, nickname and description in one row. The constructor inflates the layout
 * and finds the views. initUser(User, Context) stores the user and id, passes the clickable flag
 * to the UserAvatarLayout and fills it, and shows the description only when it passes
 * Detect.isValid.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.User;
import com.sellavan.place.util.Detect;

public class UserLayout extends LinearLayout{
	private User user;
	private long user_id;
	private UserAvatarLayout userAvatarLayout;
    private TextView nick;
    private TextView description;
	private boolean avatarClickable = true;

	public UserLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.layout_user, this);
		TypedArray tabIndex = context.obtainStyledAttributes(attrs,
				R.styleable.UserLayout, defStyle, 0);
		// Index 0 is whether the avatar opens the user center (default true).
		avatarClickable = tabIndex.getBoolean(0, true);
		tabIndex.recycle();
		init();
	}

	private void init() {
		userAvatarLayout = (UserAvatarLayout)findViewById(R.id.user_avatarlayout);
        nick = (TextView)findViewById(R.id.nick);
        description = (TextView)findViewById(R.id.description);
	}
	
	/**
	 * A null user is ignored and the previous content stays. setAvatarClickable must be called
	 * first, because the flag is only passed on here.
	 */
	public void initUser(User user, Context context){
		if(user != null){
			this.user = user;
			this.user_id = user.getUser_id();
			userAvatarLayout.setAvatarClickable(avatarClickable);
			userAvatarLayout.init(user.getUser_id(), user.getAvatar(), user.getNick(), context);
			nick.setText(user.getNick());
            description.setText(user.getDescription());
			
        	// The text is set before this check, so a hidden description still holds whatever
        	// getDescription() returned.
        	if (!Detect.isValid(user.getDescription())) {
        		description.setVisibility(View.GONE);
			} else {
				description.setVisibility(View.VISIBLE);
			}
		}
	}

	public User getUser() {
		return user;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setAvatarClickable(boolean avatarClickable) {
		this.avatarClickable = avatarClickable;
	}
	
	
}
