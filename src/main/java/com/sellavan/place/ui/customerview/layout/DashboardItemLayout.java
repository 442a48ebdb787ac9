/*
 * Dashboard tile showing a number, a classifier and a type. The classifier and type come fixed
 * from XML attributes, while the number is pushed in later through setNum and checked with
 * isValidNum.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.R;

public class DashboardItemLayout extends LinearLayout {


    private String num;
    private  String type;
    private TextView text_num;
    private String classifier;
    private TextView text_classifier;
    private TextView text_type;

    public DashboardItemLayout(Context context) {
        this(context, null);
    }

    public DashboardItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index in the styleable's declared order: 0 number, 1 classifier,
        // 2 type.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardItemLayout, defStyle, 0);
        num = a.getString(0);
        classifier = a.getString(1);
        type= a.getString(2);
        a.recycle();
        // Inflating before init matters, because init looks up the three TextViews among the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_item_bashboard, this);
        init();
    }

    private void init() {
        text_num= (TextView) findViewById(R.id.text_num);
        text_classifier= (TextView) findViewById(R.id.text_classifier);
        text_type= (TextView) findViewById(R.id.text_type);
        // Only classifier and type are shown here. A number set in XML stays off screen until
        // setNum, though isValidNum already sees it.
        text_classifier.setText(classifier);
        text_type.setText(type);
    }

    public  void setNum(String num){
        this.num=num;
        text_num.setText(num);
    }

    /**
     * False only for null or exactly "0", so a value such as "00" still counts as valid.
     */
    public boolean isValidNum(){
       return num!=null&&!"0".equals(num);
    }


}
