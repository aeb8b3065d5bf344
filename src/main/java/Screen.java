/**
 * The frontend screen being shown: kind 0-7 as drawScreen switches on them, the focused entry,
 * the help text, the about text and the first line shown of either.
 */
public class Screen {

    public int kind;

    public int selected;

    public String helpText = "";

    public String aboutText = "";

    public int scrollLine;
}
