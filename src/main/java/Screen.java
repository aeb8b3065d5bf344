/**
 * The frontend screen being shown: kind 0-7 as drawScreen switches on them, the focused entry,
 * the help text (entryText), the about text (valueText) and the first line shown of either.
 */
public class Screen {

    public int kind;

    public int selected;

    public String entryText = "";

    public String valueText = "";

    public int scrollLine;
}
