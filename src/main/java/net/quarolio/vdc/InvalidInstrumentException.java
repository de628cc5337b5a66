/*
 * Unchecked error for unrecognised or unsupported tenors and refused currency pairings.
 */
package net.quarolio.vdc;

public class InvalidInstrumentException extends RuntimeException {
    public InvalidInstrumentException(String s) {
        super(s);
    }
}
