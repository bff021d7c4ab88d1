/*
 * Unchecked exception carrying an optional message and cause, so it can be thrown without a throws
 * clause.
 */
package pt.xd.xdmapi.networkutils;

public class SecuredRestException extends RuntimeException {
    public SecuredRestException() {
    }

    public SecuredRestException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SecuredRestException(final String detailMessage) {
        super(detailMessage);
    }

    public SecuredRestException(final Throwable throwable) {
        super(throwable);
    }
}
