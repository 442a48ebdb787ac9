/*
 * Inflates a title bar into this RelativeLayout and sets it up from XML attributes: the title
 * text, an optional back area, an optional "done" text, a background color and a tint for the back
 * icon. Tapping the back area notifies an OnBackClickListener and then finishes the hosting
 * Activity. Tapping the done text notifies an OnDoneClickListener. The constructor reads the
 * attributes into fields, inflates the layout from getResourceId() and then calls init(), which
 * binds the views and applies those fields. Each setter afterwards changes both the field and the
 * live view. A subclass can supply another layout through getResourceId(), but that layout must
 * still contain the ids init() looks up.
 */
package com.sellavan.place.ui.customerview.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.util.Detect;

public class TitleLayout extends RelativeLayout{
	protected TextView textTitle;
	protected String mTitle = "";
	
	protected View title_backfield;
	protected ImageView ico_back;
	/**
	 * Field initializers run after the superclass constructor, so getContext() is already set
	 * here. This width is also the fallback for the done-width attribute, which lets init() tell
	 * whether a custom width was given.
	 */
	protected int defaultTextWidth = getContext().getResources().getDimensionPixelSize(R.dimen.width_title_bar_lr);
	protected String mTextDone;
	protected int mDoneTextWidth;
	protected int mTitleBgcolor;
	protected int mIconFilterColor;

    protected boolean mHasBackBtn;
	protected boolean mHasDoneText;
	protected TextView doneText;
    protected OnDoneClickListener onDoneClickListener;
	protected OnBackClickListener onBackClickListener;

	public TitleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by position in the TitleLayout styleable: 0 title, 1 done text, 2
		// back button (shown by default), 3 done text (hidden by default), 4 side width, 5
		// background color, 6 icon tint.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout, defStyle, 0);
		mTitle = a.getString(0);
		mTextDone = a.getString(1);
		mHasBackBtn = a.getBoolean(2, true);
		mHasDoneText = a.getBoolean(3, false);
		mDoneTextWidth = a.getDimensionPixelSize(4, defaultTextWidth);
		
		mTitleBgcolor = a.getColor(5, getContext().getResources().getColor(R.color.THEME_COLOR_DARK));
		mIconFilterColor = a.getColor(6, getContext().getResources().getColor(R.color.white));
		a.recycle();
		
		// Inflation must come before init(), because init() finds the child views by id. Since
		// init() runs from this constructor, a subclass override of it runs before that subclass's
		// own fields are initialized.
		LayoutInflater.from(context).inflate(getResourceId(), this);
		
		init();
	}
	
	public int getResourceId(){
		return R.layout.layout_title;
	}
	
	public void init(){
		textTitle = (TextView)findViewById(R.id.title_text);
		doneText = (TextView)findViewById(R.id.title_done);
		title_backfield = findViewById(R.id.title_backfield);
		ico_back = (ImageView) title_backfield.findViewById(R.id.ico_back);
		ico_back.setColorFilter(mIconFilterColor);
		// Only a width from the attribute that differs from the default resizes the views, and
		// both side views get the same value.
		if(mDoneTextWidth != defaultTextWidth){
			title_backfield.getLayoutParams().width = mDoneTextWidth;
			doneText.getLayoutParams().width = mDoneTextWidth;
		}
		
		// The inflated layout's root is the first child, so the bar color is set on it rather than
		// on this view; setBackgroundColor below relies on the same index.
		getChildAt(0).setBackgroundColor(mTitleBgcolor);

		textTitle.setText(mTitle);
		if(!mHasBackBtn){
			// INVISIBLE rather than GONE keeps the back area's space in the layout.
			title_backfield.setVisibility(View.INVISIBLE);
		}else{
			title_backfield.setVisibility(View.VISIBLE);
			title_backfield.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					backClick(v);
	        	}
			});
		}

		if(!mHasDoneText){
            doneText.setVisibility(View.INVISIBLE);
		}else{
            // A done text that fails Detect.isValid, including a missing one, falls back to the
            // default string resource.
            String doneTextStr = Detect.isValid(mTextDone) ? mTextDone : getResources().getString(R.string.title_done_default);
            doneText.setText(doneTextStr);
			doneText.setVisibility(View.VISIBLE);
			doneText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(null != onDoneClickListener){
						onDoneClickListener.onClickDone(v);
					}
				}
			});
		}
		
	}
	

	/**
	 * The listener runs first but cannot stop the finish. The context must be an Activity, or the
	 * cast throws ClassCastException.
	 */
	public void backClick(View v) {
		if(null != onBackClickListener){
			onBackClickListener.onClickBack(v);
		}
		((Activity) getContext()).finish();
	}

	public TextView getTextTitle() {
		return textTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
		this.textTitle.setText(title);
	}
	
	/**
	 * A null text is ignored. Visibility is left as it is, so text set while the done view is
	 * hidden stays hidden.
	 */
	public void setDoneText(CharSequence text) {
		if(null != text){
			this.mTextDone = text.toString();
			this.doneText.setText(text);
		}
	}
	
	@Override
	public void setBackgroundColor(int color){
		this.mTitleBgcolor = color;
		getChildAt(0).setBackgroundColor(color);
	}
	
	public void setIconFilterColor(int iconFilterColor){
        this.mIconFilterColor = iconFilterColor;
        this.ico_back.setColorFilter(iconFilterColor);
    }

	/**
	 * The listener is removed as well as the area hidden, so the invisible area no longer takes
	 * taps.
	 */
	public void hideIcon() {
        mHasBackBtn = false;
        this.title_backfield.setVisibility(INVISIBLE);
        this.title_backfield.setOnClickListener(null);
	}

	public void showIcon() {
        mHasBackBtn = true;
        this.title_backfield.setVisibility(VISIBLE);
        // This handler finishes the Activity directly rather than through backClick, so an
        // OnBackClickListener is not notified after showIcon().
        this.title_backfield.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
	}

    public View getTitle_backfield() {
        return title_backfield;
    }

    public String getTitle() {
        return mTitle;
    }

    public ImageView getIcoBack() {
        return ico_back;
    }
	
	public interface OnDoneClickListener{
		void onClickDone(View v);
	}
	
	public interface OnBackClickListener{
		void onClickBack(View v);
	}
	
	public void setOnDoneClickListener(OnDoneClickListener onDoneClickListener){
		this.onDoneClickListener = onDoneClickListener;
	}
	
	public void setOnBackClickListener(OnBackClickListener onBackClickListener){
		this.onBackClickListener = onBackClickListener;
	}
	
}
