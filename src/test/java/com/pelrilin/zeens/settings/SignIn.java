package com.pelrilin.zeens.settings;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserWSBlock;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.services.UserService;

import org.json.JSONObject;

/**
 * The e-mail sign-in of SSOFragment.loginButtonPressed, which no screen of the app opens: the app's
 * own GET /me with the credentials, then the user saved as logged in through UserService.
 */
final class SignIn {

    static User as(Device device, final String email, final String password) {
        final User[] saved = new User[1];
        User login = new User(email, User.ProfileType.Basic);
        login.setPassword(password);
        ProfilWebServices.getUser(login, new GetUserWSBlock() {
            @Override
            public void onSuccess(JSONObject result) {
                User user = new User(email, User.ProfileType.Basic, result);
                user.setPassword(password);
                user.setLoggedIn(true);
                UserService.saveUser(user);
                BroadcastHelper.broadcast(21);
                saved[0] = user;
            }

            @Override
            public void onFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        device.until("signed in", 10000, () -> saved[0] != null);
        return saved[0];
    }
}
