// Stand-in for the Facebook login manager: the app never signs in with Facebook here, so there is
// no Facebook session to end and logOut has nothing to clear.
package com.facebook.login;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
    }
}
