package resource;

/**
 * Finds a resource id by its name in the R class of a package.
 */
public class ResourceFinder
{
	private String packageName;

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	/**
	 * @throws Exception when the package's R has no drawable of that name
	 */
	public int findDrawableId(String name) throws Exception
	{
		// packageName must be set first; the R field is static, so getInt takes no instance.
		return Class.forName(packageName + ".R$drawable").getField(name).getInt(null);
	}
}
