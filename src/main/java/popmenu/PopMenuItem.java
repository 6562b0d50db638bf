/*
 * Holds one menu entry's id, text and drawable resource id. Each setter returns this, so an item
 * can be built in one chained expression; an icon left at 0 means no icon.
 */
package popmenu;

/**
 * 弹出菜单的一项（各setter可链式调用）。
 */
public class PopMenuItem
{
	private int id;
	private String text;
	private int icon;

	public int getId()
	{
		return id;
	}

	public PopMenuItem setId(int id)
	{
		this.id = id;
		return this;
	}

	public String getText()
	{
		return text;
	}

	public PopMenuItem setText(String text)
	{
		this.text = text;
		return this;
	}

	/** 图标的drawable资源id，0表示无图标。 */
	public int getIcon()
	{
		return icon;
	}

	public PopMenuItem setIcon(int icon)
	{
		this.icon = icon;
		return this;
	}
}
