/*
 * Unchecked error raised when loaded calendar data fails a consistency check.
 */
package net.quarolio.vdc.refdata;

class InvalidConfigurationException extends RuntimeException {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
