/*
 * Shows progress as a row of a progress wheel and bold message text in the top-left corner, over a
 * full-size ImageSwitcher that slides preview images in from the left and out to the right.
 * updateText sets the wheel and the message together, and updateProgress swaps the preview.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.ProgressWheel;

public class ViewProgress extends RelativeLayout {

    private ProgressWheel mProgressWheel;
    private TextView mTextMessage;
    private ImageSwitcher mPreview;

	public ViewProgress(final Context context) {
        super(context);
        final int iPadding = UIProperties.GetMargin();
        final LinearLayout layout = new LinearLayout(context);
        LayoutInflater localInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        mProgressWheel = (ProgressWheel) localInflater.inflate(R.layout.progress_wheel, null);

        // The wheel is a 90 dp square whatever the screen size.
        final int percentage16 = UIProperties.dipToPix(90);
        LinearLayout.LayoutParams paramsWheelLayout = new LinearLayout.LayoutParams(percentage16, percentage16);        
        layout.addView(mProgressWheel, paramsWheelLayout);


        mTextMessage = new TextView(context);
        mTextMessage.setTypeface(Typeface.DEFAULT_BOLD);
        mTextMessage.setTextSize(25);        
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsText.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(mTextMessage, paramsText);

	    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(layout, params);
        
        mPreview = new ImageSwitcher(context);
        // The switcher asks this factory for its child views; each shows its image centred without
        // scaling and fills the switcher.
        mPreview.setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				return imageView;
			}
		});
        mPreview.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
        mPreview.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right));

       
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(mPreview, params);
        // The wheel's own text stays empty; messages go to the separate TextView.
        mProgressWheel.setText("");
    }

    public void updateText(String text, float progress){
    	// Map progress (0..1) to degrees of the wheel, capped at a full circle
    	progress = progress * 100f;
    	// Example: 0.5 becomes 50 and then 180 degrees; 1.2 gives 432 and is capped at 360.
    	int offSétprogress = (int)(progress * 360f / 100f);

    	if (offSétprogress > 360){
    		offSétprogress = 360;
    	}
    	
    	this.mProgressWheel.setText("");
    	this.mProgressWheel.setProgress(offSétprogress);

        this.mTextMessage.setText(text);
    }

    public void updateProgress(Bitmap preview) {
        // Each call makes the switcher animate the previous image out and the new one in.
        this.mPreview.setImageDrawable(new BitmapDrawable(getResources(), preview));
    }
}
