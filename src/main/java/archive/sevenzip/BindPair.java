package archive.sevenzip;

/**
 * Binds an input to an output.
 */
public class BindPair {
    /**
     * Links coder input inIndex to output outIndex.
     */
    public long inIndex;

    public long outIndex;

    @Override
    public String toString(){
        return "BindPair binding input "+inIndex
                +" to output " + outIndex;
    }
}
