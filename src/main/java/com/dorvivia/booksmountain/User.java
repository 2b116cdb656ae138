/*
 * Declares private fields for a user's contact details, a token and three string lists, with no
 * methods.
 */
package com.dorvivia.booksmountain;

import java.util.ArrayList;

public class User {

    private String fullName,emailId,mobileNo,fcmRegToken;
    private ArrayList<String> purchasedNotes;
    private ArrayList<String> academics;
    private ArrayList<String> preference;

}
