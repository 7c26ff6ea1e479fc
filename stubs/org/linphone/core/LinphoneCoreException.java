/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: the checked
 * exception the Linphone API throws.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
