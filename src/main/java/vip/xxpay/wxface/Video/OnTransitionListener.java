package vip.xxpay.wxface.Video;

import android.transition.Transition;

/**
 * Transition listener whose methods all do nothing, so a caller overrides only the ones it needs
 * (MainActivity starts the video in onTransitionEnd).
 */
public class OnTransitionListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
