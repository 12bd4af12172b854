package toaststyle;

import toastconfig.ToastStyleContract;

/**
 * 指定显示时长的样式
 */
public class DurationToastStyle extends WrapperToastStyle {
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
