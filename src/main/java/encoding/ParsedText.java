package encoding;

/**
 * A text value read from JSON.
 */
public final class ParsedText {
    private final String text;

    public ParsedText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
