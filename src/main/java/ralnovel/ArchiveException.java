/*
 * An archive failure that carries an ErrorType and uses the type's name as its message.
 */
package ralnovel;

public class ArchiveException extends Exception {

    public enum ErrorType {
        notImplementedYet,
        crcError,
        notRarArchive,
        badRarArchive,
        unkownError,
        headerNotInArchive,
        wrongHeaderType, ioError, rarEncryptedException,
        ;
    }

    public ErrorType  errorType;

    public ArchiveException(ErrorType errorType){
        super(errorType.name());
        this.errorType=errorType;
    }

    /**
     * Wraps any other exception as unkownError and keeps it as the cause.
     */
    public ArchiveException(Exception e){
        super(ErrorType.unkownError.name(),e);
        this.errorType=ErrorType.unkownError;
    }
}
