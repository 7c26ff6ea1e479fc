/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: a SIP address
 * (display name, user, domain, transport). It reads and prints SIP name-addr as liblinphone does:
 * "display" <sip:user@domain> with quotes and backslashes in the display name escaped, and
 * sip:user@domain without a display name (in angle brackets when it carries a transport).
 * Other URI parts (password, other parameters, headers) are not kept.
 */
package org.linphone.core;

public class LinphoneAddress {
    public enum TransportType {
        LinphoneTransportTcp
    }

    private String displayName;
    private String userName;
    private String domain;
    private String transport;

    static LinphoneAddress parse(String text) throws LinphoneCoreException {
        LinphoneAddress address = new LinphoneAddress();
        String s = text == null ? "" : text.trim();
        if (s.startsWith("\"")) {
            StringBuilder name = new StringBuilder();
            int i = 1;
            while (i < s.length() && s.charAt(i) != '"') {
                if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                    i++;
                }
                name.append(s.charAt(i++));
            }
            address.displayName = name.toString();
            s = s.substring(Math.min(i + 1, s.length())).trim();
        } else if (s.indexOf('<') > 0) {
            address.displayName = s.substring(0, s.indexOf('<')).trim();
            s = s.substring(s.indexOf('<'));
        }
        if (s.startsWith("<") && s.endsWith(">")) {
            s = s.substring(1, s.length() - 1);
        }
        // Only sip: is read here; liblinphone also takes sips: addresses.
        if (!s.startsWith("sip:")) {
            throw new LinphoneCoreException("Cannot create address from " + text);
        }
        String[] parts = s.substring(4).split(";");
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].startsWith("transport=")) {
                address.transport = parts[i].substring("transport=".length());
            }
        }
        int at = parts[0].lastIndexOf('@');
        address.userName = at < 0 ? null : parts[0].substring(0, at);
        // A port stays part of the domain here; liblinphone keeps it apart (getPort).
        address.domain = parts[0].substring(at + 1);
        if (address.domain.isEmpty()) {
            throw new LinphoneCoreException("Cannot create address from " + text);
        }
        return address;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setTransport(TransportType type) {
        transport = "tcp";
    }

    public String asStringUriOnly() {
        return "sip:" + (userName != null ? userName + "@" : "") + domain
                + (transport != null ? ";transport=" + transport : "");
    }

    public String asString() {
        return nameAddr(false);
    }

    @Override
    public String toString() {
        return asString();
    }

    /** As asString, with the angle brackets a Contact header always has when forced. */
    String nameAddr(boolean forceAngleBrackets) {
        if (displayName != null && !displayName.isEmpty()) {
            String escaped = displayName.replace("\\", "\\\\").replace("\"", "\\\"");
            return "\"" + escaped + "\" <" + asStringUriOnly() + ">";
        }
        if (forceAngleBrackets || transport != null) {
            return "<" + asStringUriOnly() + ">";
        }
        return asStringUriOnly();
    }

    /** Same user and domain. */
    boolean sameUri(LinphoneAddress other) {
        return (userName == null ? other.userName == null : userName.equals(other.userName))
                && domain.equalsIgnoreCase(other.domain);
    }

    /** user@domain, to find a chat room by its peer. */
    String key() {
        return userName + "@" + domain.toLowerCase();
    }
}
