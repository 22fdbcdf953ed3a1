/*
 * Supplies JavaMail with the user and password from a MailboxConfig when a session needs to log
 * in; SmtpSender installs it only when the config asks for authentication.
 */
package com.syrotro.ecp.service.mail.impl;

import com.syrotro.ecp.service.mail.MailboxConfig;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public final class MailboxAuthenticator extends Authenticator {
    private MailboxConfig maiboxConfig;

    public MailboxAuthenticator(MailboxConfig newmaiboxConfig) {
        this.maiboxConfig = newmaiboxConfig;
    }

    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.maiboxConfig.getUser(),
                this.maiboxConfig.getPassword());
    }
}
