/*
 * Plain holder whose two public fields are set once by the constructor.
 */
package app.model;

/**
 * The sending side of a file-share session: its avatar index and nickname.
 */
public class SenderInfo {
    public int id;
    public String name;

    public SenderInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
