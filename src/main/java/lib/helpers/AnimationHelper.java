/*
 * Plays slide and scale view animations loaded from resources, then runs an optional callback when
 * each one finishes. Every method makes the view VISIBLE before starting, so a view that was GONE
 * is drawn during the animation. The hide variants and scaleOvershoot set the view GONE at the
 * end. A view animation only moves the drawing, so without that step the view would still show
 * after the last frame. The one-argument overloads pass a null callback, which the listeners skip.
 */
package lib.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

public class AnimationHelper {

    public static void displayFromRight(View view) {
        displayFromRight(view, null);
    }

    /**
     * Called once the animation ends, after any visibility change made in the end handler.
     */
    public interface OnEnd {
        void onEnd();
    }

    public static void displayFromRight(View view, OnEnd onEnd) {
        // The resource is loaded fresh on each call, so each view gets its own Animation and
        // listener.
        final Animation animation = AnimationUtils.loadAnimation(GlobalActivity.get(), R.anim.slide_from_right_display);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onEnd != null) {
                    onEnd.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Set before starting so that a view which was hidden appears as the slide begins.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public static void hideFromRight(View view) {
        hideFromRight(view, null);
    }

    public static void hideFromRight(View view, OnEnd onEnd) {
        final Animation animation = AnimationUtils.loadAnimation(GlobalActivity.get(), R.anim.slide_from_right_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the view for real once the slide-out ends; otherwise it would snap back
                // into place when the animation stops.
                view.setVisibility(View.GONE);
                if (onEnd != null) {
                    onEnd.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // A view that is already GONE is shown first so that the slide-out can be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public static void displayFromBottom(View view) {
        displayFromBottom(view, null);
    }

    public static void displayFromBottom(View view, OnEnd onEnd) {
        final Animation animation = AnimationUtils.loadAnimation(GlobalActivity.get(), R.anim.slide_from_bottom_display);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onEnd != null) {
                    onEnd.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public static void hideFromBottom(View view) {
        hideFromBottom(view, null);
    }

    public static void hideFromBottom(View view, OnEnd onEnd) {
        final Animation animation = AnimationUtils.loadAnimation(GlobalActivity.get(), R.anim.slide_from_bottom_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // As with the right-hand slide-out, the view goes GONE before the callback runs,
                // so the callback sees it hidden.
                view.setVisibility(View.GONE);
                if (onEnd != null) {
                    onEnd.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Shows the view for the scale animation and hides it again when the animation finishes, so
     * the view is visible only while it plays.
     */
    public static void scaleOvershoot(View view, OnEnd onEnd) {
        final Animation animation = AnimationUtils.loadAnimation(GlobalActivity.get(), R.anim.scale_overshoot);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (onEnd != null) {
                    onEnd.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
