/*
 * Clickable name line for a Poi or Area, with an optional icon and, for a Poi, an optional
 * description. Seven styling attributes are read in the constructor and applied in init().
 * init(entity, context) then binds the text, and a tap on the name goes through click() to the
 * matching detail screen.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.entity.Area;
import com.sellavan.place.entity.Entity;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;

public class PoiLayout extends LinearLayout {

	private TextView poiName, poiDesc;
	private boolean mHasIcon, mHasDesc;
	/**
	 * Resolved once at class load through the application context, which must therefore exist
	 * before PoiLayout is first used; this is the default name color.
	 */
	private static final int DEFAULT_BORDER_COLOR = LocationApplication.getContext().getResources()
			.getColor(R.color.THEME_COLOR);
	private int mPoiNameColor, mPoiIcon, mPoiNameSize, mMargin, mMarLines;
	private Entity entity;
	private Context context;
	protected int defaultMargin;

	public PoiLayout(Context context) {
		this(context, null);
	}

	public PoiLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PoiLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		defaultMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_poiname);
		TypedArray tipedarray = context.obtainStyledAttributes(attrs, R.styleable.PoiLayout, defStyle, 0);
		mHasIcon = tipedarray.getBoolean(0, true);
		mHasDesc = tipedarray.getBoolean(1, false);
		mPoiNameColor = tipedarray.getColor(2, DEFAULT_BORDER_COLOR);
		mPoiIcon = tipedarray.getResourceId(3, R.drawable.ico_local);
		// TextView.setTextSize treats this integer as sp, so the default is 14 sp.
		mPoiNameSize = tipedarray.getInteger(4, 14);
		// Defaulting to the dimension resource lets init tell whether the attribute set a
		// different margin.
		mMargin = tipedarray.getDimensionPixelSize(5, defaultMargin);
		mMarLines = tipedarray.getInteger(6, 1);
		tipedarray.recycle();
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.layout_poi, this);
		poiName = (TextView) findViewById(R.id.poi_name);
		poiDesc = (TextView) findViewById(R.id.poi_desc);
		poiName.setTextColor(mPoiNameColor);
		poiName.setTextSize(mPoiNameSize);
		poiName.setMaxLines(mMarLines);   //单行与多行

		ImageView img_poi_icon=(ImageView) findViewById(R.id.img_poi_icon);
		if (!mHasIcon) {
			img_poi_icon.setVisibility(View.GONE);
		}else{
			((ImageView) findViewById(R.id.img_poi_icon)).setImageResource(mPoiIcon);

			// Only a margin that differs from the default replaces the icon's right margin;
			// otherwise the XML value stays.
			if (mMargin != defaultMargin) {
				ViewGroup.MarginLayoutParams params=(MarginLayoutParams) img_poi_icon.getLayoutParams();
				params.rightMargin=mMargin;
				img_poi_icon.setLayoutParams(params);
			}
		}
	}

	public void init(Entity entity, Context context) {
		if (entity!=null) {
			this.entity = entity;
			poiName.setText(entity.getName());
			poiName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					click();
				}
			});

			// The description shows only when all three conditions hold. Any other case, an Area
			// included, hides it so that no earlier text remains.
			if (entity instanceof Poi && Detect.isValid(entity.getDescription()) && mHasDesc) {
				poiDesc.setText(entity.getDescription());
				poiDesc.setVisibility(View.VISIBLE);
			} else {
				poiDesc.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * A Poi opens the Poi detail screen and an Area opens the area detail screen; any other
	 * entity, or none, does nothing.
	 */
	public void click(){
		if (entity instanceof Poi) {
			IntentConst.startPoiDetail(context,(Poi)entity);
		}
		if (entity instanceof  Area) {
			IntentConst.startAreaDetail(context,(Area)entity);
		}
	}



	public TextView getPoiName() {
		return poiName;
	}

}
