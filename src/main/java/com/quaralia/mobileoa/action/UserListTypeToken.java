/*
 * Gson type token that captures List<UserModel>, so refresh can turn the InfoList array into typed
 * user models.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.xzrd.model.UserModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class UserListTypeToken extends TypeToken<List<UserModel>> {
    final ContactSyncAction action;

    UserListTypeToken(ContactSyncAction action) {
        super();
        this.action = action;
    }
}
