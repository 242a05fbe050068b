package com.aldedor.cryptoertalk.suggested_following.adapters.models;

import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

/**
 * A suggested user's profile with the check mark of its row.
 */
public class SuggestedFollowingModel extends UserProfile {

    /**
     * Row state only; false until setChecked is called.
     */
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
