package app.lifecycle;

/**
 * View tag id used for the view tree lifecycle owner.
 */
public final class ViewTreeLifecycleIds {

	public static final int view_tree_lifecycle_owner;

	static {
		// Set in the static block, so it is read at run time, not inlined.
		view_tree_lifecycle_owner = 2131296972;
	}
}
