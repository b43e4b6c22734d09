/*
 * Wraps a LinearLayout so a RoundHelper owned by each instance paints a background beneath the
 * children and a border over them. The helper is initialised from the layout attributes in the
 * constructor, then fed size and drawable-state changes, and is exposed through
 * RoundHelperProvider.
 */
package make.more.r2d2.round_corner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import make.more.r2d2.round_corner.a.RoundHelper;
import make.more.r2d2.round_corner.a.RoundHelperProvider;

public class RoundLinear extends LinearLayout implements RoundHelperProvider {
    /**
     * Field initialisers run only after the super constructor returns, so this field is still null
     * while that constructor runs.
     */
    RoundHelper roundHelper = new RoundHelper();

    public RoundLinear(Context context) {
        this(context, null);
    }

    public RoundLinear(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attrs is null when the view is built through the one-argument constructor.
        roundHelper.init(context, this, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        roundHelper.drawBackground(canvas, getDrawableState());
        super.dispatchDraw(canvas);
        // Runs after super.dispatchDraw has drawn the children, so whatever it paints lies on top
        // of them.
        roundHelper.drawBorder(canvas, getDrawableState());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // May run from the super constructor before the helper is assigned
        if (roundHelper != null) {
            roundHelper.refreshDrawableState(this);
        }
    }

    @Override
    public RoundHelper getRoundHelper() {
        return roundHelper;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        roundHelper.updateBounds(w, h, oldw, oldh);
    }
}
