package com.melderen.sekolahsabatapp;

/**
 * Holds the callback ChatActivity implements for a renamed contact.
 */
public class EditContactDialog {
    public interface OnFragmentInteractionListener {
        /**
         * Only the new name is passed, so the implementer must already know which contact is
         * meant.
         */
        void onEditContact(String name);
    }
}
