/*
 * VideoView that calls an optional PlayPauseListener right after the base class starts or pauses
 * playback, so a screen can time what was watched. Playback that starts or stops without going
 * through start() or pause() on this view reports nothing.
 */
package mx.eldanix.artguide.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that reports when playback starts and pauses, so a screen can time what was watched.
 */
public class CustomVideoView extends VideoView {

    private PlayPauseListener mListener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One listener at a time; a new one replaces the old, and null turns reporting off.
     */
    public void setPlayPauseListener(PlayPauseListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // The listener runs only after super.start() has returned, and only when one is set.
        if (mListener != null) {
            mListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mListener != null) {
            mListener.onPause();
        }
    }

    public interface PlayPauseListener {
        void onPlay();
        void onPause();
    }
}
