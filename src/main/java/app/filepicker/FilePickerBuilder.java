package app.filepicker;

public class FilePickerBuilder {
}
