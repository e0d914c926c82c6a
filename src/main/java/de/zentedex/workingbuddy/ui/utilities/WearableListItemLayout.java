/*
 * Lays out a row of a WearableListView and restyles it as the row moves into or out of the list's
 * centre. After inflation it keeps its circle and text children, and the list then calls
 * onCenterPosition or onNonCenterPosition. These switch between a large dark circle with black
 * text and a small light-grey circle with grey text.
 */
package de.zentedex.workingbuddy.ui.utilities;

import android.content.Context;
import android.graphics.Color;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zentedex.workingbuddy.R;

public class WearableListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

        private TextView mTextView;
        private CircledImageView mCircle;
    
        private float mBigCircleRadius = 15f;
        private float mSmallCircleRadius = 5f;
      
        private final int mUnselectedCircleColor = Color.parseColor("#C0C0C0");
        private final int mSelectedCircleColor = Color.parseColor("#454545");
    
        private static final float NO_X_TRANSLATION = 0f;
        private static final float X_TRANSLATION   = 20f;
        private static final float NO_ALPHA         = 1.0f;
        private static final float PARTIAL_ALPHA    = 0.4f;
    
        public WearableListItemLayout(Context context) {
                // Both shorter constructors chain to the three-argument one, so every inflation
                // path reaches the same LinearLayout setup.
                this(context, null);
            }
    
        public WearableListItemLayout(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
            }
    
        public WearableListItemLayout(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
            }
    
        @Override
        protected void onFinishInflate() {
                super.onFinishInflate();
            
                // The row's layout must contain views with ids circle and
                // simple_listview_item_textview; otherwise the centre callbacks throw
                // NullPointerException.
                mCircle = ((CircledImageView) findViewById(R.id.circle));
            
                mTextView = (TextView) findViewById(R.id.simple_listview_item_textview);
            }
    
        @Override
        public void onCenterPosition(boolean animate) {
                // Changes are applied at once whatever animate says, e.g. the circle jumps
                // straight from radius 5 to 15.
                mCircle.setCircleColor(mSelectedCircleColor);
                mCircle.setCircleRadius(mBigCircleRadius);

                mTextView.setTextColor(Color.parseColor("#000000"));
            }
    
        @Override
        public void onNonCenterPosition(boolean animate) {
                mCircle.setCircleColor(mUnselectedCircleColor);
                mCircle.setCircleRadius(mSmallCircleRadius);

                // The text reuses the unselected circle colour, so off-centre text matches the
                // small circle's grey.
                mTextView.setTextColor(mUnselectedCircleColor);
            }
    }
