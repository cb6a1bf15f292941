// Stand-in for the ESFramework client library: the engine's presence part.
package com.mivetec.esframework.core;

import java.util.List;

public interface IContactsOutter {
    void setContactsEventListener(ContactsEventListener listener);

    /** The other users online now. */
    List<String> getContacts();
}
