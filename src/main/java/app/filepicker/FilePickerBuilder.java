package app.filepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system document picker; the chosen file comes back to the activity's
 * onActivityResult as a content Uri (Intent.getData()).
 */
public class FilePickerBuilder {
	private Activity activity;
	private int requestCode;
	private boolean multiSelect;
	private String startPath;

	public FilePickerBuilder withActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	public FilePickerBuilder setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public FilePickerBuilder setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
		return this;
	}

	/** The system picker opens at its own last location, so the path is only kept. */
	public FilePickerBuilder setStartPath(String startPath) {
		this.startPath = startPath;
		return this;
	}

	public void start() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		// With several files chosen, the system returns them in the result's ClipData rather than
		// getData().
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);
		// The persistable flag lets the receiver keep read access to the Uri after a restart.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}
}
