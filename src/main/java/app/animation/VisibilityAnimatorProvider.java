package app.animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/** Interface for custom animators to be used in "visibility" animation framework. */
@RequiresApi(21)
public interface VisibilityAnimatorProvider {

  /**
   * Creates an exit animator.
   *
   * @param sceneRoot The root of the view hierarchy where the animation is played.
   * @param view The view to be animated.
   * @return The animator to be used for animation, or {@code null}.
   */
  @Nullable
  Animator createExitAnimator(@NonNull ViewGroup sceneRoot, @NonNull View view);

  /**
   * Creates an enter animator.
   *
   * @param sceneRoot The root of the view hierarchy where the animation is played.
   * @param view The view to be animated.
   * @return The animator to be used for animation, or {@code null}.
   */
  @Nullable
  Animator createEnterAnimator(@NonNull ViewGroup sceneRoot, @NonNull View view);
}
