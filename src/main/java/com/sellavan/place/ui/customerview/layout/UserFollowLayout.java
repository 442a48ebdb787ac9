/*
 * Pairs a UserLayout with a follow button for one user. init(User) fills the user row, hides the
 * button for the logged-in user and stores the follow type in the button's tag. Each tap sends a
 * follow or unfollow request through WebAPI. It then flips the tag, the button image and the
 * User's follow type to match.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sellavan.place.R;
import com.sellavan.place.entity.User;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.util.LoginManager;

public class UserFollowLayout extends LinearLayout{
	private ImageButton followBtn;
	private UserLayout userLayout;
	private Context context;
	private boolean avatarClickable = true;
	
	public UserFollowLayout(Context context) {
		this(context, null);
		this.context = context;
	}

	public UserFollowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public UserFollowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_user_follow, this);
		TypedArray tabIndex = context.obtainStyledAttributes(attrs,
				R.styleable.UserFollowLayout, defStyle, 0);
		// Index 0 decides whether the inner avatar opens the user center; init(User) passes it
		// down.
		avatarClickable = tabIndex.getBoolean(0, true);
		tabIndex.recycle();
		init();
	}

	private void init() {
		followBtn = (ImageButton)findViewById(R.id.btn_follow);
		userLayout = (UserLayout)findViewById(R.id.field_user);
	}
	
	public void init(final User user){
		// Must come before initUser, because the avatar only attaches its click listener while it
		// initializes.
		userLayout.setAvatarClickable(avatarClickable);
		userLayout.initUser(user, context);
		setFollowBtnStatus(user.getFollowType());
		if(LoginManager.getInstance().isCurrentUser(user.getUser_id())){
			followBtn.setVisibility(View.GONE);
		}else{
			followBtn.setVisibility(View.VISIBLE);
		}
		// The tag keeps the current state between taps. The click handler casts it to Integer, so
		// it must hold a boxed int.
		followBtn.setTag(user.getFollowType());
		followBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 // A tag of 1 means a follow is sent and the state moves to 2. Any other tag,
				 // including 3, sends an unfollow and moves the state to 1. The UI and the User
				 // change right after the request is issued, not in a response callback.
				 if((Integer)v.getTag() == 1){
					 WebAPI.follow(userLayout.getUser_id(), new PlaceAsyncHttpResponseHandler(false));
					 setFollowBtnStatus(2);
					 user.setFollowType(2);
					 v.setTag(2);
				 }else{
					 WebAPI.unfollow(userLayout.getUser_id(), new PlaceAsyncHttpResponseHandler((false)));
					 setFollowBtnStatus(1);
					 user.setFollowType(1);
					 v.setTag(1);
				 }
			}
		});
	}

	/**
	 * Types 1, 2 and 3 each pick one drawable. Any other value leaves the current background
	 * unchanged.
	 */
	public void setFollowBtnStatus(int followType) {
		 if(1 == followType){
			 followBtn.setBackgroundResource(R.drawable.btn_focus);
		 }else if(2 == followType){
			 followBtn.setBackgroundResource(R.drawable.btn_focus_on);
		 }else if(3 == followType){
			 followBtn.setBackgroundResource(R.drawable.btn_focus2_on);
		 }
	}
	

}
