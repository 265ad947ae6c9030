// Stand-in for the miuix animation library (Folme), which is not served: touch feedback is
// configured through the same calls but applies nothing.
package miuix.animation;

import android.view.View;

import miuix.animation.base.AnimConfig;

public final class Folme {
    private final Touch mTouch = new Touch();

    private Folme() {
    }

    public static Folme useAt(View... views) {
        return new Folme();
    }

    public Touch touch() {
        return mTouch;
    }

    public static final class Touch {
        public Touch setScale(float scale) {
            return this;
        }

        public Touch setTint(float a, float r, float g, float b) {
            return this;
        }

        public Touch setBackgroundColor(float a, float r, float g, float b) {
            return this;
        }

        public void handleTouchOf(View view, AnimConfig... configs) {
        }

        public void handleTouchOf(View view, boolean setTouchListener, AnimConfig... configs) {
        }
    }
}
