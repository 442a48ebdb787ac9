/*
 * Shows a user's avatar in one of two ways: a loaded photo in a CircleImageView, or, when the
 * photo URL is not valid, a colored text badge holding the first letter of the name. The badge
 * color comes from ColorUtil using the user id. The constructor inflates the layout and looks up
 * the views. The public init(...) fills them for one user and, if avatar clicks are enabled, makes
 * the visible view open that user's center.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.ui.customerview.CircleImageView;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.crop.ColorUtil;

public class UserAvatarLayout extends LinearLayout {
	private String avatar;
	private long userId;
	private int auto_text_size;
	private CircleImageView user_avatar;
	private TextView text_auto_user;
	private boolean avatarClickable = true;

	public UserAvatarLayout(Context context) {
		this(context, null);
	}

	public UserAvatarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Goes through the attribute constructor with null attrs, so auto_text_size starts at the
	 * default 12. Only a positive text_size replaces it.
	 */
	public UserAvatarLayout(Context context, long userId, String photo_url,
			String name, int text_size) {
		this(context, null);
		if (text_size > 0) {
			auto_text_size = text_size;
		}
		init(userId, photo_url, name, context);
	}

	public UserAvatarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray avatarLayout = context.obtainStyledAttributes(attrs,
				R.styleable.UserAvatarLayout, defStyle, 0);
		// Index 0 is the badge text size (default 12); index 1 is whether taps open the user
		// center (default true).
		auto_text_size = avatarLayout.getInteger(0, 12);
		avatarClickable = avatarLayout.getBoolean(1, true);
		avatarLayout.recycle();
		LayoutInflater.from(context).inflate(R.layout.layout_useravatar, this);
		init();
	}

	private void init() {
		user_avatar = (CircleImageView) findViewById(R.id.user_avatar);
		text_auto_user = (TextView) findViewById(R.id.text_auto_user);
	}
	
	/**
	 * A userId of zero or less does nothing and leaves the views as they were. setAvatarClickable
	 * must be called before this, since the click listener is only attached here.
	 */
	public void init(long userId, String photo_url, String name, final Context ctx){
		if (userId > 0) {
			this.userId = userId;
			this.avatar = photo_url;
			if (Detect.isValid(photo_url)) {
				text_auto_user.setVisibility(View.GONE);
				user_avatar.setVisibility(View.VISIBLE);
				ImageUtils.loadImg(photo_url, user_avatar);
				if(avatarClickable){
					user_avatar.setOnClickListener(new OnClickListener() {//click listener

						@Override
						public void onClick(View v) {
							// The id is read from the field at tap time, so re-initializing with
							// another user also redirects the tap.
							IntentConst.startUserCenter(ctx,
									UserAvatarLayout.this.userId);
						}
					});
				}
			} else {
				text_auto_user.setVisibility(View.VISIBLE);
				user_avatar.setVisibility(View.GONE);
				text_auto_user.setTextSize(auto_text_size);
				// The badge background must be a GradientDrawable for this cast; its fill is then
				// set per user id.
				GradientDrawable gd = (GradientDrawable) text_auto_user
						.getBackground();
				gd.setColor(ColorUtil.getColor(userId));// set color auto
																// config by
																// userid
				if (Detect.isValid(name)) {
					// Example: the name "  Anna" trims to "Anna" and the badge shows "A".
					text_auto_user.setText(name.trim().substring(0, 1));
				}
				if(avatarClickable){
					text_auto_user.setOnClickListener(new OnClickListener() {//click listener

						@Override
						public void onClick(View v) {
							IntentConst.startUserCenter(ctx,
									UserAvatarLayout.this.userId);
						}
					});
				}
			}
		}
	}

	public void setAvatarClickable(boolean avatarClickable) {
		this.avatarClickable = avatarClickable;
	}

	public long getUserId() {
		return userId;
	}

	public CircleImageView getUser_avatar() {
		return user_avatar;
	}
	
}
