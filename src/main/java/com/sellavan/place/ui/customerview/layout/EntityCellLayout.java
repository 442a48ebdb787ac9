/*
 * Base cell pairing an image with an optional name label for an Entity. init(entity, size,
 * context) stores the entity, sizes the image, loads it from the subclass's getImgUrl and routes
 * image taps to clickImg. Both hooks therefore run only after an entity has been bound.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.Entity;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.util.ImageUtils;

public abstract class EntityCellLayout extends LinearLayout {
    protected boolean mHasText;
    protected RecyclerImageView img_cell;
    protected TextView text_name;
    protected Entity entity;
    protected Context context;

    public EntityCellLayout(Context context) {
        this(context, null);
    }

    public EntityCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntityCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The name label shows by default; the first styleable attribute can hide it.
        mHasText = context.obtainStyledAttributes(attrs, R.styleable.EntityCellLayout, defStyle, 0).getBoolean(0, true);
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.layout_entity_cell, this);
        img_cell = (RecyclerImageView) findViewById(R.id.img_cell);
        text_name = (TextView) findViewById(R.id.text_cellname);
        if (mHasText) {
            text_name.setVisibility(VISIBLE);
        } else {
            text_name.setVisibility(GONE);
        }
    }

    /**
     * A size of 0 leaves the image at its inflated layout size.
     */
    protected void init(Entity entity, Context context) {
        init(entity, 0, context);
    }

    // 初始化位置并计算位置大小并加载图片
    public void init(Entity entity, int mylvImgSize, Context context) {
        // A null entity changes nothing, so the previous entity, text, image and listener all
        // stay.
        if (entity != null) {
            this.entity = entity;
            text_name.setText(entity.getName());
            // Only a positive size makes the image a square of that many pixels; lp and
            // getLayoutParams() are the same object, so both lines edit it.
            if (mylvImgSize > 0) {
                ViewGroup.LayoutParams lp = img_cell.getLayoutParams();
                img_cell.getLayoutParams().height = mylvImgSize;
                lp.width = mylvImgSize;
            }
            // entity is assigned above first, because subclasses cast it inside getImgUrl.
            ImageUtils.loadImg(getImgUrl(), img_cell, mylvImgSize);
            img_cell.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clickImg(v);
                }
            });
        }
    }

    public abstract void clickImg(View v);

    public abstract String getImgUrl();
}
