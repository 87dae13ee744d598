/*
 * Holds what is known of one storage volume. The six-argument constructor assumes the volume is
 * not USB. Both constructors derive primary as the opposite of removable. shown starts true and
 * excluded starts false.
 */
package app.model;

/**
 * One storage volume as the system (or blkid) reports it.
 */
public class StorageVolume {
    public String path;
    public String mount;
    public String label;
    public String uuid;
    public String type;
    public String id;
    public String state;
    public boolean removable;
    public boolean isUsb;
    /**
     * The built-in (non-removable) storage.
     */
    public boolean primary;
    /**
     * Listed on the home screens; a volume that is not mounted is not shown.
     */
    public boolean shown = true;
    /**
     * Left out of the "system://" root listing.
     */
    public boolean excluded;

    public StorageVolume(String path, String mount, String label, String uuid, String type, boolean removable) {
        this(path, mount, label, uuid, type, removable, false);
    }

    public StorageVolume(String path, String mount, String label, String uuid, String type, boolean removable, boolean isUsb) {
        this.path = path;
        this.mount = mount;
        this.label = label;
        this.uuid = uuid;
        this.type = type;
        this.removable = removable;
        this.isUsb = isUsb;
        // Example: a card built with removable true gets primary false. The field is public, so it
        // can still be changed afterwards.
        this.primary = !removable;
    }
}
