package listener;

/**
 * A tap on the row at position of a RecyclerView list (the place lists of the location screens).
 */
public interface OnItemClickListener {
	/**
	 * position is the index of the tapped row in the adapter.
	 */
	void onItemClick(int position);
}
