/*
 * Wraps a FrameLayout so a ShadowHelper owned by each instance paints shadows before the children
 * are drawn. The helper is initialised from the layout attributes after the super constructor,
 * refreshed on drawable-state changes, and returned by getShadowHelper.
 */
package make.more.r2d2.round_corner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import make.more.r2d2.round_corner.b.ShadowHelper;
import make.more.r2d2.round_corner.b.ShadowHelperProvider;

public class ShadowFrame extends FrameLayout implements ShadowHelperProvider {
    /**
     * Assigned only after the super constructor returns, which is why drawableStateChanged checks
     * it for null.
     */
    ShadowHelper shadowHelper = new ShadowHelper();

    public ShadowFrame(Context context) {
        this(context, null);
    }

    public ShadowFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowHelper.init(context, this, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw, so the children paint over the shadows; the view itself
        // goes in along with its current drawable state.
        shadowHelper.drawShadows(this, canvas, getDrawableState());
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // May run from the super constructor before the helper is assigned
        if (shadowHelper != null) {
            shadowHelper.refreshDrawableState(this);
        }
    }

    public ShadowHelper getShadowHelper() {
        return shadowHelper;
    }

}
