package app.viewmodel;

/**
 * View tag id used for the view tree view model store owner.
 */
public final class ViewTreeViewModelStoreIds {

	public static final int view_tree_view_model_store_owner;

	static {
		// Set in the static block, so it is read at run time, not inlined.
		view_tree_view_model_store_owner = 2131296974;
	}
}
