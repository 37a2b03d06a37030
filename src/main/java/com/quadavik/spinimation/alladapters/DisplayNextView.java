/*
 * Finishes a two-step flip between two child layouts of one container. When the first rotation
 * ends, onAnimationEnd posts SwapViews to the container, which starts a second Rotate3dAnimation
 * on the container and switches which child is visible. isFirstView picks both the starting angle
 * and the direction of the switch.
 */
package com.quadavik.spinimation.alladapters;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * Listener that, when the first half of a flip ends, rotates the container
 * back in and swaps which of the two child views is visible.
 */
public class DisplayNextView implements Animation.AnimationListener{
        
        boolean isFirstView;
        RelativeLayout mContainer;
        RelativeLayout relChild1,relChild2;
       
        /**
         * The in view becomes relChild1 and the out view relChild2; with isFirstView true, in is
         * hidden and out is shown.
         */
        public DisplayNextView(boolean isFirstView, RelativeLayout container, RelativeLayout in,RelativeLayout out) {

                this.mContainer = container;
                this.relChild1 = in;
                this.relChild2 = out;
                this.isFirstView = isFirstView;
        }

        public void onAnimationEnd(Animation animation) {
                // Post a runnable to swap the views so this doesn't interfere with the animation cleanup.
                mContainer.post(new SwapViews());
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
        
        public class SwapViews implements Runnable
    {
        public void run() 
        {
             // The centre is read when the swap runs, so it uses the container's size at that
             // moment; a 400 by 300 container turns about (200, 150).
             final float centerX = mContainer.getWidth() / 2.0f;
              final float centerY = mContainer.getHeight() / 2.0f;
              
              Rotate3dAnimation rotation;
              
              // The first view starts the second rotation from -90 and the other from 90; both end
              // at 0.
              if (isFirstView)
              {
              rotation =new Rotate3dAnimation(-90,0,centerX, centerY,310.0f,false);
              }
              else
              {
                   rotation =new Rotate3dAnimation(90, 0,centerX, centerY,310.0f,false);
              }                             
            
            
           rotation.setDuration(1000);
                // Fill-after keeps the container in its final state once the 1000 ms decelerating
                // rotation ends.
                rotation.setFillAfter(true);
                rotation.setInterpolator(new DecelerateInterpolator());
                
                mContainer.startAnimation(rotation); 
                
                if (isFirstView)
                {
                     relChild1.setVisibility(View.GONE);
                     relChild2.setVisibility(View.VISIBLE);
                }
                else
                {
                     relChild2.setVisibility(View.GONE);
                     relChild1.setVisibility(View.VISIBLE);
                }
        }
    }
}
