/*
 * Shows a full-screen loading dialog that cycles through pairs of image and caption taken from two
 * parallel arrays. onCreateView shows a randomly chosen first pair and loads a shrink animation
 * and an enlarge animation. onViewCreated attaches listeners that chain them. Each shrink ends by
 * swapping to the next pair and starting the enlarge. Each enlarge ends with a pause of about 500
 * ms before the next shrink. A counter stops the swaps after 100.
 */
package com.norvevo.timesaverz.dialogfragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevo.timesaverz.R;

import java.util.Random;

public class LoaderDialogFragment extends DialogFragment {

    ImageView iv;
    TextView tv;
    LinearLayout lv;
    Typeface customFont;

    /**
     * Loaded in onCreateView; their listeners start each other in turn.
     */
    Animation animationEnlarge, animationShrink;

    /**
     * Number of swaps done so far; once it reaches 100 the shrink listener starts no further
     * animation.
     */
    int i=0;
    /**
     * Index of the next pair to show. It can reach texts.length and is wrapped to 0 just before
     * use.
     */
    int startPosition;

    /**
     * Parallel to texts: one index picks both an image and its caption, so the two arrays must
     * keep the same length, eight entries each.
     */
    int[] images = {R.drawable.ic_30, R.drawable.ic_3, R.drawable.ic_10, R.drawable.ic_16, R.drawable.ic_21, R.drawable.ic_23, R.drawable.ic_35, R.drawable.ic_27};
    String texts[] = {"Killing notorious bed bugs...", "Treat your car to a spa...", "Cleaning and repairing your fridge...", "Painting your home...", "Repairing your appliances...", "Cleaning your sofa...", "Waterproofing walls and ceilings...", "Making window spotless...", };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT ;
        params.height = WindowManager.LayoutParams.MATCH_PARENT ;
        dialog.getWindow().setAttributes(params);
        return dialog ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets full size and zero margins on the window's attribute object after creation, on top
        // of the size already set in onCreateDialog.
        super.onActivityCreated( savedInstanceState );
        getDialog().getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT ;
        getDialog().getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT ;
        getDialog().getWindow().getAttributes().horizontalMargin = 0 ;
        getDialog().getWindow().getAttributes().verticalMargin = 0 ;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loader,
                container, false);

        iv = view.findViewById(R.id.imageList);
        tv = view.findViewById(R.id.textView);
        customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/BrandonGrotesque.ttf");
        tv.setTypeface(customFont);
        lv = view.findViewById(R.id.layout);

        Random rand = new Random();

        // The first pair is random, so the loader can open at any point of the same fixed cycle.
        startPosition = rand.nextInt(images.length);
        iv.setImageResource(images[startPosition]);

        tv.setText(texts[startPosition]);
        if(startPosition == texts.length) {
            startPosition = 0;
        } else {
            startPosition++;
        }

        animationEnlarge = AnimationUtils.loadAnimation(getContext(), R.anim.enlarge);
        animationShrink = AnimationUtils.loadAnimation(getContext(), R.anim.shrink);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so both animations already exist. The first shrink plays on the
        // pair already shown, and its end brings in the next pair.
        animationEnlarge.setAnimationListener(animationEnlargeListener);
        animationShrink.setAnimationListener(animationShrinkListener);
        lv.startAnimation(animationShrink);
    }

    Animation.AnimationListener animationEnlargeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Holds the enlarged view for about 500 ms before shrinking again. The tick interval
            // equals the total time, so only onFinish does any work.
            new CountDownTimer(500, 500) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    lv.startAnimation(animationShrink);
                }
            }.start();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Animation.AnimationListener animationShrinkListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Starting from position 7, this shows the last pair and moves to 8; the next shrink
            // end wraps it to 0. After 100 swaps the chain stops, because neither listener starts
            // another animation.
            if (i < 100) {
                if (startPosition >= texts.length) {
                    startPosition = 0;
                }

                iv.setImageResource(images[startPosition]);
                tv.setText(texts[startPosition]);
                startPosition++;
                i++;
                lv.startAnimation(animationEnlarge);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

}
