package app.voice;

public class QuotePreview {
}
