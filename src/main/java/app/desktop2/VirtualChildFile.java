/*
 * A directory placeholder whose name, path, uri and key are empty; it is identified instead by a
 * parent node and a name held in parent2 and name2. It is disabled and not writable, and equals
 * compares only those two fields.
 */
package app.desktop2;

public class VirtualChildFile extends PlaceholderNode {
    public String name2;
    public FileNode parent2;

    public VirtualChildFile(FileNode parent, String name) {
        this.name = "";
        this.path = "";
        this.uri = "";
        this.key = "";
        this.directory = true;
        this.exists = true;
        writable = false;
        taggable = readable;
        mountable = false;
        this.name2 = name;
        this.parent2 = parent;
        enabled = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof VirtualChildFile) {
            VirtualChildFile p = (VirtualChildFile) obj;
            // Two distinct instances are equal only when both have non-null, equal parents and
            // non-null, equal names; a null parent or name on either side makes them unequal.
            if (this.parent2 != null && p.getParent2() != null && this.parent2.equals(p.getParent2())) {
                if (this.name2 != null && p.getName3() != null && this.name2.equals(p.getName3())) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getName3() {
        return this.name2;
    }

    public FileNode getParent2() {
        return this.parent2;
    }
}
