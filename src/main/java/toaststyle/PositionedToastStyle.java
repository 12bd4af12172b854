/*
 * Wraps another style and replaces its whole placement (gravity, x and y offsets, horizontal and
 * vertical margins) with fixed values, while the view and duration still come from the wrapped
 * style. Wrappers can be stacked: new DurationToastStyle(3500, new PositionedToastStyle(base,
 * ...)) takes its view from base, its placement from this class and its duration, 3500 ms, from
 * the outer wrapper.
 */
package toaststyle;

import toastconfig.ToastStyleContract;

/**
 * 在另一个样式的基础上指定位置
 */
public class PositionedToastStyle extends WrapperToastStyle {
    private final int gravity;
    private final int xOffset;
    private final int yOffset;
    private final float horizontalMargin;
    private final float verticalMargin;

    /**
     * Unlike in DurationToastStyle, the wrapped style is the first argument here.
     */
    public PositionedToastStyle(ToastStyleContract<?> style, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin) {
        super(style);
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public int getXOffset() {
        return xOffset;
    }

    @Override
    public int getYOffset() {
        return yOffset;
    }

    @Override
    public float getHorizontalMargin() {
        return horizontalMargin;
    }

    @Override
    public float getVerticalMargin() {
        return verticalMargin;
    }
}
