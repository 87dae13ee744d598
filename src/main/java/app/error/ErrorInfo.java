/*
 * Carries a message, a title and a level as a checked exception, so a failure can be thrown and
 * later shown in a dialog. When create is given an ErrorInfo, that object's own title and level
 * win over the arguments. Any other Throwable is wrapped with its message, which may be null.
 */
package app.error;

/**
 * An error to show in a dialog: the message, the title naming the failed action, and the level
 * (1 info, 2 warning, otherwise error) that picks the dialog's icon.
 */
public class ErrorInfo extends Exception {
    public String title;
    public int level;

    public ErrorInfo(String message, String title, int level) {
        super(message);
        this.title = title;
        this.level = level;
    }

    /** An ErrorInfo stays as it is; any other exception gives its message under the title. */
    public static ErrorInfo create(Throwable e, String title, int level) {
        if (e instanceof ErrorInfo) {
            return (ErrorInfo) e;
        }
        return new ErrorInfo(e.getMessage(), title, level);
    }

    /** The message: what went wrong, under the title. */
    public String getDetail() {
        return getMessage();
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }
}
