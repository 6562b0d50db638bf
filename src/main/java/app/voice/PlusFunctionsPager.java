/*
 * Builds a four-column grid of function tiles from the subclass's getItems list and places it in
 * the given container. The grid is made on the first show and kept in gridView. show puts it into
 * the container, replacing any other child, and makes the container visible; hide only sets the
 * container to GONE. A tap goes from the grid's item listener to the tile's callback, and
 * callbacks made by createPageCallback pass their id to onItemSelected.
 */
package app.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.selsatec.android.widget.PageGridView;

import java.util.ArrayList;

/**
 * The chat screen's "+" panel: a grid of function tiles (PageGridView.GridItem: name, icon Drawable,
 * callback) shown in the screen's bottom FrameLayout. A tap calls onItemSelected with the tile's id.
 */
public abstract class PlusFunctionsPager
{
	protected Activity context;
	protected FrameLayout container;
	/**
	 * Created on the first show and reused after that, so getItems is read once and tiles added to
	 * the list later are not shown.
	 */
	private GridView gridView = null;

	public PlusFunctionsPager(Activity context, FrameLayout container)
	{
		this.context = context;
		this.container = container;
	}

	/** The tiles, in display order. */
	protected abstract ArrayList getItems();

	/** A tile was tapped; id is the one given to createPageCallback. */
	protected abstract void onItemSelected(int id);

	protected PageGridView.ItemCallback createPageCallback(Context context, final int id)
	{
		return new PageGridView.ItemCallback(id)
		{
			@Override
			public void onItemClick(Object data)
			{
				onItemSelected(id);
			}
		};
	}

	private GridView createGrid()
	{
		final ArrayList items = getItems();
		GridView grid = new GridView(context);
		grid.setNumColumns(4);
		grid.setAdapter(new BaseAdapter()
		{
			public int getCount() { return items.size(); }
			public Object getItem(int position) { return items.get(position); }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent)
			{
				PageGridView.GridItem item = (PageGridView.GridItem) items.get(position);
				// Reuses the recycled TextView the grid passes in; the icon is cast to Drawable,
				// so every item must carry a Drawable icon.
				TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.getName());
				tv.setCompoundDrawablesWithIntrinsicBounds(null, (Drawable) item.getIcon(), null, null);
				return tv;
			}
		});
		grid.setOnItemClickListener((parent, view, position, id) -> {
			PageGridView.GridItem item = (PageGridView.GridItem) items.get(position);
			if (item.getCallback() != null)
				item.getCallback().onItemClick(item.getData());
		});
		return grid;
	}

	public boolean isShowing()
	{
		// True only when this grid is the container's child and the container is VISIBLE; another
		// panel put into the same container makes it false.
		return gridView != null && gridView.getParent() == container && container.getVisibility() == View.VISIBLE;
	}

	public void show()
	{
		if (gridView == null)
			gridView = createGrid();
		// Another view may have taken the container since the last show, so the grid is added
		// again after removing whatever is there.
		if (gridView.getParent() != container)
		{
			container.removeAllViews();
			container.addView(gridView);
		}
		container.setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		if (isShowing())
			container.setVisibility(View.GONE);
	}

	public void toggle()
	{
		if (isShowing())
			hide();
		else
			show();
	}
}
