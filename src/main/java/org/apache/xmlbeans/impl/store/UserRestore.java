/*
 * Saves an Xobj's type-store user together with that user's store and flag, detaches the user, and
 * later puts the same user back with its saved state. Each instance serves one disconnect followed
 * by one restore, and disconnect must come first.
 */
package org.apache.xmlbeans.impl.store;

import org.apache.xmlbeans.impl.values.TypeStore;
import org.apache.xmlbeans.impl.values.TypeStoreUser;

/**
 * used inside potentially recursive calls
 * where contaminated TypeStoreUser needs
 * to be cleared, then restored
 */
public class UserRestore {
    private Xobj xObj;
    private TypeStoreUser oldUser;
    private TypeStore oldStore;
    private int flag;

    public UserRestore(Xobj xObj) {
        this.xObj = xObj;
    }

    public void disconnect() {
        oldUser = xObj._user;
        if (oldUser != null) {
            oldStore = oldUser.get_store();
            flag = oldUser.getFlag();
        }
        xObj.disconnectUser();
    }

    public void restore() {
        // When no user was attached, restore sets the user to null and skips the state reset,
        // because flag and oldStore were never captured.
        xObj.setUser(oldUser);
        if (oldUser != null) {
            oldUser.restoreStoreState(flag, oldStore);
        }
    }
}
