// A stand-in for the mini-equalizer library's EqualizerView, not the real library: three bars that move while
// playing (animateBars) and rest low when stopped (stopBars).
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {

    private static final int BARS = 3;
    private static final float RESTING_HEIGHT = 0.2f;
    private static final long PERIOD_MS = 900;

    private final Paint paint = new Paint();
    private boolean animating;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar colour is always black and attrs pass only to View, so the library's foreground
        // colour and animation duration attributes set in layout XML have no effect here.
        paint.setColor(Color.BLACK);
    }

    public void animateBars() {
        animating = true;
        invalidate();
    }

    public void stopBars() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (BARS * 2f - 1);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            float height = RESTING_HEIGHT;
            if (animating) {
                double phase = 2 * Math.PI * ((now + i * PERIOD_MS / BARS) % PERIOD_MS) / PERIOD_MS;
                height = RESTING_HEIGHT + (1 - RESTING_HEIGHT) * (float) (0.5 + 0.5 * Math.sin(phase));
            }
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - height), left + barWidth, getHeight(), paint);
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}
