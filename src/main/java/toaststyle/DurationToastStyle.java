/*
 * Overrides only getDuration; the view and placement still come from the wrapped style through
 * WrapperToastStyle.
 */
package toaststyle;

import toastconfig.ToastStyleContract;

/**
 * 在另一个样式的基础上指定显示时长
 */
public class DurationToastStyle extends WrapperToastStyle {
    /**
     * In milliseconds, as the contract defines it.
     */
    private final int duration;

    public DurationToastStyle(int duration, ToastStyleContract<?> style) {
        super(style);
        this.duration = duration;
    }

    @Override
    public int getDuration() {
        return duration;
    }
}
