/*
 * Image holder with an optional border view. Subclasses swap in their own layout through
 * getLayoutId and extend init; this constructor calls both.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sellavan.place.R;
import com.sellavan.place.ui.customerview.RecyclerImageView;

public class InnerBorderImageLayout extends LinearLayout {


    protected boolean mHasBorder;
    protected RecyclerImageView img_pic; // 图片控件
    protected View v_border;
    protected Context context;
    protected int position;
    protected final int borderImageWidth;

    public InnerBorderImageLayout(Context context) {
        this(context, null);
    }

    public InnerBorderImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerBorderImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray tipedarray = context.obtainStyledAttributes(attrs,
                R.styleable.InnerBorderImageLayout, defStyle, 0);
        // The border stays hidden unless the first attribute enables it; borderImageWidth defaults
        // to 120 px.
        mHasBorder = tipedarray.getBoolean(0, false);

        borderImageWidth = tipedarray.getDimensionPixelSize(1, 120);
        init();
    }

    /**
     * Runs during construction, before any subclass field is initialized, so overrides must return
     * a constant.
     */
    public int getLayoutId() {
        return R.layout.layout_innerborder_image;
    }

    public void init() {
        // Any layout returned by getLayoutId must contain img_pic and v_border, since they are
        // looked up next.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        img_pic = (RecyclerImageView) findViewById(R.id.img_pic);
        v_border = findViewById(R.id.v_border);
        if (mHasBorder) {
            v_border.setVisibility(VISIBLE);
        } else {
            v_border.setVisibility(GONE);
        }
    }

    public void hideBorder() {
        v_border.setVisibility(GONE);
    }

    public void showBorder() {
        v_border.setVisibility(VISIBLE);
    }

    public RecyclerImageView getImage() {
        return img_pic;

    }

    /**
     * This class itself never reads position; callers store and read their own index here.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


}
